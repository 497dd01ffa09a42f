package share.roles;

import com.evernote.util.ToastUtils;

/**
 * Maps service error codes to a string resource and shows it as a long toast.
 */
public final class ErrorToaster {

    /**
     * Returns true only when a toast was shown. False tells the caller to handle the code itself.
     */
    public static boolean showErrorToast(int errorCode) {
        int messageResId;

        switch (errorCode) {
            // 1002 and 1005 share one message.
            case 1002:
            case 1005:
                // These are literal resource ids. They only point at the intended strings while
                // the app's resource table assigns the same ids, and adding or removing resources
                // can change them.
                messageResId = 2131887410;
                break;
            case 11001:
                messageResId = 2131890001;
                break;
            case 11002:
                messageResId = 2131889993;
                break;
            case 11003:
                messageResId = 2131889996;
                break;
            case 11004:
                messageResId = 2131890009;
                break;
            case 11005:
                messageResId = 2131889999;
                break;
            case 11006:
                messageResId = 2131890012;
                break;
            case 11007:
                messageResId = 2131889995;
                break;
            case 11009:
                messageResId = 2131889994;
                break;
            case 11010:
                messageResId = 2131890000;
                break;
            case 11012:
                messageResId = 2131887409;
                break;
            case 11013:
                messageResId = 2131890005;
                break;
            case 11014:
                messageResId = 2131889990;
                break;
            case 11015:
                messageResId = 2131889998;
                break;
            case 11016:
                messageResId = 2131890014;
                break;
            case 11018:
                messageResId = 2131890010;
                break;
            case 11019:
                messageResId = 2131890021;
                break;
            case 11020:
                messageResId = 2131889991;
                break;
            case 11021:
                messageResId = 2131889992;
                break;
            case 11022:
                messageResId = 2131890018;
                break;
            case 11023:
                messageResId = 2131890020;
                break;
            case 11024:
                messageResId = 2131890019;
                break;
            case 11025:
                messageResId = 2131890017;
                break;
            case 11026:
                messageResId = 2131889997;
                break;
            case 11027:
                messageResId = 2131890011;
                break;
            case 11028:
                messageResId = 2131890016;
                break;
            case 11029:
                messageResId = 2131890015;
                break;
            case 11030:
                messageResId = 2131890006;
                break;
            case 11031:
                messageResId = 2131890003;
                break;
            case 11032:
                messageResId = 2131890007;
                break;
            case 11033:
                messageResId = 2131890008;
                break;
            case 11035:
                messageResId = 2131887415;
                break;
            case 11039:
                messageResId = 2131890002;
                break;
            case 11040:
                messageResId = 2131890004;
                break;
            case 11041:
                messageResId = 2131890013;
                break;
            case 11043:
                messageResId = 2131887407;
                break;
            case 11044:
                messageResId = 2131887422;
                break;
            case 11047:
                messageResId = 2131887414;
                break;
            // Codes missing from the list, such as 11008, 11011, 11017, 11034, 11036 to 11038,
            // 11042, 11045 and 11046, land here and show nothing.
            default:
                messageResId = -1;
                break;
        }

        // -1 is the marker for no mapping.
        if (messageResId == -1) {
            return false;  // did not handle
        }

        // otherwise show a toast and return true
        ToastUtils.showLong(messageResId);
        return true;
    }
}
