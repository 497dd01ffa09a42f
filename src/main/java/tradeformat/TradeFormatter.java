package tradeformat;

import android.graphics.Color;

import com.obnevio.wallet.request.reply.model.ConvertStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts and colours of a transcription trade.
 */
public final class TradeFormatter {

    private TradeFormatter() {
    }

    /**
     * The text of a ConvertStatus value; an unknown status gives "".
     */
    public static String statusText(int status) {
        if (status == ConvertStatus.COMPLETE.converStatus) {
            return "Completed";
        } else if (status == ConvertStatus.CONVERTING.converStatus) {
            return "Converting";
        } else if (status == ConvertStatus.CONVERT_FAILED.converStatus) {
            return "Failed";
        }
        return "";
    }

    /**
     * Green when done, orange while converting, red when failed, grey otherwise.
     */
    public static int statusColor(int status) {
        if (status == ConvertStatus.COMPLETE.converStatus) {
            return Color.parseColor("#00B548");
        } else if (status == ConvertStatus.CONVERTING.converStatus) {
            return Color.parseColor("#FA6104");
        } else if (status == ConvertStatus.CONVERT_FAILED.converStatus) {
            return Color.parseColor("#F04E4E");
        }
        return Color.parseColor("#999999");
    }

    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Seconds as h:mm:ss, so 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
