/*
 * Component contract giving a process and its VersionCodeProvider for startup dispatch.
 */
package com.evernote.android.arch.appstart

interface ProcessConfig {

    val versionCodeProvider: VersionCodeProvider

    val process: AppProcess
}
