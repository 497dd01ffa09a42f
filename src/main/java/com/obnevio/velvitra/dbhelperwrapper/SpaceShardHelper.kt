/*
 * Emits the string VelviTraHelper().getShareId returns for a space id, subscribing on the io
 * scheduler, delivering on the main thread and replacing any error with an empty string.
 */
package com.obnevio.velvitra.dbhelperwrapper

import app.velvitra.VelviTraHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object SpaceShardHelper {

    /**
     * 根据空间ID获取shardId
     */
    fun getShardId(spaceId: String?): Observable<String> {
        return VelviTraHelper().getShareId(spaceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem("")
    }
}
