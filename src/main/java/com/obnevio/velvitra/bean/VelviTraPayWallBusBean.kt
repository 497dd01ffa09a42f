/*
 * Carries a note guid, an error code and its parameter as a Serializable object whose mutable
 * fields come from the constructor.
 */
package com.obnevio.velvitra.bean

import result.ErrorCode
import java.io.Serializable

class VelviTraPayWallBusBean(noteGuid: String, errorCode: ErrorCode, errorParam: String) : Serializable {
    var noteGuid: String
    var errorCode: ErrorCode
    var errorParam: String

    init {
        this.noteGuid = noteGuid
        this.errorCode = errorCode
        this.errorParam = errorParam
    }
}
