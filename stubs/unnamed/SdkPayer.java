package unnamed;

/**
 * Billing stand-in for the operator's SDK (a billing service that is not rebuilt): the payer that
 * FeeMode "0" chooses. Every request is answered unpaid.
 */
final class SdkPayer extends SmsSender {
	SdkPayer(AppContext ctx) {
		super(ctx);
	}

	public void onMessage(int yuanPerMessage, String typeCode, String subTypeCode) {
		callback.onResult(-1);
	}
}
