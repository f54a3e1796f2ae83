/*
 * Lets the user browse and buy subscriptions or one-off packs through Google Play Billing and
 * fulfils what was bought. Once the billing connection is ready, the activity reads the user's
 * existing purchases and asks a server for the SKU ids on sale. It removes the ones already owned,
 * then queries Play for their details and shows them in the list. Tapping BUY launches the Play
 * flow, and `onPurchasesUpdated` reports the purchase to the server. It then downloads the pack's
 * files for in-app items and acknowledges the purchase. The `currentTpe` field, set by the two tab
 * buttons, decides which SKU type every query and purchase branch uses.
 */
package gr.belvitor.sns.PanosCode;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import gr.belvitor.sns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own listener for every asynchronous billing callback, so each response returns
 * to one of the overridden methods below.
 */
public class ShoppingActivity  extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    private BillingClient billingClient;
    /**
     * Details currently shown in the list; replaced wholesale by each `onSkuDetailsResponse`.
     */
    private ArrayList<SkuDetails> skuProdsList = new ArrayList<SkuDetails>();
    private ProductsListViewAdapter skuListViewAdapterListAdapter;
    private AppCompatSpinner typeSelect;
    private ListView skuListView;
    private Button subsbtn, inappbtn;
    private TextView commenttxt;
    private String skuId;
    /**
     * Starts null and is first filled by `onBillingSetupFinished`, then refilled by
     * `checkAvailableProducts` for whichever type is selected.
     */
    private List<Purchase> existingPurchasesList = null;
    /**
     * Selected SKU type, either SUBS or INAPP. It starts as SUBS, so the first list shown after
     * setup holds subscriptions.
     */
    private String currentTpe = BillingClient.SkuType.SUBS;
    /**
     * SKU ids sent to Play in `listProducts`: the server's list minus what the user already owns.
     */
    private  List<String> skuListStr = new ArrayList<>();

    Context _ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, hence this order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping);
        setTitle(getString(R.string.choose_subscription));
        _ctx = this;
        skuListView = findViewById(R.id.skulist);
        skuListViewAdapterListAdapter = new ProductsListViewAdapter(_ctx, skuProdsList, new ProductsListViewAdapter.itemActionSelected() {
            @Override
            public void actionSelected(SkuDetails details, String action, String appid) {
                // Only the "BUY" action starts a purchase; any other action string from the
                // adapter is ignored.
                if(action.equals("BUY"))launchStoreDialog(details);
            }
        });
        skuListView.setAdapter(skuListViewAdapterListAdapter);
        commenttxt = findViewById(R.id.commenttxt);
        subsbtn = findViewById(R.id.subsbtn);
        subsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tab buttons mirror each other: each dims the other, highlights itself,
                // changes the caption and reloads the list for its SKU type.
                inappbtn.setTextColor(getResources().getColor(R.color.colorDisabled));
                subsbtn.setTextColor(getResources().getColor(R.color.colorActive));
                commenttxt.setText(R.string.choose_subscription);
                currentTpe = BillingClient.SkuType.SUBS;
                checkAvailableProducts(BillingClient.SkuType.SUBS);
            }
        });
        inappbtn = findViewById(R.id.inappbtn);
        inappbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subsbtn.setTextColor(getResources().getColor(R.color.colorDisabled));
                inappbtn.setTextColor(getResources().getColor(R.color.colorActive));
                commenttxt.setText(R.string.choose_packet);
                currentTpe = BillingClient.SkuType.INAPP;
                checkAvailableProducts(BillingClient.SkuType.INAPP);

            }
        });
        // The connection starts last, after the views and adapter exist, because its callbacks
        // fill the adapter and may show toasts.
        initBillingClient();
    }


    private void initBillingClient() {

        billingClient = BillingClient.newBuilder(_ctx)
                .enablePendingPurchases()
                .setListener(this)  // required to handle purchases
                .build();
        // Setup completes asynchronously in `onBillingSetupFinished`.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Once the setup is complete, you can query for available products and make a purchase.
        if (!billingClient.isReady()) {
            final String message = _ctx.getString(R.string.choose_packet);
            Toast.makeText(_ctx, message, Toast.LENGTH_LONG).show();
            return;
        }
        // `verificateResponseCode` returns its argument in every case, so this test is just
        // whether setup reported OK.
        if (verificateResponseCode(billingResult.getResponseCode()) == BillingClient.BillingResponseCode.OK) {
            existingPurchasesList = billingClient.queryPurchases(currentTpe).getPurchasesList();
            checkAvailableProducts(currentTpe);

        }
        // Runs whenever the client is ready, even if the setup result was not OK.
        consumeTransactions();

    }

    private void listProducts(String skuType) {

        // The SKU list comes from `skuListStr`, so this must follow the server filtering in
        // `checkAvailableProducts`.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(this.skuListStr).setType(skuType);
        // skuType can be SkuType.INAPP or SkuType.SUBS

        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,  @Nullable List<SkuDetails> skuDetailsList) {
        if (verificateResponseCode(billingResult.getResponseCode()) == BillingClient.BillingResponseCode.OK) {
            skuProdsList.clear();
            if (skuDetailsList != null) {
                // A fresh copy is taken, and the adapter is cleared and refilled from it, so the
                // list view shows exactly the latest Play response.
                skuProdsList = new ArrayList<>(skuDetailsList);
                skuListViewAdapterListAdapter.clear();
                skuListViewAdapterListAdapter.addAll(skuProdsList);
                skuListViewAdapterListAdapter.notifyDataSetChanged();
            }else{
                skuListViewAdapterListAdapter.clear();
            }
        }
    }


    private void launchStoreDialog(SkuDetails skudetails) {
        BillingFlowParams billingFlowParams = null;
        // For subscriptions that already have a purchase, only the first existing purchase is
        // replaced. In every other case a plain purchase flow is built.
        if(currentTpe == BillingClient.SkuType.SUBS) {
            if(existingPurchasesList != null) {
                if (existingPurchasesList.size() > 0) {
                    Purchase oldPurchase = existingPurchasesList.get(0);
                    int modeprorarion = BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE;
                    // Compares tiers with `Utils.getLevelNo`. For example, an old DIGITIZER (3)
                    // replaced by LETTERING (2) gives 3 ≥ 2, so the change is DEFERRED to the next
                    // renewal. Going from EDITOR (1) to LETTERING (2) keeps the immediate,
                    // prorated charge.
                    if(Utils.getLevelNo(oldPurchase.getSku()) >= Utils.getLevelNo(skudetails.getSku())){
                        modeprorarion = BillingFlowParams.ProrationMode.DEFERRED;
                    }
                    billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skudetails)
                            .setOldSku(oldPurchase.getSku(), oldPurchase.getPurchaseToken())
                            .setReplaceSkusProrationMode(modeprorarion).build();
                } else {
                    billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skudetails).build();
                }
            }else {
                billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skudetails).build();
            }
        }else {
            billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skudetails).build();
        }
        if (billingFlowParams != null) {
            // `_ctx` is this activity, so the cast holds.
            billingClient.launchBillingFlow((Activity) _ctx, billingFlowParams);
        }

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,  @Nullable List<Purchase> purchases) {
        if (verificateResponseCode(billingResult.getResponseCode()) == BillingClient.BillingResponseCode.OK) {

            // `validateTransaction` reports each purchase to the server and returns true in every
            // case, so the loop always runs when the result is OK.
            if (validateTransaction(purchases)) {
                for(Purchase purchase : purchases){
                    // The branch follows the currently selected tab, not a type read from the
                    // purchase itself.
                    if(currentTpe.equals(BillingClient.SkuType.INAPP)) {
                        String path = _ctx.getFilesDir().getAbsolutePath();
                        // Target folder depends on the SKU prefix: "designs…" goes to
                        // files/extras, "font…" to files/fonts, and anything else to the files
                        // directory itself.
                        if(purchase.getSku().startsWith("designs")) path = path + "/extras";
                        if(purchase.getSku().startsWith("font")) path = path + "/fonts";
                        // The request carries the SKU, the device id and the purchase token; the
                        // archive is saved as "<sku>.zip" in the chosen folder.
                        new DownloadFilesTask(_ctx,true).execute(String.format("https://downloads.example/services/?q=download&id=%s&sn=%s&token=%s", purchase.getSku(), Utils.getID(_ctx), purchase.getPurchaseToken()), purchase.getSku() + ".zip", path);
                        ackTransaction(purchase);
                    }else{
                        // Subscriptions are acknowledged only once; already acknowledged ones are
                        // skipped.
                        if(!purchase.isAcknowledged())ackTransaction(purchase);
                    }
                }
            }
        }
    }

    private boolean validateTransaction(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for(Purchase purchase : purchases ) {
                sendPurchase(purchase);
            }
        }
        return true;
    }



    /**
     * Consumes every in-app purchase Play still reports, so those packs can be bought again; it
     * runs on each successful billing setup.
     */
    private void consumeTransactions() {
        final Purchase.PurchasesResult sub = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (sub.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = sub.getPurchasesList();
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    consumeTransaction(purchase);
                }
            }
        }
    }

    private void consumeTransaction(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, this);
    }


    private void ackTransaction(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // No action follows a successful acknowledgement beyond reading the debug message.
            billingResult.getDebugMessage();

        }
    }


    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // As with acknowledgements, a successful consume triggers nothing further here.
            billingResult.getDebugMessage();

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnect when the billing service drops.
        billingClient.startConnection(this);
    }

    /**
     * Maps the response code back to itself in every branch. OK and USER_CANCELED return directly;
     * other codes fall out of the switch and return `_rcode` unchanged.
     */
    private int verificateResponseCode(int _rcode) {
        switch (_rcode) {
            case BillingClient.BillingResponseCode.OK:
                return BillingClient.BillingResponseCode.OK;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                return BillingClient.BillingResponseCode.USER_CANCELED;

            case BillingClient.BillingResponseCode.ERROR:
                _ctx.getString(R.string.ERROR);
                break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                _ctx.getString(R.string.BILLING_UNAVAILABLE);
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                _ctx.getString(R.string.ITEM_UNAVAILABLE);
                break;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                _ctx.getString(R.string.SERVICE_TIMEOUT);
                break;

            default:
                _ctx.getString(R.string.ERROR);
                break;
        }
        return _rcode;

    }


    /**
     * Builds the sale list in three steps. It reads the owned purchases of `type`, asks the server
     * ("CHECKSALES", with device id and type) for SKU ids, and drops the owned ones before
     * querying Play.
     */
    private void checkAvailableProducts(String type) {
        existingPurchasesList.clear();
        existingPurchasesList = billingClient.queryPurchases(type).getPurchasesList();
        // Cleared before the server reply arrives, so a failed reply leaves the list empty and
        // `listProducts` is not called.
        skuListStr.clear();
        DataSynchronizedAsyncTask checkprods = new DataSynchronizedAsyncTask(this, new String[]{"CHECKSALES"}, new DataSynchronizedAsyncTask.TaskCompleted() {
            @Override
            public void status(String result) {
                // The reply is ignored when it is "FAILED" or equals the `checksales` string
                // resource.
                if (!result.equals("FAILED") && !result.equals(getString(R.string.checksales))) {
                        // The reply is a semicolon-separated id list. For example, a reply "a;b;c"
                        // with "b" already owned leaves `skuListStr` as [a, c].
                        String[] skulist = result.split(";");
                        for (int i = 0; i < skulist.length; i++) {
                            boolean inexistingPurchases = false;
                            for (Purchase purchase : existingPurchasesList) {
                                if (skulist[i].equals(purchase.getSku())) {
                                    inexistingPurchases = true;
                                    break;
                                }
                            }
                            if (!inexistingPurchases) {
                                skuListStr.add(skulist[i]);
                            }
                        }
                    listProducts(type);
                }
            }
        });
        // The thread-pool executor lets this lookup run alongside other tasks instead of queuing
        // behind them.
        checkprods.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Utils.getID(_ctx),type);
    }


    /**
     * Posts the purchase's original JSON and the device id to the server as a "PURCHASE" task; the
     * completion callback takes no action on any result.
     */
    private void sendPurchase(Purchase purchase) {
        DataSynchronizedAsyncTask checkprods = new DataSynchronizedAsyncTask(this, new String[]{"PURCHASE"}, new DataSynchronizedAsyncTask.TaskCompleted() {
            @Override
            public void status(String result) {
                if (!result.equals("FAILED")) {
                    if (result.equals(getString(R.string.connect))) {

                    }
                }
            }
        });
        checkprods.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.getID(_ctx),purchase.getOriginalJson());
    }


}
