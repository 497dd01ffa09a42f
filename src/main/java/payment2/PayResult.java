/*
 * Formats payment outcomes as one string with three fields. getCanceledResult fills it from the
 * CANCELED status with an empty result.
 */
package payment2;

public final class PayResult {
    public static String resultInfo;

    /**
     * Builds the result string for a canceled payment.
     */
    public static String getCanceledResult() {
        int statusCode = PayStatus.CANCELED.code;
        final PayStatus payStatus = PayStatus.fromCode(statusCode);
        return formatResult(payStatus.code, payStatus.memo, "");
    }

    public static String formatResult(int resultStatus, String memo, String result) {
        final StringBuilder sb = new StringBuilder();
        // For example, formatResult(1, "ok", "") gives "resultStatus={1};memo={ok};result={}".
        sb.append("resultStatus={").append(resultStatus).append("};");
        sb.append("memo={").append(memo).append("};");
        sb.append("result={").append(result).append("}");
        return sb.toString();
    }
}
