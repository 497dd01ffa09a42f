/*
 * Expands an Android permission group name into the individual permissions it stands for,
 * returning a new mutable list on each call.
 */
package permissions

import android.Manifest

object PermissionGroups {
    /**
     * An unmatched name, including any single permission other than ACCESS_FINE_LOCATION, yields
     * an empty list.
     */
    fun expandGroup(permissionGroup: String): List<String> {
        val permissions = mutableListOf<String>()
        when (permissionGroup) {
            Manifest.permission_group.LOCATION -> {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            // A single permission is also accepted as a key: ACCESS_FINE_LOCATION maps to itself
            // alone, whereas the LOCATION group adds coarse and then fine.
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            Manifest.permission_group.CAMERA -> {
                permissions.add(Manifest.permission.CAMERA)
            }
            Manifest.permission_group.SMS -> {
                permissions.add(Manifest.permission.SEND_SMS)
                permissions.add(Manifest.permission.RECEIVE_SMS)
                permissions.add(Manifest.permission.READ_SMS)
                permissions.add(Manifest.permission.RECEIVE_WAP_PUSH)
                permissions.add(Manifest.permission.RECEIVE_MMS)
            }
            Manifest.permission_group.STORAGE -> {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            // The order of the adds is the order of the result, so PHONE gives five entries
            // starting with READ_PHONE_NUMBERS.
            Manifest.permission_group.PHONE -> {
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
                permissions.add(Manifest.permission.ADD_VOICEMAIL)
                permissions.add(Manifest.permission.USE_SIP)
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
                permissions.add(Manifest.permission.ACCEPT_HANDOVER)
            }
        }
        return permissions
    }
}
