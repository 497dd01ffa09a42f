package com.evernote.ui.helper

import androidx.annotation.Keep

/**
 * Note Selected changed event.
 */
@Keep
class NoteSelectChangeEvent internal constructor()
