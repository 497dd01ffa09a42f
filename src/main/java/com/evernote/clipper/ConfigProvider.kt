package com.evernote.clipper

/**
 * The clipper's shared configuration; one instance for the process.
 */
class ConfigProvider private constructor() {

    companion object {
        private val INSTANCE = ConfigProvider()

        @JvmStatic
        fun getInstance(): ConfigProvider = INSTANCE
    }
}
