/*
 * Static lookup tables for in-app purchases and promotional text, read by index. The per-product
 * arrays all hold four entries, matching productCount, so one index selects one product across all
 * of them: status, success and failure messages, service and order codes, quantities, tiers,
 * repeat flags, descriptions, and type and subtype codes. sceneTexts and titles have three rows
 * each and are indexed on their own. GameConfig copies the three channel strings when it is first
 * initialised.
 */
package unnamed;

// Parallel arrays describing the purchasable products, one entry per product.
public final class BillingData {

    /**
     * Three rows of three text fragments each; its row count does not follow productCount.
     */
    public static String[][] sceneTexts = {
        {"\u4e09\u56fd\u3001\u5854\u9632\uff0c\u7f14", "\u9020\u8d85\u89c6\u89c9\u9707\u64bc\u7684", "\u5854\u9632\u6e38\u620f"},
        {"\u9ec4\u91d1\u3001\u94bb\u77f3\u3001\u5b9d", "\u7269\uff0c\u8fd8\u6709\u9753\u4e3d\u7f8e", "\u5973\uff0c\u968f\u4fbf\u6293\u5662\uff01"},
        {"\u5854\u9632\u9876\u5c16\u56fd\u9645", "\u5927\u4f5c\uff0c\u6700\u70ed\u95e8", "\u5373\u65f6\u6218\u7565\u6e38\u620f\uff01"}
    };

    /**
     * One entry per product; all four entries are the same string, so any valid index gives the
     * same text.
     */
    public static String[] sendingStatus = {"\u53d1\u9001\u4e2d", "\u53d1\u9001\u4e2d", "\u53d1\u9001\u4e2d", "\u53d1\u9001\u4e2d"};

    /**
     * Shown after a purchase succeeds, chosen by the same product index as the other per-product
     * tables.
     */
    public static String[] successMessages = {"\u611f\u8c22\u60a8\u6210\u529f\u6fc0\u6d3b\u6e38\u620f\uff0c\u8d60\u9001\u7ed9\u60a8500\u91d1\u5e01\u3001\u5305\u5b50\u00d73\u3001\u5315\u9996\u00d75",
                                           "\u606d\u559c\u60a8\uff0c\u4ed8\u8d39\u6210\u529f\uff01\u60a8\u5df2\u5f00\u901a\u201c\u6389\u843d\u7ffb\u500d\u201d\u529f\u80fd\uff01",
                                           "\u606d\u559c\u60a8\uff0c\u4ed8\u8d39\u6210\u529f\uff01\u60a8\u5df2\u83b7\u5f9710000\u91d1\u5e01\uff01",
                                           "\u606d\u559c\u60a8\uff0c\u4ed8\u8d39\u6210\u529f\uff01\u60a8\u5df2\u83b7\u5f975\u4e2a\u751f\u547d\uff01"};

    public static String[] failureMessages = {"\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\uff01",
                                           "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\uff01",
                                           "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\uff01",
                                           "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\uff01"};

    /**
     * All four service codes are identical; only the order codes, quantities, tiers, flags, types
     * and subtypes differ per product.
     */
    public static String[] serviceCodes = {"10600000000000", "10600000000000", "10600000000000", "10600000000000"};

    /**
     * Each code has five comma-separated fields; the third field is the product's index plus one,
     * from 1 to 4.
     */
    public static String[] orderCodes = {"YX,APP_ID,1,PAY_CODE_1,CHANNEL_ID", "YX,APP_ID,2,PAY_CODE_2,CHANNEL_ID",
                                       "YX,APP_ID,3,PAY_CODE_3,CHANNEL_ID", "YX,APP_ID,4,PAY_CODE_4,CHANNEL_ID"};

    /**
     * Each entry pairs with productTiers and repeatable at the same index.
     */
    public static int[] productQuantities = {4, 2, 2, 2};

    public static int[] productTiers = {2, 1, 1, 1};

    /**
     * Only the first two products are marked repeatable; the last two are false.
     */
    public static boolean[] repeatable = {true, true, false, false};

    /**
     * A literal rather than an array length, so adding a product means growing every per-product
     * array and this count together.
     */
    public static int productCount = 4;

    public static String[] descriptions = {"\u75db\u5931\u7231\u4eba\u7684\u6bd4\u5229\u5371\u5728\u65e6\u5915\uff0c\u4e3a\u4e86\u62ef\u6551\u5973\u53cb\uff0c\u9700\u8981\u60a8\u4f38\u51fa\u63f4\u52a9\u4e4b\u624b\uff0c\u5f00\u542f\u6240\u6709\u5267\u60c5\u5173\u5361\uff0c\u53e6\u9644\u8d60\u795e\u79d8\u5927\u793c\u3002",
                                           "\u654c\u4eba\u6389\u843d\u7684\u4e1c\u897f\u592a\u5c11\u611f\u89c9\u4e0d\u723d\uff1f\u6ca1\u5173\u7cfb\uff0c\u5f00\u542f\u6389\u843d\u7ffb\u500d\u529f\u80fd\uff0c\u5927\u628a\u7684\u91d1\u94b1\u9053\u5177\u63e3\u8fdb\u4f60\u8170\u5305\u3002",
                                           "\u8d2d\u4e7010000\u91d1\u94b1\uff0c\u8f7b\u677e\u5347\u7ea7\u62db\u5f0f\u4f53\u8d28\uff0c\u66f4\u6709\u7528\u4e4b\u4e0d\u5c3d\u7684\u9053\u5177\u3002\u8f7b\u677e\u8650\u6740\u5404\u79cd\u654c\u4eba\u3002",
                                           "\u8d2d\u4e705\u4e2a\u751f\u547d\uff0c\u5728\u51f6\u6076\u7684\u654c\u4eba\u9762\u524d\u518d\u4e5f\u4e0d\u7528\u754f\u60e7\u6b7b\u4ea1\u3002"
                                           };

    /**
     * GameConfig reads these three values during its static initialisation, so changing them here
     * reaches GameConfig only if done before that class loads.
     */
    public static String channelPrefix = "64",

            channelCode = "106", channelModel = "Z600";
    public static String[] typeCodes = {"01", "03", "06", "07"};
    public static String[] subTypeCodes = {"01", "02", "03", "04"};
    public static String[][] titles = {{"\u4e09\u56fd\u5854\u9632-\u66f9\u64cd\u4f20", "\u4e09\u56fd\u5854\u9632"},
                                       {"\u9ec4\u91d1\u77ff\u5de52", "\u9ec4\u91d1\u77ff\u5de52"},
                                       {"\u7a7f\u8d8a\u706b\u7ebf-\u8d64\u8272\u8b66\u6212", "\u7a7f\u8d8a\u706b\u7ebf"}};
    public static boolean ready = true;
}
