/*
 * Declares an empty class with no members or behavior.
 */
package com.evernote.android.multishotcamera.magic.towrod

class RenameBean
