/*
 * Offers four donation levels through Google Play Billing and records each owned level as a
 * boolean in the "options" SharedPreferences. initializeBillingClient must run before anything
 * else: it builds the client with this object as the purchase listener, connects, syncs owned
 * purchases into preferences and loads SkuDetails for the four SKU ids. showDonationDialog shows a
 * popup whose buttons start the billing flow with those details. Results come back in
 * onPurchasesUpdated, which records new levels, acknowledges purchases and shows toasts for
 * errors. When a sync stores a new level, the dialog is dismissed and MainActivity is started with
 * that level as an extra.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class InAppDonationController implements PurchasesUpdatedListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences sp;

    /**
     * SKU ids come from string resources and also serve as the SharedPreferences keys, so changing
     * a resource changes which stored flag is read.
     */
    private String donationLvl1SkuString;
    private String donationLvl2SkuString;
    private String donationLvl3SkuString;
    private String donationLvl4SkuString;

    /**
     * These stay null until the SkuDetails query returns a matching id; a null entry leaves its
     * button label unchanged and makes a click show the connection-error toast.
     */
    private SkuDetails donationLvl1Sku;
    private SkuDetails donationLvl2Sku;
    private SkuDetails donationLvl3Sku;
    private SkuDetails donationLvl4Sku;

    private Context context;
    private Activity activity;

    /**
     * Set only by showDonationDialog and dismissed by the restart runnable in the sync.
     */
    private Dialog dialog;

    /**
     * Built only in initializeBillingClient; endConnection, launchBillingFlow and handlePurchase
     * all dereference it, so they need that call first.
     */
    private BillingClient mBillingClient = null;


    /**
     * Only reads resources; no billing work happens until initializeBillingClient.
     */
    InAppDonationController(Context context, Activity activity){
        this.context = context;
        this.activity = activity;

        this.donationLvl1SkuString = context.getString(R.string.donation_level_1_sku_string);
        this.donationLvl2SkuString  = context.getString(R.string.donation_level_2_sku_string);
        this.donationLvl3SkuString  = context.getString(R.string.donation_level_3_sku_string);
        this.donationLvl4SkuString  = context.getString(R.string.donation_level_4_sku_string);


    }


    void initializeBillingClient(){

        this.sp = context.getSharedPreferences("options", Context.MODE_PRIVATE);

        // The library requires enablePendingPurchases before build; pending purchases then report
        // state PENDING and the sync does not record them.
        mBillingClient = BillingClient
                .newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();


        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup result nothing is synced or queried, so every SkuDetails
                // field stays null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    /* Syncs the owned in-app purchases; if no list is returned, the purchase
                     * history is queried first and the owned purchases are checked again.
                     */
                    Purchase.PurchasesResult iPR = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if(iPR.getPurchasesList()!=null){
                        syncGooglePlayPurchasesWithAppMemory(iPR.getPurchasesList(), "1");
                    }else {
                        // The history list itself is not read; the callback only repeats
                        // queryPurchases and syncs that list under tag "2".
                        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> queryPurchaseHistoryList) {
                                Purchase.PurchasesResult iPR = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                if (iPR.getPurchasesList() != null) {
                                    syncGooglePlayPurchasesWithAppMemory(iPR.getPurchasesList(), "2");
                                }
                            }
                        });
                    }

                    //initialize stuff here, we have com from google and no errors loading.
                    List<String> skuList = new ArrayList<>();
                    // All four ids go in one query, sent right after the sync starts without
                    // waiting for the history callback.
                    skuList.add(donationLvl1SkuString);
                    skuList.add(donationLvl2SkuString);
                    skuList.add(donationLvl3SkuString);
                    skuList.add(donationLvl4SkuString);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);


                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                        List<SkuDetails> skuDetailsList) {
                                    // Store the details of each donation level
                                    if(skuDetailsList == null)
                                        return;
                                    // A null or empty list leaves all four fields null, so every
                                    // button then shows the error toast.
                                    if(skuDetailsList.size()==0)
                                        return;
                                    // Each result is matched to a level by id; unknown ids are
                                    // ignored and a repeated id overwrites the earlier match.
                                    for(SkuDetails s: skuDetailsList){
                                        // The try wraps one item, so a failure on one entry still
                                        // lets the rest be stored.
                                        try {
                                            String sSku = s.getSku();
                                            if (sSku.equals(donationLvl1SkuString)) {
                                                donationLvl1Sku = s;
                                            } else if (sSku.equals(donationLvl2SkuString)) {
                                                donationLvl2Sku = s;
                                            } else if (sSku.equals(donationLvl3SkuString)) {
                                                donationLvl3Sku = s;
                                            } else if (sSku.equals(donationLvl4SkuString)) {
                                                donationLvl4Sku = s;
                                            }
                                        }catch (Exception e){
                                            Log.d("SkuDetailsException", e.toString());
                                        }
                                    }
                                }
                            });
                }
            }
            // The empty handler means no reconnect is attempted; later calls go to the
            // disconnected client.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * Needs initializeBillingClient to have run, since mBillingClient is null before that.
     */
    void endConnection(){
        mBillingClient.endConnection();
    }

    private void launchBillingFlow(SkuDetails s){
        // s is null when the details never loaded, for example if the dialog was opened before the
        // async query returned.
        if(s != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(s)
                    .build();
            BillingResult responseCode = mBillingClient.launchBillingFlow(activity, flowParams);

            // Only the launch itself is checked here; the purchase outcome arrives later in
            // onPurchasesUpdated.
            if(responseCode.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                launchErrorToast(context.getString(R.string.donate_connection_error));
            }
        } else {
            launchErrorToast(context.getString(R.string.donate_connection_error));
        }

    }

    /**
     * A level counts only in purchase state PURCHASED, so pending purchases are not recorded.
     * ret is the highest level newly written in this call: if levels 2 and 4 are owned and 2 is
     * already stored, ret is 4. Already-stored levels add nothing, so a repeat sync does not
     * restart MainActivity.
     */
    private void syncGooglePlayPurchasesWithAppMemory(List<Purchase> iPR, String debugString){
        int ret = 0;
        for(Purchase p: iPR){
            // Only the first SKU of each purchase is compared, so a purchase holding several items
            // counts only its first.
            Log.w("PurchaseHist"+debugString, p.getSkus().get(0).toString());
            if(p.getSkus().get(0).equals(donationLvl1SkuString)) {
                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if(!sp.getBoolean(donationLvl1SkuString, false)){
                        // commit writes synchronously, so the flag is stored before the restart
                        // posted below can run.
                        sp.edit().putBoolean(donationLvl1SkuString, true).commit();
                        if(ret < 1){ret = 1;}
                    }
                }
            }
            if(p.getSkus().get(0).equals(donationLvl2SkuString)) {
                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if(!sp.getBoolean(donationLvl2SkuString, false)){
                        sp.edit().putBoolean(donationLvl2SkuString, true).commit();
                        if(ret < 2){ret = 2;}
                    }
                }
            }
            if(p.getSkus().get(0).equals(donationLvl3SkuString)) {
                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if(!sp.getBoolean(donationLvl3SkuString, false)){
                        sp.edit().putBoolean(donationLvl3SkuString, true).commit();
                        if(ret < 3){ret = 3;}
                    }
                }
            }

            if(p.getSkus().get(0).equals(donationLvl4SkuString)) {
                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if(!sp.getBoolean(donationLvl4SkuString, false)){
                        sp.edit().putBoolean(donationLvl4SkuString, true).commit();
                        if(ret < 4){ret = 4;}
                    }
                }
            }
        }
        // ret stays 0 when nothing new was stored, so a sync that finds only known levels causes
        // no dismiss or restart.
        if(ret>0){
            final String donorLevelMessage = Integer.toString(ret);
            // Posting to the main looper runs the dismiss and the activity start on the UI thread,
            // whichever thread this sync ran on.
            Handler mainHandler = new Handler(context.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dismiss comes first in the same try, so an exception from it also
                        // skips starting MainActivity and is only logged.
                        dialog.dismiss();
                        Intent myIntent = new Intent().setClass(context, MainActivity.class);
                        // The level travels as a string, for example "4" after the Admiral
                        // purchase is first stored.
                        myIntent.putExtra("donation", donorLevelMessage); //Optional parameters
                        context.startActivity(myIntent);
                    }catch (Exception e){
                        Log.d("Exception", e.toString());
                    }
                }
            };


            mainHandler.post(myRunnable);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only completed, unacknowledged purchases are acknowledged; a pending one is handled when
        // it comes back as PURCHASED. Google Play refunds purchases left unacknowledged for three
        // days.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The response code is not checked; the result is only logged.
                    Log.d("syncGooglePlayCode", "Purchase Acknowledged");
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // The level is stored before acknowledging, so it is recorded whatever the
            // acknowledgement result.
            syncGooglePlayPurchasesWithAppMemory(purchases, "3");

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            // Cancelled flows and ownership responses show no error
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
                // ITEM_UNAVAILABLE gets its own message; the two unavailability codes share one,
                // and ERROR and any other code share the generic error.
                launchErrorToast(context.getString(R.string.item_unavailable ));
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ){
                launchErrorToast(context.getString(R.string.donate_connection_error));
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ) {
                launchErrorToast(context.getString(R.string.donation_service_unavailable));
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ){
                launchErrorToast(context.getString(R.string.donation_service_unavailable));
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR ){
                launchErrorToast(context.getString(R.string.donation_service_error));
            }else {
                // Handle any other error codes.
                launchErrorToast(context.getString(R.string.donation_service_error));
            }
        }
    }

    /**
     * Toast needs a looper thread, so the toast is posted to the main looper and callers on any
     * thread can use this.
     */
    private void launchErrorToast(final String errorMessage){
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        };
        mainHandler.post(myRunnable);
    }

    void showDonationDialog(){
        //==============================================================================
        //create dialog
        //==============================================================================
        this.dialog = new Dialog(context);
        // custom dialog
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing window is only logged here, but the width code below calls getWindow again
        // without a guard.
        try {
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }catch (NullPointerException e){
            Log.w("Exception", e);
        }
        // The layout must be set before the findViewById calls below, which look the buttons up in
        // this content.
        this.dialog.setContentView(R.layout.donation_popup);


        DisplayMetrics metrics = new DisplayMetrics();
        this.dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.dialog.getWindow().getAttributes());

        // The dialog takes 96% of the screen width, for example (int)(1080 * 0.96) = 1036 pixels.
        layoutParams.width = (int)(metrics.widthPixels * 0.96f);
        this.dialog.getWindow().setAttributes(layoutParams);


        final Button donate_level_one = this.dialog.findViewById(R.id.donation_level_one);

        // The price comes from the loaded SkuDetails; without it the button keeps its layout text
        // but stays clickable.
        if(donationLvl1Sku!=null)
            donate_level_one.setText("Lieutenant: "+donationLvl1Sku.getPrice());

        donate_level_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so details that arrive after the dialog opened
                // are still used, though the label is not updated.
                launchBillingFlow(donationLvl1Sku);
            }
        });

        final Button donate_level_two = this.dialog.findViewById(R.id.donation_level_two);
        if(donationLvl2Sku!=null)
            donate_level_two.setText("Commander: "+donationLvl2Sku.getPrice());

        donate_level_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(donationLvl2Sku);
            }
        });

        final Button donate_level_three = this.dialog.findViewById(R.id.donation_level_three);
        if(donationLvl3Sku!=null)
            donate_level_three.setText("Captain: "+donationLvl3Sku.getPrice());

        donate_level_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(donationLvl3Sku);
            }
        });

        final Button donate_level_four = this.dialog.findViewById(R.id.donation_level_four);
        if(donationLvl4Sku!=null)
            donate_level_four.setText("Admiral: "+donationLvl4Sku.getPrice());

        donate_level_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(donationLvl4Sku);
            }
        });

        //show it
        this.dialog.show();
    }


}
