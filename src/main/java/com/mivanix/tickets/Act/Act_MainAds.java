/*
 * Shows one of the user's own ticket posts and the actions available on it: delete, edit, relist,
 * pay for a pending order, toggle the sold flag and preview. onCreate reads direction, settings
 * and language from PrefManager, inflates the layout, parses the post from the intent extra and
 * then calls initViews, bindData, setListeners and applyColors in that order, since each later
 * step uses the views and fields the earlier ones set. The parsed post, the settings objects and
 * the translator are shared by all the click handlers. Edit, relist and payment run as child
 * activities, and onActivityResult closes this screen when they report back.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.ConfirmDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.OrderPayload;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.UrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_MainAds extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the post as a JSON string; onCreate reads it
     * with JsonParser.parsePost.
     */
    public static String EXTRA_JSON_TICKETS = "ext_json_tickets";
    Context context;
    PrefManager prefManager;
    RtlHelper layoutDirection;
    AppSettings appSettings;
    AdOptions adsConfig;
    Translator multiLanguage;
    Post ticketData;
    Typeface textTypeface, iconTypeface;
    CustomerInfo loginInfo;
    ImageView adsImage;
    TextView barTitleText, barBackText, barBackIcon, adsTitleText, dateText, dateExpireText, previewText, statusAdsText, statusAdsDescText, updateText, editText, deleteText, statusBuyText, payText;
    TextView updateIcon, editIcon, deleteIcon, statusBuyIcon, payIcon;
    LinearLayout updateLayout, editLayout, deleteLayout, statusBuyLayout, payLayout, backLayout;

    /**
     * Any value other than 1, including 0 or an unexpected number, shows the close glyph, so only
     * exactly 1 counts as sold.
     */
    private void setStatusIcon(int sold) {
        if (sold == 1) {
            statusBuyIcon.setText(getResources().getString(R.string.font_awesome_ok));
        } else {
            statusBuyIcon.setText(getResources().getString(R.string.font_awesome_close));
        }
    }

    /**
     * Looks up every view and assigns the text typeface to labels and the icon-font typeface to
     * glyph views, so icon TextViews render icon characters. It must run after setContentView and
     * after ticketData is parsed, because it ends by setting the sold glyph from the post.
     */
    private void initViews() {
        textTypeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        barTitleText = findViewById(R.id.bar_txt_mainads);
        barBackText = findViewById(R.id.bar_txt_back);
        barBackIcon = findViewById(R.id.bar_img_back);
        barTitleText.setTypeface(textTypeface);
        barBackText.setTypeface(textTypeface);
        barBackIcon.setTypeface(iconTypeface);
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The back glyph follows the stored direction, which defaults to RTL when no preference
        // exists, so a missing preference gives the RTL arrow.
        if (prefManager.getString("pref_direction", RtlHelper.DIRECTION_RTL).equals(RtlHelper.DIRECTION_RTL)) {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = findViewById(R.id.bar_rl_back);

        adsImage = findViewById(R.id.img_ads);
        adsTitleText = findViewById(R.id.txt_ads);
        dateText = findViewById(R.id.txt_date);
        dateExpireText = findViewById(R.id.txt_date_expire);
        previewText = findViewById(R.id.txt_preview);
        statusAdsText = findViewById(R.id.txt_status_ads);
        statusAdsDescText = findViewById(R.id.txt_status_ads_des);
        updateText = findViewById(R.id.txt_update);
        editText = findViewById(R.id.txt_edit);
        deleteText = findViewById(R.id.txt_del);
        statusBuyText = findViewById(R.id.txt_status_buy);
        payText = findViewById(R.id.txt_pay);
        updateIcon = findViewById(R.id.ico_update);
        editIcon = findViewById(R.id.ico_edit);
        deleteIcon = findViewById(R.id.ico_del);
        statusBuyIcon = findViewById(R.id.ico_status_buy);
        payIcon = findViewById(R.id.ico_pay);

        adsTitleText.setTypeface(textTypeface);
        dateText.setTypeface(textTypeface);
        dateExpireText.setTypeface(textTypeface);
        previewText.setTypeface(textTypeface);
        statusAdsText.setTypeface(textTypeface);
        statusAdsDescText.setTypeface(textTypeface);
        updateText.setTypeface(textTypeface);
        editText.setTypeface(textTypeface);
        deleteText.setTypeface(textTypeface);
        statusBuyText.setTypeface(textTypeface);
        payText.setTypeface(textTypeface);

        updateIcon.setTypeface(iconTypeface);
        editIcon.setTypeface(iconTypeface);
        deleteIcon.setTypeface(iconTypeface);
        statusBuyIcon.setTypeface(iconTypeface);
        payIcon.setTypeface(iconTypeface);

        updateLayout = findViewById(R.id.ln_update);
        editLayout = findViewById(R.id.ln_edit);
        statusBuyLayout = findViewById(R.id.ln_status_buy);
        deleteLayout = findViewById(R.id.ln_del);
        payLayout = findViewById(R.id.ln_pay);

        // Sets the initial sold glyph; the statusBuy click handler later updates it through the
        // same method after a toggle succeeds.
        setStatusIcon(ticketData.getSold());

    }

    /**
     * Fills the views from ticketData and decides which action rows are visible. Visibility is
     * decided in steps, and later steps can only hide rows that earlier ones showed.
     */
    private void bindData() {
        adsTitleText.setText(ticketData.getTitle());
        dateText.setText(Post.formatDateString(ticketData.getDate(), context));

        String status = Post.getStatusText(ticketData, context);
        statusAdsText.setText(status);

        ticketData.getImages();
        String featuredSrc = ticketData.getFeaturedSrc();
        try {
            // Image loading has two fallbacks: a load error reported through the callback, or an
            // exception thrown while setting up the request, both retry with the default post
            // image from the settings. If that second attempt also throws, the image view is
            // removed from the layout.
            Picasso.with(context).load(featuredSrc).into(adsImage, new Callback() {
                @Override
                public void onError() {
                    // fall back to the default image when the featured one fails
                    try {
                        Picasso.with(context).load(appSettings.getDefaultImagePost()).into(adsImage);
                    } catch (Exception e1) {
                        adsImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (Exception e) {
            try {
                Picasso.with(context).load(appSettings.getDefaultImagePost()).into(adsImage);
            } catch (Exception e1) {
                adsImage.setVisibility(View.GONE);
            }
        }

        // The expiry text is the translated label and the formatted expiry date on two lines,
        // separated by a newline.
        String dat = Post.formatDate(ticketData.getExpireTime());
        String exp_date = String.format("%s\n%s", multiLanguage.translate(getResources().getString(R.string.date_expire_ads)), dat);

        dateExpireText.setText(exp_date);

        // A pending post that already has an order shows the pay row instead of the relist row.
        // Any other status, or a pending post with no order, shows the relist row.
        if (ticketData.getStatus().equals(Post.STATUS_PENDING) && ticketData.getOrder() != null) {
            payLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
        } else {
            payLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
        }

        // Even when the relist row was made visible above, it is hidden unless at least one of the
        // two checks passes. For example, a published post with a cpbump setting of "0" fails
        // isPayAllowed, and with relisting disabled it also fails isOrderAllowed, so the row is
        // hidden.
        if (!isPayAllowed() && !isOrderAllowed()) {
            updateLayout.setVisibility(View.GONE);
        }

        // The edit row depends only on the ad options parsed from the stored settings, not on the
        // post's status.
        if (adsConfig.isAdEditEnabled()) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Wires every action row. The delete and sold-toggle rows call the server directly through
     * UrlFetcher. The edit, relist and payment rows start child activities with request codes 2 to
     * 5, which onActivityResult handles.
     */
    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request only starts after the user confirms, so a cancel in the confirm
                // dialog sends nothing to the server.
                Dialog dialog = new ConfirmDialog(Act_MainAds.this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The third argument is true here and in the sold toggle. The callback
                        // variants that receive a LoadingDialog are the ones that do work, and
                        // each one dismisses that dialog before doing anything else.
                        UrlFetcher fetcher = new UrlFetcher(context, ApiRequests.deleteTicketUrl(String.valueOf(ticketData.getPostId())), true);
                        fetcher.listener = new UrlFetcher.ResultCallback() {
                            @Override
                            public void onSuccess(String result, int requestId, LoadingDialog loadingDialog) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    // A reply whose "error" field equals 1 is treated as a
                                    // successful delete: it shows the success toast and closes the
                                    // screen. Any other value, or a body that is not JSON, shows
                                    // the server-error toast and keeps the screen open.
                                    if (jobj.getInt("error") == 1) {
                                        Toast.makeText(context, multiLanguage.translate(context.getResources().getString(R.string.sucs_del_tickets)), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(context, multiLanguage.translate(context.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, multiLanguage.translate(context.getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onSuccess(String result, int requestId) {

                            }

                            @Override
                            public void onError(Exception error, int requestId, LoadingDialog loadingDialog) {
                                loadingDialog.dismiss();
                                // A network failure shows two translated messages joined by a
                                // newline in one toast.
                                Toast.makeText(context, multiLanguage.translate(context.getResources().getString(R.string.internet_error)) + "\n" + multiLanguage.translate(context.getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception error, int requestId) {

                            }
                        };
                        fetcher.start();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, getResources().getString(R.string.alert_del_title), getResources().getString(R.string.alert_del_alert), getResources().getString(R.string.alert_del_ok), getResources().getString(R.string.alert_del_cancle));
                dialog.show();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2. If the edit screen returns RESULT_OK, this screen closes, so
                // stale post data is not shown.
                startActivityForResult(new Intent(context, Act_Edit_Tikets.class)
                        .putExtra(Act_Edit_Tikets.EXTRA_JSON_TICKETS_KEY, ticketData.getJson())
                        .putExtra("ext_cateid", String.valueOf(ticketData.getCatId())), 2);
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 opens the relist or order screen with the same post JSON. A
                // RESULT_OK from it also closes this screen.
                startActivityForResult(new Intent(Act_MainAds.this, Act_OrderAds.class)
                        .putExtra(Act_OrderAds.extraJsonKey, ticketData.getJson()), 3);


            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable when bindData made the pay row visible, which requires a non-null
                // order. That is why ticketData.getOrder() is read without a null check here and
                // in both payment paths.
                Dialog dialog = new PaymentDialog(Act_MainAds.this, new PaymentDialog.PaymentListener() {
                    @Override
                    public void onPaymentSelected(String paymentType) {

                        // A web payment uses request code 5. The URL carries the order id, the
                        // chosen payment type and the logged-in customer, and any result from it,
                        // including a cancel, closes this screen.
                        startActivityForResult(new Intent(context, Act_Webview.class)
                                .putExtra(Act_Webview.EXTRA_URL, ApiRequests.paymentUrl(ApiRequests.paymentQuery(String.valueOf(ticketData.getOrder().orderId), paymentType, loginInfo.getCustomer()))), 5);

                    }

                    @Override
                    public void onSkuSelected(String selectedSKU) {
                        // A store purchase uses request code 4 and passes an order JSON built from
                        // the order, customer and post ids, with the remaining four fields as
                        // empty strings, plus the chosen SKU.
                        startActivityForResult(new Intent(Act_MainAds.this, Act_PayMarket.class)
                                .putExtra("ext_in", OrderPayload.buildOrderJson(ticketData.getOrder().orderId, loginInfo.getCustomerId(), ticketData.getPostId(), "", "", "", ""))
                                .putExtra("ext_sku", selectedSKU), 4);
                    }
                }, ticketData.getOrder().total);
                // Dismissing the payment dialog by cancelling shows a translated "payment
                // cancelled" toast; nothing else changes.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(Act_MainAds.this, multiLanguage.translate(getResources().getString(R.string.alert_tickets_str_cancle_pay)), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();
            }
        });


        statusBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to toggle the sold flag for this post. The local value is only
                // changed after the reply confirms it.
                UrlFetcher fetcher = new UrlFetcher(Act_MainAds.this, ApiRequests.toggleSoldUrl(ticketData.getPostId())
                        , true);
                fetcher.listener = new UrlFetcher.ResultCallback() {
                    @Override
                    public void onSuccess(String result, int requestId, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject jobj = new JSONObject(result);
                            // On a reply with "error" equal to 1, the local flag flips: 1 becomes
                            // 0, and any other value becomes 1. For example, a post with sold 0
                            // becomes 1 and the glyph switches to ok. Nothing is re-fetched, so
                            // the icon reflects only this local flip.
                            if (jobj.getInt("error") == 1) {
                                if (ticketData.getSold() == 1) {
                                    ticketData.sold = 0;
                                } else {
                                    ticketData.sold = 1;
                                }
                                setStatusIcon(ticketData.getSold());
                            } else {
                                Toast.makeText(context, multiLanguage.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, multiLanguage.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onSuccess(String result, int requestId) {

                    }

                    @Override
                    public void onError(Exception error, int requestId, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                        Toast.makeText(context, multiLanguage.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception error, int requestId) {

                    }
                };
                fetcher.start();
            }
        });

        // Preview opens the public ticket view with the same JSON under the literal key
        // "ext_json_tickets", which matches this class's own extra key.
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_ShowTickets.class)
                        .putExtra("ext_json_tickets", ticketData.getJson()));
            }
        });


    }

    /**
     * Colors come from stored settings as hex strings without a leading "#", which is prepended
     * before Color.parseColor. A value that parseColor cannot read throws an
     * IllegalArgumentException here.
     */
    private void applyColors() {

        RelativeLayout mainLayout = findViewById(R.id.main_drawer_layout);
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));

        RelativeLayout actbarLayout = findViewById(R.id.bar);
        actbarLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        //bar
        barBackText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barTitleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barBackIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        previewText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        previewText.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        updateText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        updateIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));

        editText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        editIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));

        deleteText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        deleteIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));

        // expired ads are shown in red
        if (prefManager.getLong("pref_time_server", PrefManager.DEFAULT_TIME) <= ticketData.getExpireTime()) {
            statusAdsText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        } else {
            statusAdsText.setTextColor(Color.RED);
            dateExpireText.setTextColor(Color.RED);
        }
        statusBuyText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        statusBuyIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));

        payText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));
        payIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.BTN_MANAGE_AD_KEY)));

    }

    /**
     * Relisting is offered only when all four conditions hold: relisting is enabled, the pricing
     * option string parses as true under Boolean.valueOf (case-insensitive "true", otherwise
     * false), the status is publish or draft, and the stored server time is strictly after the
     * expiry. For example, server time 1000 with expiry 900 on a published post returns true,
     * while expiry 1000 returns false.
     */
    public Boolean isOrderAllowed() {
        if (adsConfig.isRelistAllowed() && Boolean.valueOf(adsConfig.getOption(AdOptions.PRICING_ENABLED_KEY)) && (ticketData.getStatus().equals(Post.STATUS_PUBLISH) || ticketData.getStatus().equals(Post.STATUS_DRAFT))) {
            if (prefManager.getLong("pref_time_server", PrefManager.DEFAULT_TIME) > ticketData.getExpireTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paying for a bump is allowed only for published posts, and never when the cpbump setting is
     * exactly the string "0". Any other value, including an empty string, lets a published post
     * through.
     */
    public Boolean isPayAllowed() {
        if (appSettings.getBumpOptions().cpbump.equals("0")) {
            return false;
        } else {
            if (ticketData.getStatus().equals(Post.STATUS_PUBLISH)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Codes 2, 3 and 4 close this screen only on RESULT_OK, while code 5, the web payment, closes
     * it on any result. A cancelled edit or store purchase therefore returns to this screen
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2 || requestCode == 3 || requestCode == 4) && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == 5) {
            finish();
        }
    }

    /**
     * Steps run in a fixed order: preferences and direction first, settings and translator next,
     * because the window colors read them, then the layout, then the parsed data, and finally the
     * view setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefManager = new PrefManager(context);

        //load layout direction
        layoutDirection = new RtlHelper(context);
        // The direction helper gets the stored value before any layout is inflated.
        layoutDirection.setDirection(prefManager.getString("pref_direction", RtlHelper.DIRECTION_RTL));
        // Fallback settings JSON, used only when no "pref_setting" value is stored. It supplies
        // the color keys that the status bar and applyColors need.
        String appSettingsDefVal = "{\"app_setting\":{\n"
                + "\"sticky_price\":\"100\",\n"
                + "\"str_tools_content\":\"\",\n"
                + "\"str_about_content\":\"\",\n"
                + "\"str_imgsplash\":\"\",\n"
                + "\"str_delay_splash\":\"\",\n"
                + "\"clr_main_bg\":\"ffffff\",\n"
                + "\"clr_act_bg\":\"ce3b3c\",\n"
                + "\"clr_act_text\":\"ffffff\",\n"
                + "\"clr_tab_bg\":\"f7f7f7\",\n"
                + "\"clr_tab_text\":\"5d5c5b\",\n"
                + "\"clr_pbtn_bg\":\"eaeaea\",\n"
                + "\"clr_pbtn_text\":\"000000\",\n"
                + "\"clr_vip_text\":\"ce3b3c\",\n"
                + "\"clr_sold_text\":\"ce3b3c\",\n"
                + "\"str_tell_fields\":\"\"\n}}";
        // Both AppSettings and AdOptions are built from the same stored settings string; each
        // reads its own part of it.
        appSettings = new AppSettings(prefManager.getString("pref_setting", appSettingsDefVal));
        adsConfig = new AdOptions(prefManager.getString("pref_setting", appSettingsDefVal));
        // Language index 1 is used when no language preference is stored.
        multiLanguage = new Translator(this, prefManager.getInt("pref_language", 1));

        // Status bar coloring needs API 21 or higher. On older devices this step is skipped and
        // only the in-layout bar is colored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // The direction is read again after setDirection so that the window's root view mirrors
        // too; it defaults to RTL when nothing is stored.
        if (prefManager.getString("pref_direction", RtlHelper.DIRECTION_RTL).equals(RtlHelper.DIRECTION_RTL)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The layout must be set before translateView and initViews, because both work on views
        // that exist only after inflation.
        setContentView(R.layout.act_mainads);
        // Translation runs over the whole inflated tree once, before data is bound. Texts set
        // later in bindData are translated separately where needed.
        multiLanguage.translateView(getWindow().getDecorView().getRootView());
        try {
            // The extra must hold valid post JSON. A JSONException is only printed and ticketData
            // stays unset, yet initViews and bindData read it straight after.
            ticketData = JsonParser.parsePost(getIntent().getExtras().getString(EXTRA_JSON_TICKETS));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The stored login info defaults to an empty string, which is not valid JSON. In that
            // case the exception is printed and loginInfo stays unset; only the payment paths read
            // it.
            loginInfo = new CustomerInfo(new JSONObject(prefManager.getString("pref_info_login", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // These four calls depend on each other in this order: initViews assigns every view field,
        // bindData sets visibility, setListeners attaches handlers to the rows found, and
        // applyColors recolors labels and may turn the expiry texts red.
        initViews();
        bindData();
        setListeners();
        applyColors();
    }
}
