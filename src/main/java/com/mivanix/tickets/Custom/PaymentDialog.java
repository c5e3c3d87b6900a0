/*
 * Builds a dialog that lists payment methods and reports the one the user picks. The constructor
 * reads the stored settings JSON, keeps each gateway whose flag under "enabled" is boolean true,
 * and turns it into a label/key pair. An enabled in-app-purchase feature flag replaces that list
 * with a single "pay_bazar" entry. onCreate hands the list to PayOptionAdapter, and the pay button
 * reads the adapter's selected value: "pay_bazar" is resolved to a SKU by amount, while any other
 * value goes straight to PaymentListener before the dialog closes.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.PayOptionAdapter;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.KeyValuePair;
import com.mivanix.tickets.model.OrderPayload;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends Dialog {

    /**
     * Gateway keys read from the settings are compared against these two to choose a label; any
     * other key takes its title from the gateway options JSON.
     */
    public static String payPalMethod = "paypal";
    public static String bankTransferMethod = "bank-transfer";
    RecyclerView paymentList;
    LinearLayoutManager layoutManager;
    PayOptionAdapter adapter;
    Button payButton;
    /**
     * The same list instance is passed to PayOptionAdapter in onCreate, so it must be filled by
     * the constructor before the dialog is shown.
     */
    List<KeyValuePair> paymentItems = new ArrayList<>();
    public Activity activity;
    Typeface typeface;
    /**
     * Kept as text and parsed only when a SKU is needed.
     */
    String amount;
    private PaymentListener listener;
    PrefManager prefs;
    AppSettings appSettings;
    Translator languageHelper;
    AdOptions gatewaySettings;

    public PaymentDialog(Activity activity, PaymentListener listener, String amount) {
        super(activity);
        this.activity = activity;
        this.typeface = PrefManager.getTypeface(activity);
        this.listener = listener;
        this.amount = amount;
        this.prefs = new PrefManager(activity);
        // Both settings objects are built from the same stored JSON string; an empty default
        // leaves them with no values to read.
        gatewaySettings = new AdOptions(prefs.getString("pref_setting", ""));
        appSettings = new AppSettings(prefs.getString("pref_setting", ""));
        languageHelper = new Translator(PaymentDialog.this.activity, prefs.getInt("pref_language", 1));
        List<String> paymentKeys = new ArrayList<>();
        JSONObject options = null;
        try {
            // The gateway option is itself a JSON string. If parsing fails at any step, the catch
            // below keeps whatever keys were collected so far, possibly none.
            options = new JSONObject(gatewaySettings.getOption(AdOptions.GATEWAY_OPTIONS_KEY));
            JSONObject activeOptions = options.getJSONObject("enabled");
            Iterator iteratorObj = activeOptions.keys();
            while (iteratorObj.hasNext()) {
                String key = (String) iteratorObj.next();
                // Only plain boolean values count. For example,
                // {"paypal":true,"card":false,"x":{...}} yields just "paypal", because nested
                // objects and false flags are skipped.
                if (!(activeOptions.get(key) instanceof JSONObject)) {
                    if (activeOptions.get(key) instanceof Boolean) {
                        if (activeOptions.getBoolean(key)) {
                            paymentKeys.add(key);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Entries keep the key order returned by the JSON iterator. An unknown key whose title
        // cannot be read gets an empty label but is still listed.
        for (String k : paymentKeys) {
            if (k.equals(bankTransferMethod))
                paymentItems.add(new KeyValuePair(languageHelper.translate("واریز به حساب"), k));
            else if (k.equals(payPalMethod))
                paymentItems.add(new KeyValuePair("paypal", k));
            else
                paymentItems.add(new KeyValuePair(getPaymentTitle(options, k), k));
        }
        // removeAll on the list itself empties it, so an in-app-purchase flag discards every
        // gateway entry.
        if (FeatureChecker.isEnabled("F-bazar-in-app-purchase")) {
            paymentItems.removeAll(paymentItems);
            paymentItems.add(new KeyValuePair("پرداخت درون برنامه بازار", "pay_bazar"));
        }
        // If both flags are on, this second block runs last, so its label wins. Both variants use
        // the value "pay_bazar", so the click handler treats them the same.
        if (FeatureChecker.isEnabled("F-mayket-in-app-purchase")) {
            paymentItems.removeAll(paymentItems);
            paymentItems.add(new KeyValuePair("پرداخت درون برنامه مایکت", "pay_bazar"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_lst_pay);
        // Translation walks the inflated view tree, so it has to come after setContentView.
        languageHelper.translateView(getWindow().getDecorView().getRootView());
        payButton = findViewById(R.id.dlg_pay_btn);
        // Settings hold colours as hex digits without '#', which is prepended here for
        // Color.parseColor.
        payButton.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        payButton.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        paymentList = findViewById(R.id.dlg_pay_lst);
        paymentList.addItemDecoration(new SpacingItemDecoration(4, 4, 2, 2));
        paymentList.setHasFixedSize(true);
        paymentList.setItemViewCacheSize(20);
        paymentList.setDrawingCacheEnabled(true);
        paymentList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        paymentList.setLayoutManager(layoutManager);
        payButton.setTypeface(typeface);
        // The adapter tracks the tapped row and exposes its key as selectedValue, which the pay
        // button reads.
        adapter = new PayOptionAdapter(getContext(), R.layout.cell_adp_pay, paymentItems);
        paymentList.setAdapter(adapter);
        bindClickListener();
        // Outside taps are ignored, so the dialog closes only on a successful pay click or an
        // explicit cancel.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Rounds the amount to a whole number and returns the label of the first payment pack with
     * that value. For example, "149.6" rounds to 150 and matches a pack whose value is " 150 "
     * after trimming. A parse error, or no match, returns "".
     */
    private String findSkuForAmount() {
        List<OrderPayload> orderPayload = appSettings.getPaymentPacks();
        try {
            float f = Float.valueOf(amount);
            int friendlyVal = Math.round(f);
            for (OrderPayload orderPay : orderPayload) {
                int mPayVal = Integer.parseInt(orderPay.getValue().trim());
                if (mPayVal == friendlyVal)
                    return orderPay.getLabel();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Looks the key up in the top-level options object, not under "enabled", and returns "" if
     * that entry or its "title" is absent.
     */
    String getPaymentTitle(JSONObject allItems, String itemKey) {
        String result = "";
        try {
            JSONObject item = allItems.getJSONObject(itemKey);
            result = item.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    void bindClickListener() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feature flag is checked on every click, so no payment proceeds while it is
                // off.
                if (!FeatureChecker.isEnabled("F-payment-gateway")) {
                    Toast.makeText(activity, "Unfortunately, this feature is disabled", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.selectedValue.equals("pay_bazar")) {
                    String sku = findSkuForAmount();
                    // An empty SKU means no pack matched the amount; the method returns early, so
                    // the dialog stays open.
                    if (sku.equals("")) {
                        Toast.makeText(activity, "Not Exist SKU", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                        listener.onSkuSelected(sku);
                } else
                    listener.onPaymentSelected(adapter.selectedValue);
                // Reached only after a listener call; the early returns above keep the dialog
                // visible.
                dismiss();
            }
        });
    }

    /**
     * Exactly one of these is called per successful click: onSkuSelected for "pay_bazar",
     * onPaymentSelected for any other key.
     */
    public interface PaymentListener {
        void onPaymentSelected(String code);

        void onSkuSelected(String sku);
    }
}
