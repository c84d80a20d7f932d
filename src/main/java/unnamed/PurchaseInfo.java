package unnamed;

/**
 * Plain holder of a key, a count and a detail string.
 */
public final class PurchaseInfo {

    public String key;
    public int count;
    public String detail;
}
