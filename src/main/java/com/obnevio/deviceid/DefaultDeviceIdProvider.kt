/*
 * Stub device-id provider that always hands the callback an empty string.
 */
package com.obnevio.deviceid

class DefaultDeviceIdProvider {

    fun requestDeviceId(onGetDeviceId: (String?) -> Unit) {
        onGetDeviceId.invoke("")
    }


}
