package com.obnevio.clipper

/**
 * Fetches what a clip is made of once the page's source code is known.
 */
interface ClipFetcher {

    /**
     * In speed mode nothing is fetched from the page.
     */
    fun fetchSource(isSpeedMode: Boolean)
}
