/*
 * Pairs a cached value of any type with its Long expiration.
 */
package com.obnevio.clipper.bean

data class CacheData<T>(val expiration: Long, val data: T)
