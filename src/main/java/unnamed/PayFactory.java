package unnamed;

/**
 * Makes the payer for MainScreen: kind 0 sends SMS (SmsSender), kind 3 (FeeMode "0") bills
 * through the operator's SDK.
 */
public final class PayFactory {

	public static SmsSender create(AppContext ctx, int kind) {
		if (kind == 3) {
			return new SdkPayer(ctx);
		}
		return new SmsSender(ctx);
	}

	/**
	 * Billing stand-in for the operator's SDK (a billing service that is not rebuilt): every
	 * request is answered unpaid.
	 */
	static final class SdkPayer extends SmsSender {
		SdkPayer(AppContext ctx) {
			super(ctx);
		}

		public void onMessage(int yuanPerMessage, String typeCode, String subTypeCode) {
			callback.onResult(-1);
		}
	}
}
