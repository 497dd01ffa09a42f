/*
 * Serializable pair holding a Free value and a NoFree value.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class Values (
    var FREE: Free,
    var NO_FREE: NoFree
) : Serializable
