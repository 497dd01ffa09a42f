/*
 * Gets the role for a space id from VelviTraMemberHelper on the io scheduler, delivers it on the
 * main thread and turns any error into -1.
 */
package com.obnevio.velvitra.dbhelperwrapper

import app.velvitra.VelviTraMemberHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object SpaceRoleHelper {

    fun getRole(spaceId: String?): Observable<Int> {
        return VelviTraMemberHelper().getRole(spaceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
    }
}
