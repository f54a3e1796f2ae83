// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): only the members the app calls.
// There is no Play store here; it always answers unpaid (see BillingClient).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing client. Connecting always succeeds; SKU details come from the store's listing
 * (CATALOGUE); purchase queries return no purchases; a purchase flow ends with USER_CANCELED and
 * no purchase. Only when a test sets {@link #testPaid} does a purchase flow succeed, and the
 * purchases made that way are then owned until consumed.
 * Listeners are called on the main thread, after the call returns, as the real client does.
 */
public class BillingClient {
	/** Set only by tests: purchase flows succeed. */
	static boolean testPaid = false;
	/** Purchases made while testPaid was set, until consumed. */
	static final List<Purchase> owned = new ArrayList<>();
	/** The store's listing of the app's products: SKU, title (with the app's name, as the store gives it), description, price. */
	static final String[][] CATALOGUE = {
			{"lettering.yearly", "Lettering for a year (Embroidery)", "Text tools for twelve months", "€19.99"},
			{"designs.flowers", "Flower designs (Embroidery)", "A lily for the design library", "€2.99"},
			{"font.serif", "Serif font (Embroidery)", "DejaVu Serif for lettering", "€1.99"}};

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ERROR = 6;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class Builder {
		PurchasesUpdatedListener listener;

		Builder(Context context) {
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	final PurchasesUpdatedListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean ready = false;

	BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		handler.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/** The owned purchases of that type: none unless a test made some. */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = new ArrayList<>();
		synchronized (owned) {
			for (Purchase p : owned)
				if (skuType.equals(p.type))
					list.add(p);
		}
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
	}

	/** The listed details of each asked SKU that the store lists. */
	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
		final List<SkuDetails> list = new ArrayList<>();
		for (String[] item : CATALOGUE)
			if (params.skus.contains(item[0]))
				try {
					JSONObject o = new JSONObject();
					o.put("productId", item[0]);
					o.put("type", params.type);
					o.put("title", item[1]);
					o.put("description", item[2]);
					o.put("price", item[3]);
					list.add(new SkuDetails(o.toString()));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
		handler.post(new Runnable() {
			public void run() {
				detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
			}
		});
	}

	/** Unpaid: the flow ends as when the user backs out, USER_CANCELED and no purchase (a made purchase when testPaid). */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final BillingResult result;
		final List<Purchase> bought;
		if (testPaid) {
			try {
				JSONObject o = new JSONObject();
				o.put("productId", params.skuDetails.getSku());
				o.put("purchaseToken", "token." + params.skuDetails.getSku() + "." + System.currentTimeMillis());
				o.put("acknowledged", false);
				Purchase p = new Purchase(o.toString(), "");
				p.type = params.skuDetails.getType();
				synchronized (owned) {
					owned.add(p);
				}
				bought = new ArrayList<>();
				bought.add(p);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			result = new BillingResult(BillingResponseCode.OK, "");
		} else {
			bought = null;
			result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onPurchasesUpdated(result, bought);
			}
		});
		return result;
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
		final int code = Remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		handler.post(new Runnable() {
			public void run() {
				consumeListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
			}
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		synchronized (owned) {
			for (Purchase p : owned)
				if (p.getPurchaseToken().equals(params.purchaseToken)) {
					p.acknowledged = true;
					code = BillingResponseCode.OK;
				}
		}
		final int rc = code;
		handler.post(new Runnable() {
			public void run() {
				ackListener.onAcknowledgePurchaseResponse(new BillingResult(rc, ""));
			}
		});
	}

	static boolean Remove(String token) {
		synchronized (owned) {
			for (Iterator<Purchase> it = owned.iterator(); it.hasNext();)
				if (it.next().getPurchaseToken().equals(token)) {
					it.remove();
					return true;
				}
		}
		return false;
	}
}
