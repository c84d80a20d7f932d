package unnamed;

/**
 * Image of record 1 of MainScreen's sent-count record store: one signed byte per product (10 bytes).
 */
public final class SaveData {
	/**
	 * Null until assigned, so a reader must check it before taking a product's byte.
	 */
	public static byte[] buffer;
}
