package cache

import java.security.MessageDigest

/**
 * Names of files that cache a download on disk, derived from the download's URL: the same URL
 * always gives the same name, another URL another one.
 */
object CacheFileNames {

    /**
     * The MD5 of the URL in hex, followed by the extension of the URL's last path segment when it
     * has one (e.g. ".png").
     */
    @JvmStatic
    fun fromUrl(url: String?): String {
        val value = url ?: ""
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        val name = StringBuilder(digest.size * 2)
        for (b in digest) {
            name.append(String.format("%02x", b))
        }
        val lastSegment = value.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val dot = lastSegment.lastIndexOf('.')
        if (dot > 0 && dot < lastSegment.length - 1) {
            name.append(lastSegment.substring(dot))
        }
        return name.toString()
    }
}
