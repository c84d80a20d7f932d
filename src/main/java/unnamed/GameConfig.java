/*
 * Holds gateway identifiers copied once from BillingData at class initialisation, a fixed service
 * number, and debug and billing flags; later changes to BillingData's channel fields do not reach
 * these copies.
 */
package unnamed;

// Channel identifiers and global flags.
public final class GameConfig {

    public static String gatewayPrefix = BillingData.channelPrefix;
    public static String gatewayCode = BillingData.channelCode;
    public static String gatewayModel;
    public static String serviceNumber;

    public static final boolean debugMode = false;
    public static boolean billingEnabled = false;

    static {
        gatewayModel = BillingData.channelModel;
        serviceNumber = "10086";
    }
}
