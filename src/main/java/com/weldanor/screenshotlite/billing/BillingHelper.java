/*
 * Binds to the Play Store's billing service, checks that in-app billing v3 is supported, then lets
 * callers list owned purchases and start a purchase, reporting each outcome as a BillingResult to
 * a listener. startSetup must succeed first: setupDone gates queryInventoryAsync and
 * launchPurchaseFlow, and a disconnect or dispose clears it again. Inventory queries run on a
 * worker thread and post their result to the main thread. A purchase leaves through the activity's
 * startIntentSenderForResult and comes back when the activity passes its result to
 * handleActivityResult. Purchase JSON from either path is kept only when verifySignature accepts
 * it against the key given to the constructor.
 */
package com.weldanor.screenshotlite.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// Talks to Google Play's in-app billing service (version 3): setup, owned purchases, purchase flow.
// Every failure reaches the caller's listener as a failed BillingResult.
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Codes 2 and 5 have no name here; such a code still travels in a BillingResult, and
     * BillingResult describes it as an unknown response.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // The helper's own error codes
    public static final int HELPER_REMOTE_EXCEPTION = -1001;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_VERIFICATION_FAILED = -1003;
    public static final int HELPER_SEND_INTENT_FAILED = -1004;
    public static final int HELPER_USER_CANCELLED = -1005;
    public static final int HELPER_UNKNOWN_ERROR = -1008;
    public static final int HELPER_SERVICE_UNAVAILABLE = -1009;

    /**
     * Passed as the API version on every service call, so setup, queries and buy intents all ask
     * for the same version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the Bundles and Intent extras the service replies with; the two *_LIST keys hold
     * parallel lists that queryPurchases matches by index.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Tied to the main looper, so inventory results reach their listener on the main thread even
     * though the query itself runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when bindService returned true; dispose unbinds only in that case.
     */
    private boolean bound;
    /**
     * Set only after isBillingSupported answers OK; the query and purchase methods refuse to call
     * the service while it is false.
     */
    private boolean setupDone;
    /**
     * Once set, never cleared: a late service connection or a queued inventory result is then
     * dropped and reaches no listener.
     */
    private boolean disposed;

    // The purchase flow whose activity result this helper waits for
    private int purchaseRequestCode;
    /**
     * Stays set after a result is handled and is only cleared by dispose, so handleActivityResult
     * keeps claiming the stored request code until then or until another launch overwrites it.
     */
    private PurchaseListener purchaseListener;

    /**
     * The service is bound and unbound on the application context rather than on the one passed
     * in. The key is stored as base64 text and decoded again on each verification.
     */
    public BillingHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    /**
     * When the service can't be found or bound, listener hears of it before startSetup returns;
     * otherwise it hears from onServiceConnected, which Android calls on the main thread, and
     * again each time the service reconnects.
     */
    public void startSetup(final BillingSetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored and reaches no listener.
                if (disposed) {
                    return;
                }
                // A null proxy leaves setupDone false and is reported as the service being
                // unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(HELPER_SERVICE_UNAVAILABLE,
                            "Billing service not reachable."));
                    return;
                }
                BillingResult result;
                try {
                    // A non-zero answer, for example 3 (billing unavailable), becomes the result's
                    // code, and setupDone stays false.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        setupDone = true;
                        result = new BillingResult(response, "Setup successful.");
                    } else {
                        result = new BillingResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both makes later queries and purchases fail with
                // HELPER_SERVICE_UNAVAILABLE instead of calling a service that is gone.
                setupDone = false;
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Checks that the Play Store package resolves the bind action before binding; with no
        // match, no bind is attempted.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onSetupFinished(new BillingResult(HELPER_SERVICE_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // BIND_AUTO_CREATE creates the service if needed; a false return means no connection
        // callback follows, so the failure is reported right here.
        bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onSetupFinished(new BillingResult(HELPER_SERVICE_UNAVAILABLE,
                    "Could not bind to the billing service."));
        }
    }

    // Lists the owned in-app purchases whose signatures verify. SKU details are not fetched
    // (querySkuDetails and moreSkus are accepted but not used): no caller reads them.
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener) {
        // Checked on the caller's thread, so when setup is not done the listener is called
        // synchronously with a null inventory.
        if (!setupDone) {
            listener.onQueryInventoryFinished(new BillingResult(HELPER_SERVICE_UNAVAILABLE,
                    "Billing setup is not done; cannot query inventory."), null);
            return;
        }
        // Captured before the thread starts, so the worker keeps calling this reference even if a
        // disconnect or dispose clears the field meanwhile.
        final IInAppBillingService billingService = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled page by page. On an error the listener still gets this inventory, holding
                // whatever purchases were added before the error.
                final Inventory inventory = new Inventory();
                BillingResult queryResult;
                try {
                    queryResult = queryPurchases(billingService, inventory);
                } catch (RemoteException e) {
                    queryResult = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    queryResult = new BillingResult(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final BillingResult result = queryResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a dispose between the
                        // query and this post drops the result.
                        if (!disposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Calls getPurchases repeatedly, passing back each continuation token, until the service
     * returns none; TextUtils.isEmpty treats a null and an empty token alike as the last page. A
     * non-OK code on any page ends the loop and becomes the result. Example: two pages of 3 and 2
     * verified items give an inventory of 5 keyed by SKU, where a repeated SKU keeps the later
     * purchase.
     */
    private BillingResult queryPurchases(IInAppBillingService billingService, Inventory inventory)
            throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(),
                    ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) {
                return new BillingResult(HELPER_BAD_RESPONSE, "Bundle returned from getPurchases() lacks the purchase lists.");
            }
            // Entry i of the data list is checked against entry i of the signature list; a
            // purchase that fails verification is logged and skipped without failing the query.
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                if (verifySignature(publicKey, data, signature)) {
                    inventory.addPurchase(new Purchase(data));
                } else {
                    Log.w(TAG, "Purchase signature verification failed; purchase not added: " + data);
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    // The request code is claimed for this helper from here on: a later activity result with it is the helper's.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        // Stored before the setup check, so even the failure reported just below leaves this
        // request code and listener claimed for handleActivityResult.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        if (!setupDone) {
            listener.onPurchaseFinished(new BillingResult(HELPER_SERVICE_UNAVAILABLE,
                    "Billing setup is not done; cannot launch the purchase flow."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // Any non-OK code, such as 7 for an item already owned, goes to the listener at once,
            // and no purchase screen is shown.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The service's pending intent opens the store's purchase screen. Its answer reaches
            // the activity's onActivityResult with requestCode, and the activity must pass it to
            // handleActivityResult. The empty Intent and the three zeros add no fill-in data and
            // no flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow."), null);
        }
    }

    // Returns true when the result belongs to this helper's purchase flow (and hands it to its listener).
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra is read as OK, so with RESULT_OK the outcome then rests on
        // the purchase data and its signature.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Trace: RESULT_OK with code 0 and verified data yields a Purchase. RESULT_OK with code 7
        // yields a failed result carrying 7. RESULT_CANCELED yields HELPER_USER_CANCELLED whatever
        // the code, and any other result code yields HELPER_UNKNOWN_ERROR.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_ERROR,
                        "Purchase result lacks purchase data or signature."), null);
            } else if (!verifySignature(publicKey, purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED,
                        "Signature verification failed for the purchase."), null);
            } else {
                // The signature covers the raw JSON, so it is checked before parsing; JSON that
                // verifies but can't be parsed still ends as HELPER_BAD_RESPONSE.
                try {
                    Purchase purchase = new Purchase(purchaseData);
                    listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } catch (JSONException e) {
                    listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User cancelled the purchase."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Can be called more than once, because the bound flag limits unbindService to one call.
     * Afterwards setupDone stays false, so queries and purchases report setup not done, late
     * connections and queued inventory results are dropped, and handleActivityResult returns
     * false.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    // SHA1withRSA check of the purchase JSON against the app's base64 X.509 RSA public key.
    private static boolean verifySignature(String base64PublicKey, String signedData, String base64Signature) {
        // A null or empty signature fails before any key is decoded.
        if (TextUtils.isEmpty(base64Signature)) {
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why that
            // exception is caught alongside the security ones; either kind makes the check return
            // false rather than throw.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON exactly as received, so the text
            // must not be reformatted before this check.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
