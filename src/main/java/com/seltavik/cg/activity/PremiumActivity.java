/*
 * Runs the screen that sells and restores the app's one ad-free in-app product through the Play
 * Billing library. onCreate loads the "myPref" preferences, binds the layout and calls setupViews,
 * which connects a BillingClient; once setup returns code 0 the SKU details are queried, kept in
 * adFreeSkuDetails and the price is shown. A buy tap from a signed-in user first asks Firestore
 * (via FirebaseUserUtils) for a recorded purchase and, only when none matches, launches the Play
 * purchase flow, whose outcome returns in onPurchasesUpdated. A purchase or a restore ends in
 * unlockPremium, which writes the premium flags and relaunches CheckSDCard. Restores use a
 * separate short-lived BillingClient built by the static restorePurchases.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.binding.PremiumBinding;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;
import app.content.AppConfig;

import app.config.BundleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import callback.FirestoreListListener;
import callback.PurchaseCheckCallback;

import app.util.AppHelper;
import app.util.EventLogger;
import app.util.FirebaseUserUtils;

public class PremiumActivity extends NavigationDrawerActivity implements PurchasesUpdatedListener {
    /**
     * Maps a Play product type to the SKU ids queried for it; only "inapp" is filled, so getSkus
     * returns null for any other type.
     */
    private static final HashMap<String, List<String>> skuListsByType = new HashMap<>();
    private BillingClient billingClient;
    private SkuDetailsResponseListener skuDetailsListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * The billing setup, reconnect and launch callbacks act only while this is false.
     */
    private boolean isDestroyed;
    /**
     * Restore dialog from showRestoreDialog; it stays null until a purchase comes back as already
     * owned, which is why onRestoreClicked null-checks it.
     */
    private Dialog restoreDialog;
    PremiumBinding binding;
    /**
     * adFreeSkuDetails is filled by onSkuDetailsResult; until that query succeeds it is null, and
     * a buy tap then launches no Play flow.
     */
    SkuDetails adFreeSkuDetails, lastSkuDetails;
    /**
     * Preferences file "myPref": holds the premium flags and the "SYSTEMDEFAULT" theme choice read
     * by the restore dialog.
     */
    private SharedPreferences prefs11;
    /**
     * Editor shared by initPreferences and unlockPremium; every premium flag is written through
     * it.
     */
    private SharedPreferences.Editor prefsEditor5;
    /**
     * Both are reset to "" on each accepted buy tap and set to the requested package by
     * startPurchase.
     */
    private String selectedPackage = "", pendingPackage = "";
    private ObjectAnimator pulseAnimator;

    // SKUs queried per product type
    static {
        skuListsByType.put("inapp", Collections.singletonList("com.seltavik.cg.premium.adfree"));
    }

    /**
     * The loading label stays visible until showPrice or a failed SKU query hides it.
     */
    public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_premium_new);
        binding.priceContainer.setVisibility(View.VISIBLE);
        binding.lblPriceLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Needs binding, so it must run after bindLayout.
     */
    public void setupViews() {
        setupToolbar(true, binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        drawerToggleEnabled = false;
        flyerEnabled = false;
        showDrawerMenu = false;
        unusedToggle = false;
        setToolbarTitle("BePro");
        startPulse();
        connectBilling();
        // handlePurchases passes this listener to acknowledgePurchase, so it must be set before
        // any purchase result arrives.
        acknowledgeListener = this::showPurchaseSuccessToast;
        // Anonymous users get no restore button; their buy tap opens the login dialog instead.
        if (FirebaseUserUtils.isAnonymousUser()) {
            binding.btnRestore.setVisibility(View.GONE);
        } else {
            binding.btnRestore.setVisibility(View.VISIBLE);
        }
        bindClickListeners();

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded first so prefs11 and prefsEditor5 exist before any billing
        // callback can reach unlockPremium or the restore dialog.
        initPreferences();
        bindLayout();
        setupViews();

    }

    public void initPreferences() {
        AppUtils.getInstance(this).logEvent("Premium page");
        prefs11 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor5 = prefs11.edit();
        // Applying an editor with no changes writes nothing; the editor is kept for unlockPremium.
        prefsEditor5.apply();
    }

    private void showPrice(SkuDetails adFreeSkuDetails) {
        binding.tvProductPrice.setText(adFreeSkuDetails.getPrice());
        binding.lblPriceLoading.setVisibility(View.GONE);
    }

    /**
     * Called by querySkuDetailsAsync; it logs and hands off to skuDetailsListener, which
     * queryInAppSkus points at forwardSkuDetails, ending in onSkuDetailsResult.
     */
    private void onSkuDetailsReceived(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        System.out.println("InApp: onSkuDetailsResponse : Billing Result " + billingResult);
        skuDetailsListener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    private void forwardSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResult(billingResult, skuDetailsList);
    }

    /**
     * Purchases listener for the restore-only client; that client reads owned purchases through
     * queryPurchasesAsync, so updates sent here are dropped.
     */
    private static void ignorePurchaseUpdate(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase updates are not handled here.
    }

    /**
     * The buy button disables itself for 2000 ms so repeated taps start one purchase; the pulse
     * stops and, after the press animation, startPurchase runs with isFirebaseRecheckRequired
     * false, so a Firestore miss goes to the Play flow rather than a restore.
     */
    private void onPurchaseClicked(View view) {
        if (FirebaseUserUtils.isAnonymousUser()) {
            showGuestLoginDialog();
        } else {
            pendingPackage = "";
            selectedPackage = "";
            if (binding.tvSwipeToBuy.isEnabled()) {//prevent multiple click
                binding.tvSwipeToBuy.setEnabled(false);
                new Handler().postDelayed(this::enablePurchaseButton, 2000);
                stopPulse();
                AppHelper.pressAnimation(view, new Runnable() {
                    @Override
                    public void run() {
                        startPurchase(adFreeSkuDetails, "com.seltavik.cg.premium.adfree", false);
                    }
                });
            }
        }
    }

    /**
     * Used as the acknowledge listener; billingResult is not read, so the toast appears whatever
     * the acknowledge outcome.
     */
    private void showPurchaseSuccessToast(BillingResult billingResult) {
        Toast toast = Toast.makeText(currentActivity, "Purchase Successful!", Toast.LENGTH_LONG);
        int textColor = getResources().getColor(R.color.text_color_black_white);
        int backGroundColor = getResources().getColor(R.color.bg_color_white_darkGrey);
        View view = toast.getView();
        // The toast view or its message TextView can be null; the NullPointerException is caught
        // so the toast is still shown, untinted.
        try {
            view.getBackground().setColorFilter(backGroundColor, PorterDuff.Mode.SRC_IN);
            //Gets the actual TextView
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(textColor);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        toast.show();
    }

    private void enablePurchaseButton() {
        binding.tvSwipeToBuy.setEnabled(true);
    }

    /**
     * Pulses the buy button; stopPulse ends it on the first accepted tap.
     */
    private void startPulse() {
        pulseAnimator = AppHelper.createPulseAnimator(binding.tvSwipeToBuy, 2, 2200);
    }

    /**
     * Listeners are removed first so end() and cancel() fire no listener callbacks; the reference
     * is cleared 600 ms later.
     */
    private void stopPulse() {
        if (pulseAnimator != null) {
            try {
                pulseAnimator.removeAllListeners();
                pulseAnimator.end();
                pulseAnimator.cancel();
                new Handler().postDelayed(this::clearPulseAnimator, 600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearPulseAnimator() {
        pulseAnimator = null;
    }

    /**
     * Builds a new client on each call with this activity as the purchases listener; a disconnect
     * calls this again, replacing billingClient with a fresh client.
     */
    private void connectBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (!isDestroyed) {
                    // Code 0 is OK; only then are SKU details requested, so on failure the price
                    // never loads.
                    if (billingResult != null && billingResult.getResponseCode() == 0) {
                        System.out.println("InApp: Billing V3 : User initialized with google billing without error");
                        queryInAppSkus();
                    } else {
                        System.out.println("InApp: Billing V3 : User initialized with google billing with error");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InApp: Billing V3 : User not initialized with google billing");
                if (!isDestroyed) {
                    connectBilling();
                }
            }
        });
    }

    /**
     * Exceptions are caught so a failed request leaves the screen open with the loading label
     * showing.
     */
    private void queryInAppSkus() {
        try {
            this.skuDetailsListener = (billingResult, skuDetailsList) -> forwardSkuDetails(billingResult, skuDetailsList);
            List<String> skus = getSkus("inapp");
            System.out.println("InApp: handleManagerAndUIReady : skus : " + skus);
            querySkuDetails("inapp", skus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> getSkus(String type) {
        return skuListsByType.get(type);
    }

    /**
     * Results come back through onSkuDetailsReceived and the listener chain to onSkuDetailsResult.
     */
    private void querySkuDetails(String type, List<String> skusList) {
        try {
            SkuDetailsParams.Builder r = SkuDetailsParams.newBuilder();
            r.setSkusList(skusList).setType(type);
            System.out.println("InApp: Billing : send request for inApp detail from google play store ");
            billingClient.querySkuDetailsAsync(r.build(), (billingResult, skuDetailsList) -> onSkuDetailsReceived(billingResult, skuDetailsList));
        } catch (Exception e) {
            System.out.println("InApp: Billing : Error in listener for getting inApp data ");
            e.printStackTrace();
        }
    }

    /**
     * Asks the given client for owned "inapp" purchases; the result goes to onPurchasesQueried.
     */
    private static void queryPurchases(Context context, BillingClient mBillingClient, PurchaseCheckCallback purchaseCheckCallback) {
        mBillingClient.queryPurchasesAsync("inapp", (billingResult, list) -> onPurchasesQueried(purchaseCheckCallback, mBillingClient, context, billingResult, list));
    }

    /**
     * On code 0 the list goes to the callback and the connection is closed; on any other code the
     * connection is closed and the same query is repeated with the same client and callback.
     */
    private static void onPurchasesQueried(PurchaseCheckCallback purchaseCheckCallback, BillingClient mBillingClient, Context context, BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            if (purchaseCheckCallback != null) {
                purchaseCheckCallback.onPurchasesLoaded(list);
            }
            mBillingClient.endConnection();
        } else {
            System.out.println("Inapp listOfPurchased at home Activity is response code not get ");
            mBillingClient.endConnection();
            queryPurchases(context, mBillingClient, purchaseCheckCallback);
        }
    }

    /**
     * The buy-now label and the two restore links delegate through performClick, so each action
     * keeps a single handler.
     */
    private void bindClickListeners() {
        binding.tvBuyNow.setOnClickListener(this::onBuyProxyClicked);
        binding.tvSwipeToBuy.setOnClickListener(this::onPurchaseClicked);
        binding.btnRestoreTap.setOnClickListener(this::onRestoreTapped);
        binding.restoreLink.setOnClickListener(this::onRestoreLinkClicked);
        binding.btnRestore.setOnClickListener(this::onRestoreClickedAnimated);
    }

    private void onBuyProxyClicked(View view) {
        binding.tvSwipeToBuy.performClick();
    }

    private void onRestoreTapped(View view) {
        binding.btnRestore.performClick();
    }

    private void onRestoreLinkClicked(View view) {
        binding.btnRestore.performClick();
    }

    private void onRestoreClickedAnimated(View view) {
        AppHelper.pressAnimation(view, new Runnable() {
            @Override
            public void run() {
                onRestoreClicked(view);
            }
        });
    }

    /**
     * All five premium flags and the rating flag are written in one apply before the restart.
     * CheckSDCard opens with CLEAR_TOP and NEW_TASK plus the isAppLaunchAfterInapp extra, and this
     * screen finishes.
     */
    final void unlockPremium() {
        prefsEditor5.putBoolean("is_premium_ad", true);
        prefsEditor5.putBoolean("is_premium_all", true);
        prefsEditor5.putBoolean("is_premium_place", true);
        prefsEditor5.putBoolean("is_premium_recipe", true);
        prefsEditor5.putBoolean("is_premium_language", true);
        AppUtils.showToast(PremiumActivity.this, "Enjoy Ad Free Version", Toast.LENGTH_SHORT);
        prefsEditor5.putBoolean("appirater_show_after_inapp", true);
        prefsEditor5.apply();

        Intent i = new Intent(getApplicationContext(), CheckSDCard.class);
        i.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putBoolean("isAppLaunchAfterInapp", true);
        // AppConfig.purchaseCompleted is set only when BundleConfig.SECONDARY_FLAG is false.
        if (!BundleConfig.SECONDARY_FLAG) {
            AppConfig.purchaseCompleted = true;
        }
        i.putExtras(extras);
        startActivity(i);
        finish();
    }

    /**
     * Does nothing when the network check fails. Otherwise a non-cancellable progress dialog
     * covers the Firestore lookup and both listener paths dismiss it.
     */
    final void startPurchase(SkuDetails skuDetails, String packageName, boolean isFirebaseRecheckRequired) {
        System.out.println("InApp: startPurchasePackage package: " + packageName);
        pendingPackage = packageName;
        selectedPackage = packageName;
        if (AppUtils.checkNetworkAndToast(this, true, "")) { //check network
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.firebase_getting_detail_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();

            FirestoreListListener firestoreListListener = new FirestoreListListener() {
                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    if (isFirebaseRecheckRequired) {
                        restorePurchasesFromPlay();
                    } else {
                        System.out.println("Inapp: purchage/restore not available on firestore, calling billing client");
                        if (billingClient.isReady()) {
                            if (skuDetails != null) {
                                launchPurchaseFlow(skuDetails);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(ArrayList<String> list) {
                    progressDialog.dismiss();
                    System.out.println("Inapp: purchage/restore success using firestore");
                    // Firestore entries are named "travel_" + app name + "_" + SKU, compared
                    // case-insensitively; with app name "X" the match is
                    // "travel_X_com.seltavik.cg.premium.adfree".
                    String appName = "travel_" + getString( R.string.app_name) + "_";
                    ArrayList<Integer> idList = new ArrayList<>();

                    for (String firestoreItem: list) {
                        // An empty package checks every entry without stopping; the ad-free branch
                        // stops at its first match.
                        if (packageName == null || packageName.trim().length() <= 0) {
                            String singlePackageName = appName + "com.seltavik.cg.premium.adfree";
                            // A user already flagged is_premium_ad adds nothing here and so goes
                            // down the recheck or Play path below.
                            if (singlePackageName.equalsIgnoreCase(firestoreItem) && !PremiumActivity.this.prefs11.getBoolean("is_premium_ad", false)) {
                                idList.add(102);
                            }
                        } else if (packageName.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                            String singlePackageName = appName + packageName;
                            if (singlePackageName.equalsIgnoreCase(firestoreItem)) {
                                if (!PremiumActivity.this.prefs11.getBoolean("is_premium_ad", false)) {
                                    idList.add(102);
                                    break;
                                }
                            }
                        }
                    }
                    // The list holds only 102 entries, so sorting and taking the first element
                    // amounts to "a match was found"; unlockPremium runs once.
                    if (idList.size() > 0) {
                        // Inapp Purchases exist
                        Collections.sort(idList);
                        Iterator<Integer> iterator = idList.iterator();

                        if (iterator.hasNext()) {
                            int id = iterator.next();
                            System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                            unlockPremium();
                        }

                    } else if (isFirebaseRecheckRequired) {
                        restorePurchasesFromPlay();
                    } else {
                        System.out.println("Inapp: purchage/restore item not available on firestore, calling billing client");
                        if (billingClient.isReady()) {
                            if (skuDetails != null) {
                                launchPurchaseFlow(skuDetails);
                            }
                        }
                    }
                }
            };
            FirebaseUserUtils.fetchInAppDetails(getString(R.string.app_name), firestoreListListener);
        }
    }

    /**
     * isReady is only logged here; the flow is launched whenever details exist and isDestroyed is
     * false, and the outcome returns in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        System.out.println("InApp: Call for purchase.");
        if (skuDetails != null) {
            if (billingClient.isReady()) {
                System.out.println("InApp: startPurchaseFlowFromPlay : Service Connected : " + billingClient.isReady());
            }
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

            if (!isDestroyed) {
                billingClient.launchBillingFlow(PremiumActivity.this, purchaseParams);
            }
        } else {
            // Shows a toast and logs the failure event, as handlePurchaseError is called with
            // isTrackCrash true.
            handlePurchaseError("Sku details are null", true);
        }
    }

    /**
     * Reached from the restore button and from the restore dialog's OK; the dialog is closed
     * first, then owned purchases are read through a separate client and handled by
     * RestoreCallback.
     */
    private void onRestoreClicked(View view) {
        if (restoreDialog != null) restoreDialog.dismiss(); // only the already-owned dialog has one
        EventLogger.getInstance(this).logEvent("Premium restore purchase called");
        restorePurchases(this, new RestoreCallback(this));
    }

    /**
     * Login leads to showLinkAccountDialog; cancel only closes the dialog.
     */
    final void showGuestLoginDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.premium_purchase_guest_login_msg)
                .setPositiveButton(R.string.login_with_email, (dialog, which) -> onLoginClicked(dialog, which))
                .setNegativeButton(R.string.cancel_camel_case, (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onLoginClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLinkAccountDialog();
    }

    /**
     * Only the ad-free SKU sets adFreeSkuDetails; the price is posted to the UI thread because
     * this result can arrive off the main thread. On a failed response the label is hidden and no
     * price is set.
     */
    public void onSkuDetailsResult(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        System.out.println("InApp: SkuDetailListener : BillingResult Response Code: " + billingResult.getResponseCode() + " Debug Message: " + billingResult.getDebugMessage());
        try {
            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                System.out.println("InApp: Billing : InApp response successful");
                for (SkuDetails skuDetails : skuDetailsList) {
                    try {
                        String sku = skuDetails.getSku();
                        System.out.println("Inapp: sku detail: " + skuDetails.getSku() + " price:" + skuDetails.getPrice() + " getOriginalPrice:" + skuDetails.getOriginalPrice() + " getIntroductoryPrice:" + skuDetails.getIntroductoryPrice());
                        if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                            adFreeSkuDetails = skuDetails;

                            runOnUiThread(() -> showPrice(skuDetails));

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                System.out.println("InApp: Billing : InApp response failed");
                binding.lblPriceLoading.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            System.out.println("InApp: SkuDetailListener : Exception : " + ex);
            binding.lblPriceLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shown for code 7 (already owned); it is skipped when the activity is finishing or the dialog
     * is already showing.
     */
    private void showRestoreDialog(List<Purchase> purchasesList) {
        System.out.println("InApp: Already purchased the item, appPurchaseRestore dialog");
        try {
            if (!(isFinishing())) {
                if (restoreDialog == null || !restoreDialog.isShowing()) {
                    restoreDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                    restoreDialog.setContentView(R.layout.dialog_inapp_restore);
                    restoreDialog.setCancelable(false);
                    CardView cardView = restoreDialog.findViewById(R.id.main_parent_layout);
                    TextView restoreMsg = restoreDialog.findViewById(R.id.restore_msg);
                    TextView btnCancel = restoreDialog.findViewById(R.id.cancel_button);
                    TextView btnOK = restoreDialog.findViewById(R.id.ok_button);
                    // An explicit DARKMODE or LIGHTMODE choice wins; any other value follows the
                    // system night-mode setting.
                    if (prefs11.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                        cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGrey));
                        restoreMsg.setTextColor(ContextCompat.getColor(this, R.color.white));
                    } else if (prefs11.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                        cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        restoreMsg.setTextColor(ContextCompat.getColor(this, R.color.black));
                    } else {
                        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                            cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGrey));
                            restoreMsg.setTextColor(ContextCompat.getColor(this, R.color.white));
                        } else {
                            cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                            restoreMsg.setTextColor(ContextCompat.getColor(this, R.color.black));
                        }
                    }

                    btnOK.setOnClickListener(v -> onRestoreClicked(v));
                    btnCancel.setOnClickListener(view -> onRestoreDismissed(view));
                    restoreDialog.show();
                } else {
                    System.out.println("InApp: appPurchaseRestore: restore dialog already showing");
                }
            } else {
                System.out.println("InApp: appPurchaseRestore: activity finished");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onRestoreDismissed(View view) {
        restoreDialog.dismiss();
    }

    /**
     * State 1 is PURCHASED. Unacknowledged purchases are acknowledged, and any entry in another
     * state shows an error toast. If at least one is purchased, the purchases are stored in
     * Firestore and premium is unlocked once.
     */
    private void handlePurchases(List<Purchase> purchasesList) {
        List<Purchase> listOfPurchases = new ArrayList<>();
        for (Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() == 1) {
                // Grant entitlement to the user.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // Acknowledge purchase and grant the item to the user
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }
                listOfPurchases.add(purchase);
            } else {
                handlePurchaseError("Purchase not successful", true);
            }
        }
        if (listOfPurchases.size() > 0) {
            // Inapp Purchases exist
            saveRestoredPurchases(listOfPurchases);
            unlockPremium();
        }
    }

    /**
     * Stores the purchases in Firestore under the app name, where later startPurchase lookups look
     * for them.
     */
    final void saveRestoredPurchases(List<Purchase> purchaseList) {
        FirebaseUserUtils.storeInAppDetails(getString(R.string.app_name), purchaseList);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        System.out.println("InApp: onPurchasesUpdated : Response Code : " + billingResult.getResponseCode());

        switch (billingResult.getResponseCode()) {
            case -3:
                handlePurchaseError("Error(-3) : Service timeout", true);
                break;
            case -2:
                handlePurchaseError("Error(-2) : Feature not supported on the device", false);
                break;
            case -1:
                // On service disconnect the client is rebuilt before the error is reported.
                connectBilling();
                handlePurchaseError("Error(-1) : Service disconnected", true);
                break;
            case 0:
                if (list != null) {
                    handlePurchases(list);
                }
                break;
            // A user cancel is only logged, with no toast.
            case 1:
                System.out.println("InApp: Error(1) : User Cancelled");
                break;
            case 2:
                handlePurchaseError("Error(2) : Network connection is down", true);
                break;
            case 3:
                handlePurchaseError("Error(3) : Billing Unavailable", false);
                break;
            case 4:
                handlePurchaseError("Error(4) : Item unavailable on play store", false);
                break;
            case 5:
                handlePurchaseError("Error(5) : Developer Error", false);
                break;
            case 6:
                handlePurchaseError("Error(6) : Fatal error during the API action", true);
                break;
            // Already owned: the dialog offers a restore rather than a new purchase.
            case 7:
                showRestoreDialog(list);
                break;
            case 8:
                handlePurchaseError("Error(8) : Item not owned", false);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught so super.onStart still runs.
        try {
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(PremiumActivity.this).logEvent("InApp Purchase Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Exceptions are caught so super.onStop still runs.
        try {
            AppUtils.getInstance(this).logAction("InApp Purchase Page");
            AppUtils.getInstance(this).endSession(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Builds its own client with a listener that drops updates; owned purchases are queried only
     * when setup returns 0. After a setup error or a disconnect the callback gets no call.
     */
    public static void restorePurchases(Context context, PurchaseCheckCallback purchaseCheckCallback) {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> ignorePurchaseUpdate(billingResult, list);

        BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    queryPurchases(context, billingClient, purchaseCheckCallback);
                } else {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity  onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Path used when startPurchase asks for a Firestore recheck; the callback can run off the main
     * thread, so toasts and unlockPremium are posted to the UI thread.
     */
    private void restorePurchasesFromPlay() {
        restorePurchases(this, new PurchaseCheckCallback() {
            @Override
            public void onPurchasesLoaded(List<Purchase> list) {
                if (list != null) {
                    saveRestoredPurchases(list);
                }

                String singlePackageName;
                ArrayList<Integer> idList = new ArrayList<>();
                for (Purchase purchase : list) {
                    // Only the first SKU of each purchase is compared, and purchase state is not
                    // checked.
                    singlePackageName = purchase.getSkus().get(0);
                    if (singlePackageName != null && singlePackageName.trim().length() > 0) {
                        if (singlePackageName.equalsIgnoreCase("com.seltavik.cg.premium.adfree")) {
                            // Already-premium users add nothing and so get the "nothing to
                            // restore" toast.
                            if (!prefs11.getBoolean("is_premium_ad", false)) {
                                idList.add(102);
                            }
                        }
                    }
                }
                if (idList.size() > 0) {
                    // Inapp Purchases exist
                    Collections.sort(idList);
                    Iterator<Integer> iterator = idList.iterator();
                    if (iterator.hasNext()) {
                        int id = iterator.next();
                        System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                        runOnUiThread(() -> {
                            AppUtils.showToast(PremiumActivity.this, getString(R.string.setting_restored_), Toast.LENGTH_LONG);
                            unlockPremium();
                        });
                    }
                } else {
                    runOnUiThread(() -> AppUtils.showToast(PremiumActivity.this, getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG));
                }
            }
            @Override
            public void onFailure() {
                runOnUiThread(() -> AppUtils.showToast(PremiumActivity.this, getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG));
            }
        });
    }

    /**
     * With isTrackCrash false the error is only printed. With true, an empty message becomes a
     * generic one shown as a long toast, any other message is shown as a short toast, and a
     * failure event is logged.
     */
    private void handlePurchaseError(String responseString, boolean isTrackCrash) {
        System.out.println("InApp: Purchase Error : " + responseString);
        if (isTrackCrash) {
            if (responseString == null || responseString.length() <= 0) {
                responseString = "Problem in purchase. Please try again later!";
                AppUtils.showToast(PremiumActivity.this, responseString, Toast.LENGTH_LONG);
            } else {
                AppUtils.showToast(PremiumActivity.this, responseString, Toast.LENGTH_SHORT);
            }
            EventLogger.getInstance(PremiumActivity.this).logEvent("Premium purchase fail");

        }
    }
}
