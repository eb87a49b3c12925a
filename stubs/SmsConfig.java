/** Stand-in for the SMS billing settings that the operator's build would carry: plain values. */
public final class SmsConfig {
    public static int getBillingMode() {
        return 0;
    }

    public static String[] getService(int service) {
        return new String[]{"DDZ" + service, "10660000"};
    }

    public static String getGameCode() {
        return "0001";
    }

    public static String getChannelCode() {
        return "0000";
    }

    public static String getUserCode() {
        return "0000";
    }

    public static String getVersionCode() {
        return "100";
    }

    public static String getDeviceCode() {
        return "0000";
    }
}
