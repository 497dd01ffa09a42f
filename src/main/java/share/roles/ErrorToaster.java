/*
 * Maps a numeric error code to one of the app's string resources and shows it through
 * ToastUtils.showLong, reporting whether the code had a message. Codes with no entry show nothing
 * and return false, so the caller can fall back to its own handling.
 */
package share.roles;

import com.evernote.R;
import com.evernote.util.ToastUtils;

/**
 * Holds no state; its one method is static.
 */
public final class ErrorToaster {

    /**
     * Returns true only after a toast was shown. Example: 11003 shows share_role_error_11003 and
     * returns true, while 11008 shows nothing and returns false.
     */
    public static boolean showErrorToast(int errorCode) {
        int messageResId;

        switch (errorCode) {
            // These two codes fall through to one shared message; every other listed code has a
            // case of its own.
            case 1002:
            case 1005:
                messageResId = R.string.space_error_service_unavailable;
                break;
            // Codes from 11001 up use resources with either the space_ or the share_role_ prefix;
            // the prefix is only part of the resource name and does not change how the toast is
            // shown.
            case 11001:
                messageResId = R.string.space_request_error_11001;
                break;
            case 11002:
                messageResId = R.string.share_role_error_11002;
                break;
            case 11003:
                messageResId = R.string.share_role_error_11003;
                break;
            case 11004:
                messageResId = R.string.space_request_error_11004;
                break;
            case 11005:
                messageResId = R.string.space_request_error_11005;
                break;
            case 11006:
                messageResId = R.string.space_request_error_11006;
                break;
            case 11007:
                messageResId = R.string.share_role_error_11007;
                break;
            case 11009:
                messageResId = R.string.share_role_error_11009;
                break;
            case 11010:
                messageResId = R.string.space_request_error_space_locked;
                break;
            // 11012 and 11018 point to two different no-permission resources, so merging these
            // cases would change the text shown.
            case 11012:
                messageResId = R.string.space_error_no_permission;
                break;
            case 11013:
                messageResId = R.string.space_request_error_11013;
                break;
            case 11014:
                messageResId = R.string.share_role_error_11014;
                break;
            case 11015:
                messageResId = R.string.space_request_error_11015;
                break;
            case 11016:
                messageResId = R.string.space_request_error_join_failed;
                break;
            case 11018:
                messageResId = R.string.space_request_error_no_permission;
                break;
            case 11019:
                messageResId = R.string.space_request_error_11019;
                break;
            case 11020:
                messageResId = R.string.share_role_error_11020;
                break;
            case 11021:
                messageResId = R.string.share_role_error_11021;
                break;
            case 11022:
                messageResId = R.string.space_request_error_note_not_found;
                break;
            case 11023:
                messageResId = R.string.space_request_error_11023;
                break;
            case 11024:
                messageResId = R.string.space_request_error_11024;
                break;
            case 11025:
                messageResId = R.string.space_request_error_11025;
                break;
            case 11026:
                messageResId = R.string.space_request_error_11026;
                break;
            case 11027:
                messageResId = R.string.space_request_error_11027;
                break;
            case 11028:
                messageResId = R.string.space_request_error_11028;
                break;
            case 11029:
                messageResId = R.string.space_request_error_11029;
                break;
            case 11030:
                messageResId = R.string.space_request_error_11030;
                break;
            case 11031:
                messageResId = R.string.space_request_error_11031;
                break;
            case 11032:
                messageResId = R.string.space_request_error_11032;
                break;
            case 11033:
                messageResId = R.string.space_request_error_11033;
                break;
            case 11035:
                messageResId = R.string.space_error_notebook_missing;
                break;
            case 11039:
                messageResId = R.string.space_request_error_11039;
                break;
            case 11040:
                messageResId = R.string.space_request_error_11040;
                break;
            case 11041:
                messageResId = R.string.space_request_error_join_limit_reached;
                break;
            case 11043:
                messageResId = R.string.space_error_space_unavailable;
                break;
            case 11044:
                messageResId = R.string.space_error_not_member;
                break;
            case 11047:
                messageResId = R.string.space_error_member_limit;
                break;
            // Unlisted codes include gaps inside the range, namely 11008, 11011, 11017, 11034,
            // 11036 to 11038, 11042, 11045 and 11046, plus every code outside it.
            default:
                messageResId = -1;
                break;
        }

        // -1 marks "no message"; resource ids generated in R are positive, so a real id cannot
        // clash with it.
        if (messageResId == -1) {
            return false;  // did not handle
        }

        // otherwise show a toast and return true
        ToastUtils.showLong(messageResId);
        return true;
    }
}
