/*
 * Sells one in-app product through a market billing service and reports the purchase to the app's
 * server. onCreate reads the product id (ext_sku) and a JSON payload (ext_in) from the intent and
 * builds the UI with the buy button disabled. setupBilling then starts the billing helper and
 * queries the inventory for that product; a successful query fills in the title and description
 * and enables the button. Tapping the button launches the purchase flow, and a matching purchase
 * is consumed. A successful consume posts the payload plus the transaction id to the order
 * endpoint, and a server answer with action true returns RESULT_OK and closes the screen.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.exception.BillingHelper;
import com.mivanix.tickets.exception.BillingInventory;
import com.mivanix.tickets.exception.BillingResult;
import com.mivanix.tickets.exception.Purchase;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_PayMarket extends AppCompatActivity {
     Context context;
     PrefManager prefs;
     RtlHelper rtlHelper;
     AppSettings colorSettings;
     Button buyButton;
     TextView descText, subjectText;
     ProgressView progressView;
     BillingHelper billingHelper;
     /**
      * Request body for the server. onCreate fills it from the ext_in extra, and it gains
      * transaction_id after consumption; it stays an empty object if ext_in isn't valid JSON.
      */
     JSONObject paymentData = new JSONObject();
     /**
      * Set from the inventory query to whether the product is already owned; here it is only
      * logged.
      */
     boolean premium = false;
     String sku;

     private Typeface textFont;
     private Typeface iconFont;

    /**
     * Called by the billing helper when the flow launched with request code 1000 ends. A failure
     * is only logged and a purchase of another product is ignored; a purchase of sku is consumed,
     * which leads to consumeListener.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d("tagg", "Error purchasing: " + result);
                return;
            }

            if (purchase.getSku().equals(sku)) {
                billingHelper.consume(purchase, consumeListener);
            }
        }
    };

    /**
     * Only a successful consume reports the order, and a failed consume gets no feedback.
     * transaction_id is added to paymentData before the POST, so the server receives the ext_in
     * fields plus transaction_id.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
                try {
                    paymentData.put("transaction_id", purchase.getTransactionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostFetcher postFetcher = new PostFetcher(Act_PayMarket.this,
                        ApiRequests.orderInPaymentUrl(),
                        ApiRequests.jsonParams(paymentData), false
                );
                // PostCallback has success and error variants both with and without a
                // LoadingDialog. Each success variant calls setResult(RESULT_OK) before closing,
                // so the caller sees the result, and it closes only when the response's action
                // flag is true.
                postFetcher.listener = new PostFetcher.PostCallback() {
                    @Override
                    public void onSuccess(String response, int code, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing action or msg key throws JSONException, which is only
                            // printed, and the steps after the throw don't run.
                            if (object.getBoolean("action")) {
                                setResult(RESULT_OK);
                                onBackPressed();
                            }
                            Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException exx) {
                            exx.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception errorEx, int code, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response, int code) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("action")) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException exx) {
                            exx.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception errorEx, int code) {

                    }
                };
                postFetcher.start();

            }
        }
    };
    /**
     * Handles the inventory query started in setupBilling. Any exception inside it is swallowed,
     * which leaves the buy button disabled and the progress view running.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, BillingInventory inventory) {
            try {
                Log.d("tagg", "Query inventory finished.");
                if (result.isFailure()) {
                    Log.d("tagg", "Failed to query inventory: " + result);
                    // Failure code 6 sends the user to log in when the feature flag is on. Other
                    // failure codes are only logged and leave the button disabled.
                    if (result.getResponse() == 6) {
                        // Ask the user to log in to the Bazaar app; the result returns with request code 2
                        if (FeatureChecker.isEnabled("F-bazar-in-app-purchase")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("bazaar://login"));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivityForResult(intent, 2);
                        } else {
                            Toast.makeText(context, "کاربر داخل اپلیکیشن مایکت لاگین نیست", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Log.d("tagg", "Query inventory was successful.");
                    premium = inventory.hasPurchase(sku);
                    // The title and description are shown only when product details came back, and
                    // only then does the progress view stop. The buy button is enabled either way.
                    if (inventory.getSkuDetails(sku) != null) {
                        progressView.stop();
                        descText.setText(String.format("%s\n%s", getResources().getString(R.string.des_sku), inventory.getSkuDetails(sku).getDescription()));
                        subjectText.setText(String.format("%s\n%s", getResources().getString(R.string.subject_sku), inventory.getSkuDetails(sku).getTitle()));
                    }
                    buyButton.setEnabled(true);
                    Log.d("tagg", "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
                }
                Log.d("tagg", "Initial inventory query finished; enabling main UI.");
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Uses colorSettings and rtlHelper, so onCreate must create them and set the layout first. The
     * buy button starts disabled and the progress view starts spinning until inventoryListener
     * sees a successful query.
     */
    private void initViews() {
        textFont = PrefManager.getTypeface(getBaseContext());
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        RelativeLayout bar_rtl = (RelativeLayout) findViewById(R.id.bar);
        bar_rtl.setBackgroundColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtBack = (TextView) findViewById(R.id.bar_txt_back);
        TextView imgBack = (TextView) findViewById(R.id.bar_img_back);
        imgBack.setTypeface(iconFont);

        // RTL keeps the default back glyph and LTR uses the mirrored one.
        if (rtlHelper.isRtl())
            imgBack.setText(getResources().getString(R.string.font_awesome_back));
        else
            imgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));

        TextView txtShare = (TextView) findViewById(R.id.bar_txt_share);
        TextView imgSahre = (TextView) findViewById(R.id.bar_img_share);
        imgSahre.setTypeface(iconFont);

        txtBack.setTypeface(textFont);
        txtShare.setTypeface(textFont);

        // Stored colours are hex without the leading #, e.g. ffffff becomes #ffffff.
        txtBack.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgBack.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtShare.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgSahre.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        buyButton = (Button) findViewById(R.id.btn_buy);
        buyButton.setEnabled(false);
        buyButton.setTypeface(textFont);
        buyButton.setBackgroundColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        buyButton.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        descText = (TextView) findViewById(R.id.pay_market_des);
        descText.setTypeface(textFont);

        subjectText = (TextView) findViewById(R.id.pay_market_subject);
        subjectText.setTypeface(textFont);

        progressView = (ProgressView) findViewById(R.id.pay_market_pview);
        progressView.start();

    }

    /**
     * Creates a new helper with the public key from resources and, once setup finishes, queries
     * the inventory with details for the single sku. The query is attempted even when setup
     * reports failure, which is only logged. onActivityResult calls this again, and that replaces
     * billingHelper.
     */
    private void setupBilling() {
        String base64EncodedPublicKey = context.getResources().getString(R.string.encodedpublickey_market);
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        Log.d("tagg", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                try {
                    Log.d("tagg", "Setup finished.");
                    if (!result.isSuccess()) {
                        Log.d("tagg", "Problem setting up In-app Billing: " + result);
                    }
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    if (billingHelper != null) {
                        billingHelper.queryInventory(true, skuList, inventoryListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request code 2 is the login screen opened from inventoryListener, and RESULT_OK from it
     * re-runs setupBilling and returns. Every other result goes to
     * billingHelper.handleActivityResult; the purchase flow was launched with code 1000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tagg", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                setupBilling();
                return;
            }
        }
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("tagg", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = new PrefManager(context);
        rtlHelper = new RtlHelper(Act_PayMarket.this);
        colorSettings = new AppSettings(
                prefs.getString("pref_setting",
                        "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}")
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_pay_market);
        // getExtras() is used without a null check, so the caller must pass ext_sku and ext_in.
        sku = getIntent().getExtras().getString("ext_sku");
        try {
            paymentData = new JSONObject(getIntent().getExtras().getString("ext_in"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        // setupBilling must follow initViews because the inventory callback writes to the views
        // initViews assigns.
        setupBilling();
        // The click handler uses the billingHelper created in setupBilling, and the button stays
        // disabled until an inventory query succeeds.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingHelper.launchPurchaseFlow(Act_PayMarket.this, sku, 1000, purchaseListener, "payload-string");
            }
        });
    }


}
