package payconfig;

/**
 * Payment settings filled at start-up from resources and AppConfig.
 */
public class PayConfig {
    public static int appId;
    public static boolean enabled;
    public static String payVersion;
    public static int merchantId;
    public static String merchantName;
    public static String coinName;
    public static String baseUrl;
    public static String payUrl;
    /** Two %d (merchant, app id) followed by five %s values. */
    public static String payUrlTemplate;
    public static String deviceKey;
}
