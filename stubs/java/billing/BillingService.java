package billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It takes no payment:
 * every product is unpaid, and only a test's own call to setOwnedForTest makes one owned.
 */
public final class BillingService {

	public interface Listener {
		void onStatus(boolean owned);
	}

	private static final Set<String> owned = new HashSet<>();

	public static void setOwnedForTest(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}

	public static void queryPurchase(Context context, String sku, Listener listener) {
		listener.onStatus(owned.contains(sku));
	}

	/**
	 * No purchase flow runs here, so the product stays as it was: unpaid.
	 */
	public static void purchase(Activity activity, String sku, Listener listener) {
		listener.onStatus(owned.contains(sku));
	}
}
