package unnamed;

/**
 * Makes the payer for MainScreen: kind 0 sends SMS (SmsSender), kind 3 (FeeMode "0") bills
 * through the operator's SDK (its stand-in is stubs/unnamed/SdkPayer).
 */
public final class PayFactory {

	public static SmsSender create(AppContext ctx, int kind) {
		// Every kind other than 3 gets SMS, not only kind 0.
		if (kind == 3) {
			return new SdkPayer(ctx);
		}
		return new SmsSender(ctx);
	}
}
