/*
 * Shows the paid options for one ad and walks the user from choosing an option to a payment
 * screen. The options are bumping (the ladder row), extension or republication, and a special
 * option that only shows a fixed message. onCreate reads the stored settings, the ad passed in the
 * intent and the stored login, then binds views, listeners and theme in that order. onResume logs
 * in again with the saved credentials, so the stored login and the bump counter stay current. Each
 * purchase is a chain: PostFetcher check or order request, then PaymentDialog, then either a web
 * payment page or Act_PayMarket, whose RESULT_OK under request code 100 closes this screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.fragment.ExpireAdsDialog;
import com.mivanix.tickets.fragment.LadderDialog;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.BumpPackage;
import com.mivanix.tickets.model.OrderPayload;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the ad JSON in the intent under extraJsonKey and a login JSON in the pref_info_login
 * preference. Both are read once in onCreate and then used by the theme and by every order
 * request.
 */
public class Act_OrderAds extends AppCompatActivity {
    /**
     * Full-screen loader. initViews shows and starts it, and the login callbacks stop and hide it
     * when a response body arrives.
     */
    RelativeLayout loaderLayout;
    ProgressView loaderView;

    TextView titleText;
    TextView backText;
    TextView backIcon;

    ConstraintLayout summaryLayout;
    ConstraintLayout headerLayout;
    ConstraintLayout ladderLayout;
    TextView ladderSubject;
    TextView ladderBuyButton;
    TextView ladderDonateButton;
    TextView ladderCount;
    TextView ladderDesc;
    TextView ladderIcon;

    ConstraintLayout extLayout;
    ConstraintLayout extraLayout;
    TextView extBuyButton;
    TextView extIcon;
    TextView extPrice;
    TextView extSubject;
    TextView extDesc;

    ConstraintLayout specialLayout;
    TextView specialBuyButton;
    TextView specialIcon;
    TextView specialPrice;
    TextView specialSubject;
    TextView specialDesc;

    /**
     * Loaded once in initViews. textFont comes from PrefManager; the two icon fonts come from
     * asset files and draw glyph text in the icon views.
     */
    Typeface textFont;
    Typeface iconFont;
    Typeface fullIconFont;

    LinearLayout backLayout;

    /**
     * Set to this activity in onCreate. The anonymous callbacks use it for toasts, requests and
     * intents.
     */
    Context context;
    PrefManager prefs;

    /**
     * settings and appSettings wrap the same stored pref_setting JSON. settings supplies colors
     * and bump options, and appSettings supplies pricing, currency and relist options.
     */
    AppSettings settings;
    AdOptions appSettings;

    /**
     * Intent extra key under which callers put the ad JSON that onCreate parses into session.
     */
    static public String extraJsonKey = "ext_json_tickets";

    Translator translator;
    RtlHelper layoutDirection;

    /**
     * The ad being ordered for. Its status and expire time drive applyTheme, and its post id goes
     * into the bump requests and the free republication request.
     */
    Post session;

    /**
     * Parsed once from pref_info_login in onCreate. loginUser later rewrites that preference but
     * never reassigns this field, so requests use the customer read at creation.
     */
    CustomerInfo loginInfo;

    /**
     * Bump credits left for the customer, read by showLadderState. It keeps its previous value, 0
     * at first, when that read fails.
     */
    int bumpCount = 0;
    /**
     * Original text of the counter view, with '#' marking where the count goes. It is captured
     * before showLadderState overwrites the view.
     */
    String ladderTemplate;

    /**
     * Looks up every view and applies the fonts. It must run after setContentView, and before
     * bindListeners and applyTheme, which use these fields. It also shows and starts the loader
     * that a later login response stops.
     */
    private void initViews() {
        textFont = PrefManager.getTypeface(context);
        iconFont = Typeface.createFromAsset(getAssets(),
                "font/fontawesome-webfont.ttf");
        fullIconFont = Typeface.createFromAsset(getAssets(),
                "font/fontawesome_full.ttf");
        loaderLayout = (RelativeLayout) findViewById(R.id.rl_loder);
        loaderLayout.setVisibility(View.VISIBLE);
        loaderView = (ProgressView) findViewById(R.id.pview_loder);
        loaderView.start();
        titleText = (TextView) findViewById(R.id.bar_txt_orderasd);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        titleText.setTypeface(textFont);
        backText.setTypeface(textFont);
        backIcon.setTypeface(iconFont);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The back glyph follows layout direction. Right-to-left layouts keep the first glyph, and
        // other layouts get the left-to-right glyph.
        if (layoutDirection.isRtl())
            backIcon.setText(getResources().getString(
                    R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(
                    R.string.font_awesome_back_ltr));
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        headerLayout = (ConstraintLayout) findViewById(R.id.cl_1);

        // Ladder row: icon, title, counter, description and the buy and donate buttons, whose
        // visibility showLadderState switches.
        ladderLayout = (ConstraintLayout) findViewById(R.id.cl_ladder);
        ladderIcon = (TextView) findViewById(R.id.ico_laddre);
        ladderIcon.setTypeface(fullIconFont);
        ladderSubject = (TextView) findViewById(R.id.txt_ladder_subject);
        ladderCount = (TextView) findViewById(R.id.txt_ladder_numladder);
        // Read here, while the view still holds its layout text, because showLadderState replaces
        // that text with the count.
        ladderTemplate = ladderCount.getText().toString();
        ladderBuyButton = (TextView) findViewById(R.id.txt_ladder_btnbuy);
        ladderDonateButton = (TextView) findViewById(R.id.txt_ladder_btndon);
        ladderDesc = (TextView) findViewById(R.id.txt_ladder_des);
        ladderSubject.setTypeface(textFont);
        ladderCount.setTypeface(textFont);
        ladderBuyButton.setTypeface(textFont);
        ladderDesc.setTypeface(textFont);
        ladderDonateButton.setTypeface(textFont);

        // Extension section views. applyTheme decides visibility and enabled state, and the buy
        // button is handled by PayClickListener.
        extraLayout = (ConstraintLayout) findViewById(R.id.cl_3);
        extLayout = (ConstraintLayout) findViewById(R.id.cl_exension);
        extIcon = (TextView) findViewById(R.id.ico_extension);
        extIcon.setTypeface(iconFont);
        extSubject = (TextView) findViewById(R.id.txt_ext_subject);
        extPrice = (TextView) findViewById(R.id.txt_ext_price);
        extBuyButton = (TextView) findViewById(R.id.txt_ext_btnbuy);
        extDesc = (TextView) findViewById(R.id.txt_ext_des);
        extSubject.setTypeface(textFont);
        extPrice.setTypeface(textFont);
        extBuyButton.setTypeface(textFont);
        extDesc.setTypeface(textFont);

        // Special-option views. The price text and visibility are set in applyTheme from the
        // pricing options.
        specialLayout = (ConstraintLayout) findViewById(R.id.cl_spical);
        summaryLayout = (ConstraintLayout) findViewById(R.id.cl_2);
        specialIcon = (TextView) findViewById(R.id.ico_spical);
        specialIcon.setTypeface(iconFont);
        specialSubject = (TextView) findViewById(R.id.txt_spical_subject);
        specialPrice = (TextView) findViewById(R.id.txt_spical_price);
        specialBuyButton = (TextView) findViewById(R.id.txt_spical_btnbuy);
        specialDesc = (TextView) findViewById(R.id.txt_spical_des);
        specialSubject.setTypeface(textFont);
        specialPrice.setTypeface(textFont);
        specialBuyButton.setTypeface(textFont);
        specialDesc.setTypeface(textFont);
    }

    /**
     * Reads the bump count from the stored login and switches the ladder row. With no credits only
     * the buy button shows; with credits the counter and the donate button show instead. Called
     * after each successful login so the row follows the server's latest count.
     */
    private void showLadderState() {
        try {
            // new JSONObject throws on the empty default string, and getInt throws when meta has
            // no 'bump'. Both cases land in the catch and leave bumpCount unchanged.
            bumpCount = (new CustomerInfo(
                    (new JSONObject(prefs.getString("pref_info_login", "")))))
                    .getMeta().getInt("bump");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A count of 0 hides the counter, so the 'none available' text set on it first is not
        // visible while the row is in this state.
        if (bumpCount == 0) {

            ladderCount.setText(getResources().getString(
                    R.string.no_ladder_available));
            ladderCount.setVisibility(View.GONE);
            ladderDonateButton.setVisibility(View.GONE);
            ladderBuyButton.setVisibility(View.VISIBLE);
        } else {
            // replace swaps every '#' in the template. For example, a template of '# left' with
            // bumpCount 3 shows '3 left'.
            ladderCount
                    .setText(ladderTemplate
                            .replace("#", String.valueOf(bumpCount)));
            ladderCount.setVisibility(View.VISIBLE);
            ladderDonateButton.setVisibility(View.VISIBLE);
            ladderBuyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in again with the username and password saved in preferences. The endpoint is chosen by
     * a feature flag. On success it rewrites pref_info_login and refreshes the ladder row; on
     * failure it shows a toast and keeps the stored login.
     */
    private void loginUser() {
        final String username = prefs.getString(
                "pref_userlogin", "");
        final String password = prefs.getString(
                "pref_passlogin", "");
        // With F-register on, the URL and parameters come from the register module's ApiRequests.
        // Otherwise they come from the default ApiRequests. The two branches read different
        // response shapes.
        if(FeatureChecker.isEnabled("F-register")){
            PostFetcher fetcher = new PostFetcher(
                    this,
                    com.mivanix.tickets.Module_Register.request.ApiRequests
                            .getLoginFormUrl(),
                    com.mivanix.tickets.Module_Register.request.ApiRequests
                            .buildLoginParams(username, password),
                    false);
            // This fetcher is built with false as its last argument, and its parsing sits in the
            // two-argument onSuccess. The LoadingDialog overloads only dismiss the dialog they
            // receive, and the error overload also shows a toast.
            fetcher.listener = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                    Toast.makeText(
                            Act_OrderAds.this,
                            getResources().getString(
                                    R.string.ErrorConnection), Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onSuccess(String body, int statusCode) {
                    try {
                        // The loader is hidden as soon as any body arrives, before parsing, so an
                        // error reply also uncovers the screen.
                        loaderView.stop();
                        loaderLayout.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(body);
                        // In this shape error 1 means success. -2 and -3 pick the two specific
                        // login failure messages, and any other value shows the generic server
                        // error.
                        if (jsonObject.getInt("error") == 1) {
                            JSONObject customer = jsonObject.getJSONObject(
                                    "customer");
                            // The customer object gets the credentials and is put back. Then id,
                            // username and email are copied to the top level. getString throws if
                            // id or email is missing, which reaches the catch before prefs are
                            // written.
                            customer.put(
                                    "username", username);
                            customer.put("pass", password);
                            jsonObject.remove("customer");
                            jsonObject.put("customer", customer);
                            jsonObject.put("id", customer.getString(
                                    "id"));
                            jsonObject.put("username",
                                    customer.getString("username"));
                            jsonObject.put("email",
                                    customer.getString("email"));
                            prefs.putString("pref_info_login",
                                    jsonObject.toString());
                            // Runs only after the new login is stored, because showLadderState
                            // reads pref_info_login.
                            showLadderState();
                        } else if (jsonObject.getInt("error") == -2) {
                            Toast.makeText(
                                    Act_OrderAds.this,
                                    getResources()
                                            .getString(
                                                    R.string.alarm_async_LoginCustomer_ivalid_user),
                                    Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getInt("error") == -3) {
                            Toast.makeText(
                                    Act_OrderAds.this,
                                    getResources()
                                            .getString(
                                                    R.string.alarm_async_LoginCustomer_invalid_pass),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    Act_OrderAds.this,
                                    getResources().getString(
                                            R.string.server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any parse or missing-key failure shows the server error and leaves the
                        // stored login as it was.
                        Toast.makeText(
                                Act_OrderAds.this,
                                getResources().getString(R.string.server_error)
                                , Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e, int error) {
                    // Connection failure without a dialog. Unlike the dialog overload above, this
                    // branch passes the message through the translator.
                    Toast.makeText(
                            Act_OrderAds.this,
                            translator
                                    .translate(getResources()
                                            .getString(
                                                    R.string.ErrorConnection)), Toast.LENGTH_SHORT)
                            .show();
                }
            };
            fetcher.start();
        }else {
            // Default login. The reply's 'user' object becomes the stored login, wrapped as both
            // customer and meta.
            PostFetcher fetcher = new PostFetcher(context,
                    ApiRequests.loginUrl(),
                    ApiRequests.loginParams(username, password),
                    false);
            fetcher.listener = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String body, int statusCode) {
                    try {
                        loaderView.stop();
                        loaderLayout.setVisibility(View.GONE);
                        // The reply is read into jo, and body_jo is a fresh object built to be
                        // stored.
                        JSONObject jo = new JSONObject(body);// payload
                        JSONObject body_jo = new JSONObject();
                        // In this shape error 1 is success and error 0 is the server's rejection.
                        // Other values show the internet and server errors joined by a newline.
                        if (jo.getInt("error") == 1) {
                            JSONObject user = jo.getJSONObject("user");
                            // The password goes under the key ApiRequests.loginPassKey and the
                            // username under user_login, inside the same user object that is
                            // stored.
                            user.put(ApiRequests.loginPassKey, password);
                            user.put("user_login", username);
                            body_jo.put("customer", user);
                            // meta is the same user object, so showLadderState reads 'bump'
                            // straight from the user fields. For example, a user with bump 2 makes
                            // the counter show 2.
                            body_jo.put("meta", user);
                            prefs.putString("pref_info_login", body_jo.toString());

                            showLadderState();

                        } else if (jo.getInt("error") == 0) {
                            Toast.makeText(
                                    Act_OrderAds.this,
                                    translator.translate(getResources()
                                            .getString(
                                                    R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(
                                    Act_OrderAds.this,
                                    translator.translate(getResources().getString(
                                            R.string.internet_error))
                                            + "\n"
                                            + translator.translate(getResources()
                                            .getString(R.string.ErrorServer)), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing 'error' or 'user' key shows the combined
                        // internet and server message and leaves prefs untouched.
                        Toast.makeText(
                                Act_OrderAds.this,
                                translator.translate(getResources().getString(
                                        R.string.internet_error))
                                        + "\n"
                                        + translator.translate(getResources()
                                        .getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                    // Errors delivered with a dialog dismiss it first, then show the internet and
                    // connection errors on two lines.
                    Toast.makeText(context,
                            translator.translate(getResources().getString(
                                    R.string.internet_error))
                                    + "\n"
                                    + translator.translate(getResources()
                                    .getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }

                @Override
                public void onError(Exception e, int error) {
                    // Same message as the dialog overload, without a dialog to dismiss.
                    Toast.makeText(
                            context,
                            translator.translate(getResources().getString(
                                    R.string.internet_error))
                                    + "\n"
                                    + translator
                                    .translate(getResources()
                                            .getString(
                                                    R.string.ErrorConnection)), Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
            };
            fetcher.start();
        }
    }

    /**
     * Wires the click handlers. It runs after initViews, because every view field it touches must
     * already be found.
     */
    private void bindListeners(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both ladder buttons share payClickListener. That field is built when the activity object
        // is constructed, so it is already non-null here.
        ladderBuyButton.setOnClickListener(payClickListener);
        ladderDonateButton.setOnClickListener(payClickListener);
        specialBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The special option only shows a fixed text toast and sends no request.
                Toast.makeText(Act_OrderAds.this.context, "ویژه آگهی", Toast.LENGTH_SHORT).show();
            }
        });
        // The extension button gets its own listener object bound to this activity, which its
        // nested handlers reach through owner.
        extBuyButton.setOnClickListener(new PayClickListener(this));
    }

    /**
     * Colors views from stored hex settings, then shows, hides or disables sections from the ad
     * status and the pricing options. It needs session, settings, appSettings and the views set
     * first.
     */
    private void applyTheme() {
        // Stored colors are hex without '#', so one is prepended. Color.parseColor throws
        // IllegalArgumentException for text that is not a valid color.
        loaderLayout.setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.MAIN_BG_KEY)));

        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        // Toolbar texts and the back icon share the action-bar text color, drawn on the action-bar
        // background.
        backText.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleText.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        //ladder prefrence
        ladderBuyButton.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        ladderBuyButton.setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        ladderIcon.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        ladderDonateButton.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        ladderDonateButton.setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));

        //ext prefrence
        extBuyButton.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        extBuyButton.setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        extIcon.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));


        //special prefrence
        specialBuyButton.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        specialBuyButton.setBackgroundColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        specialIcon.setTextColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));

        // Any status other than published makes the ladder row visible with both buttons disabled.
        // No other line here re-enables them.
        if(!session.getStatus().equals(Post.STATUS_PUBLISH)){
            ladderLayout.setVisibility(View.VISIBLE);
            ladderBuyButton.setEnabled(false);
            ladderDonateButton.setEnabled(false);
        }

        if((session.getStatus().equals(Post.STATUS_PUBLISH) ||
                session.getStatus().equals(Post.STATUS_DRAFT)) &&
                prefs.getLong("pref_time_server", PrefManager.DEFAULT_TIME) > session.getExpireTime()) {
            extLayout.setVisibility(View.GONE);
            extBuyButton.setEnabled(true);
        } else{
            extLayout.setVisibility(View.VISIBLE);
            extBuyButton.setEnabled(false);
        }
        // Stays 0 when the option is missing or not an integer, because the parse exception is
        // swallowed.
        int twoMonthPrice=0;
        try {
            twoMonthPrice = Integer.parseInt(appSettings.getOption(AdOptions.SPECIAL_PRICE_KEY));
        }catch (Exception e){
            // intentional pass
        }

        // The price text is the formatted price, a space, then the currency option. For example, a
        // stored price of 5000 passes '5000' to formatPrice and appends the currency.
        specialPrice.setText(String.format("%s %s",Post.formatPrice(String.valueOf(twoMonthPrice)),appSettings.getOption(AdOptions.CURRENCY_KEY)));
        if(twoMonthPrice>0 && Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY))) {
            specialLayout.setVisibility(View.GONE);
            specialBuyButton.setEnabled(true);
        }else {
            specialLayout.setVisibility(View.VISIBLE);
            specialBuyButton.setEnabled(false);
        }
        // The relist section needs relisting allowed and pricing on. Boolean.valueOf is true only
        // for 'true' in any letter case, and null or other text gives false.
        if(appSettings.isRelistAllowed() && Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY)))
            extraLayout.setVisibility(View.VISIBLE);
        else
            extraLayout.setVisibility(View.GONE);
        // A showBumpInLoop value of exactly '0' hides the header section. Any other value leaves
        // its layout visibility as it is.
        if(settings.getBumpOptions().showBumpInLoop.equals("0"))
            headerLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the extension button. With pricing on, the user picks an option in ExpireAdsDialog
     * and it is then ordered; with pricing off, the server is asked to republish directly. Each
     * nested handler keeps a link to its creator, and the chain ends at owner, the activity.
     */
    class PayClickListener implements View.OnClickListener{
        final Act_OrderAds owner;
        PayClickListener(Act_OrderAds owner){
            this.owner=owner;
        }
        @Override
        public void onClick(View v) {

            // The pricing flag is read on each click, so it follows the appSettings loaded in
            // onCreate.
            if(Boolean.valueOf(owner.appSettings.getOption(AdOptions.PRICING_ENABLED_KEY))) {
                ExpireAdsDialog publicationDialog = new ExpireAdsDialog(
                        new PaymentRequestCallback(this),
                        owner.session);
                publicationDialog.show(owner.getSupportFragmentManager(), null);
            } else {
                // Free republication sends only the post id. Price, marker and hostable go as
                // empty strings.
                PostFetcher fetcher = new PostFetcher(owner.context,
                        ApiRequests.republicationUrl(),
                        ApiRequests.adPostParams(String.valueOf(owner.session.getPostId()), "", "", ""),
                        true);
                fetcher.listener=new ExtensionResponseHandler(this);
                fetcher.start();
            }
        }
        /**
         * Reply handler for the free republication. The LoadingDialog overloads do the work, and
         * the other two overloads are empty.
         */
        class ExtensionResponseHandler implements PostFetcher.PostCallback{
            final PayClickListener clickListener;
            ExtensionResponseHandler(PayClickListener clickListener){
                this.clickListener=clickListener;
            }
            @Override
            public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(body);
                    // Result '1' sets RESULT_OK, which the caller receives when this screen
                    // closes. The server 'msg' is shown for any result; if it is missing,
                    // getString throws after setResult has already run.
                    if(jo.getString("result").equals("1")){
                        clickListener.owner.setResult(Activity.RESULT_OK);
                    }
                    Toast.makeText(clickListener.owner.context,
                            jo.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String body, int statusCode) {

            }

            @Override
            public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Exception e, int error) {

            }
        }
        /**
         * Receives the option confirmed in ExpireAdsDialog and posts it to the same republication
         * URL with all four chosen fields.
         */
        class PaymentRequestCallback implements ExpireAdsDialog.Listener{
            final PayClickListener clickListener;
            PaymentRequestCallback(PayClickListener clickListener){
                this.clickListener=clickListener;
            }

            @Override
            public void onConfirm(String postId, String price_or_sku, String marker, String hostable) {
                PostFetcher fetcher=new PostFetcher(
                        clickListener.owner.context,
                        ApiRequests.republicationUrl(),
                        ApiRequests.adPostParams(postId,price_or_sku,marker,hostable),
                        true
                );
                // Argument order matters: price_or_sku becomes label, hostable becomes value and
                // marker becomes note. They reach buildOrderJson later in that label, value, note
                // order.
                fetcher.listener = new PaymentResponseHandler(
                        this,
                        price_or_sku,
                        hostable,
                        marker);
                fetcher.start();
            }
            /**
             * Handles the order reply. On result '1' it sets RESULT_OK and, when an amount is
             * owed, opens PaymentDialog for the returned order.
             */
            class PaymentResponseHandler implements PostFetcher.PostCallback{
                final PaymentRequestCallback requestCallback;
                final String  label;
                final String value;
                final String note;
                PaymentResponseHandler(
                        PaymentRequestCallback requestCallback,
                        String label,
                        String value,
                        String note
                ){
                    this.requestCallback=requestCallback;
                    this.label=label;
                    this.value=value;
                    this.note=note;
                }
                @Override
                public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(body);
                        if(jo.getString("result").equals("1")){
                            requestCallback.clickListener.owner.setResult(Activity.RESULT_OK);
                            // order_id, post_id and total_price must all be present. A missing one
                            // throws into the catch, skipping the dialog and the message toast.
                            int orderId=jo.getInt("order_id");
                            int postId = jo.getInt("post_id");
                            final int totalPrice = jo.getInt("total_price");
                            // A total of 0 or less ends with just the toast. A positive total such
                            // as 20000 opens PaymentDialog with '20000' as its amount text.
                            if (totalPrice > 0){
                                Dialog dialog =
                                        new PaymentDialog(
                                            requestCallback.clickListener.owner,
                                            new PaymentMethodListener(this, orderId, postId),
                                            String.valueOf(totalPrice)
                                        );
                                // Cancelling the payment dialog closes the whole screen; RESULT_OK
                                // was already set above.
                                dialog.setOnCancelListener(new PaymentCancelListener(this));
                                dialog.show();
                            }
                        }
                        // The message is shown whether or not result was '1', and after the dialog
                        // has opened when it did.
                        Toast.makeText(requestCallback.clickListener.owner.context,
                                jo.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String body, int statusCode) {

                }

                @Override
                public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Exception e, int error) {

                }
                /**
                 * Carries the order and post ids from the reply into whichever payment path the
                 * user picks in PaymentDialog.
                 */
                class PaymentMethodListener implements PaymentDialog.PaymentListener{
                    final PaymentResponseHandler responseHandler;
                    final int orderId;
                    final int postId;
                    PaymentMethodListener(PaymentResponseHandler handler,int orderId,int postId){
                        this.responseHandler=handler;
                        this.orderId = orderId;
                        this.postId=postId;
                    }

                    @Override
                    public void onPaymentSelected(String paymentMethod) {
                        // Web payment builds the URL from the order id, the chosen method and the
                        // customer read in onCreate. It opens Act_Webview without asking for a
                        // result, so this screen is not closed by it.
                        final String url = ApiRequests.paymentUrl(ApiRequests.paymentQuery(
                                String.valueOf(orderId),
                                paymentMethod,
                                responseHandler.requestCallback.clickListener.owner.loginInfo.getCustomer()));
                        responseHandler.requestCallback.clickListener.owner.startActivity(
                                new Intent(
                                        responseHandler.requestCallback.clickListener.owner.context,
                                        Act_Webview.class
                                ).putExtra(Act_Webview.EXTRA_URL,url));
                    }

                    @Override
                    public void onSkuSelected(String sku) {
                        // Store payment starts Act_PayMarket for request code 100, which
                        // onActivityResult watches. It passes the order JSON under ext_in and the
                        // SKU under ext_sku; the last order field stays empty here, while the bump
                        // path puts the package id there.
                        responseHandler.requestCallback.clickListener.owner.startActivityForResult(
                                new Intent(responseHandler.requestCallback.clickListener.owner,
                                        Act_PayMarket.class)
                                        .putExtra("ext_in",
                                                OrderPayload.buildOrderJson(
                                                        orderId,
                                                        responseHandler.requestCallback.clickListener.owner.loginInfo.getCustomerId(),
                                                        postId,
                                                        responseHandler.label,
                                                        responseHandler.value,
                                                        responseHandler.note,
                                                        ""))
                                        .putExtra("ext_sku",sku),
                                100);
                    }
                }
                /**
                 * Closes the screen, then shows the translated payment-cancelled message.
                 */
                class PaymentCancelListener implements DialogInterface.OnCancelListener{
                    final PaymentResponseHandler responseHandler;

                    PaymentCancelListener(PaymentResponseHandler responseHandler) {
                        this.responseHandler = responseHandler;
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        responseHandler.requestCallback.clickListener.owner.finish();
                        Toast.makeText(responseHandler.requestCallback.clickListener.owner,
                                responseHandler.requestCallback.clickListener.owner.translator.translate(
                                        responseHandler.requestCallback.clickListener.owner.getResources()
                                        .getString(R.string.alert_tickets_str_cancle_pay)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /**
     * Bump flow shared by both ladder buttons. It checks whether the ad can be bumped, lets the
     * user pick a package, orders it and sends the user to payment. Built at construction, it
     * reads session and loginInfo only on click, after onCreate has set them.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int postId = session.getPostId();
            final int customerId=loginInfo.getCustomerId();
            // Check request carrying the post id and the customer id from the stored login.
            PostFetcher bumpChecker=new PostFetcher(Act_OrderAds.this,
                    ApiRequests.bumpCheckUrl(),
                    ApiRequests.userPostParams(String.valueOf(postId),customerId),
                    true);
            bumpChecker.listener=new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(body);
                        // The package dialog opens only when result is false and error is 0. The
                        // server message is toasted in every parsed case, including that one.
                        if(!jo.getBoolean("result") && jo.getInt("error") == 0){
                            LadderDialog ladderDialog = new LadderDialog(new LadderDialog.Listener() {
                                @Override
                                public void onSelect(BumpPackage bumpPackage) {
                                    // Order request for the picked package. bumpPackage is also
                                    // captured for the SKU path below.
                                    PostFetcher orderFetcher = new PostFetcher(
                                            context,
                                            ApiRequests.orderUrl(),
                                            ApiRequests.bumpParams(session.getPostId(),
                                                    bumpPackage.getId(),loginInfo.getCustomerId()),
                                            true
                                            );
                                    orderFetcher.listener= new PostFetcher.PostCallback() {
                                        @Override
                                        public void onSuccess(String body, int statusCode, LoadingDialog loadingDialog) {
                                            loadingDialog.dismiss();
                                            try {
                                                JSONObject jo = new JSONObject(body);
                                                // Result '2' means payment is needed, and any other
                                                // result shows nothing. total is passed to
                                                // PaymentDialog as text, unchanged.
                                                if(jo.getString("result").equals("2")){
                                                    final String total = jo.getString("total");
                                                    // These ids come from the order reply and shadow the
                                                    // post id read at click time.
                                                    final int postId = jo.getInt("post_id");
                                                    final int orderId = jo.getInt("order_id");
                                                    Dialog dialog = new PaymentDialog(Act_OrderAds.this,
                                                            new PaymentDialog.PaymentListener() {
                                                                @Override
                                                                public void onPaymentSelected(String paymentMethod) {
                                                                    // Same web path as the extension order: order id,
                                                                    // method and customer form the URL opened in
                                                                    // Act_Webview.
                                                                    final String url = ApiRequests.paymentUrl(
                                                                            ApiRequests.paymentQuery
                                                                                    (String.valueOf(orderId),paymentMethod,
                                                                                            loginInfo.getCustomer())
                                                                    );
                                                                    startActivity(new Intent(context,Act_Webview.class)
                                                                            .putExtra(Act_Webview.EXTRA_URL,url));
                                                                }

                                                                @Override
                                                                public void onSkuSelected(String sku) {
                                                                    // Same store path as the extension order, but label,
                                                                    // value and note are empty and the package id fills
                                                                    // the last field, so the order JSON names the
                                                                    // package.
                                                                    startActivityForResult(
                                                                            new Intent(Act_OrderAds.this,
                                                                                    Act_PayMarket.class)
                                                                            .putExtra("ext_in",
                                                                                    OrderPayload.buildOrderJson(
                                                                                            orderId,
                                                                                            loginInfo.getCustomerId(),
                                                                                            postId,
                                                                                            "",
                                                                                            "",
                                                                                            "",
                                                                                            String.valueOf(bumpPackage.getId())))
                                                                            .putExtra("ext_sku",sku),
                                                                            100
                                                                    );
                                                                }
                                                            }, total);
                                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Unlike the extension path, RESULT_OK is set here
                                                            // at cancel time, then the screen closes and the
                                                            // cancelled message shows.
                                                            setResult(RESULT_OK);
                                                            finish();
                                                            Toast.makeText(Act_OrderAds.this,
                                                                    translator.translate(
                                                                            getResources()
                                                                                    .getString(R.string.alert_tickets_str_cancle_pay)),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String body, int statusCode) {

                                        }

                                        @Override
                                        public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                                            // Order request failures dismiss the dialog and only
                                            // log the exception.
                                            loadingDialog.dismiss();
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onError(Exception e, int error) {

                                        }
                                    };
                                    orderFetcher.start();
                                }

                                // Closing the package dialog takes no action.
                                @Override
                                public void onCancel() {

                                }
                            });
                            ladderDialog.show(getSupportFragmentManager(),null);
                        }
                        // Shown after the dialog is opened, so both appear together when a package
                        // can be picked.
                        Toast.makeText(context,jo.getString("msg"),Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String body, int statusCode) {

                }

                @Override
                public void onError(Exception e, int error, LoadingDialog loadingDialog) {
                    // Failed check request: dismiss the dialog and show the translated connection
                    // error.
                    loadingDialog.dismiss();
                    Toast.makeText(Act_OrderAds.this,
                            translator.translate(getResources().getString(
                                    R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e, int error) {

                }
            };
            bumpChecker.start();
        }
    };
    /**
     * Request code 100 is used by both store payment paths. A RESULT_OK from Act_PayMarket leaves
     * this screen through onBackPressed, and other codes or results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK){
            onBackPressed();
        }
    }

    /**
     * Order matters here: prefs and settings first, then the layout, then session and loginInfo,
     * and only then views, listeners and theme, which read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);
        layoutDirection = new RtlHelper(context);
        // Both settings objects read the same preference. The literal JSON is the fallback used
        // when nothing has been stored yet.
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Language code comes from prefs, with 1 when unset.
        translator = new Translator(this,
                prefs.getInt("pref_language", 1));
        appSettings = new AdOptions(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // setStatusBarColor needs API 21 or later, so older devices skip the status bar coloring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor('#'+settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_orderads);
        // Runs after setContentView so the translator walks the inflated view tree.
        translator.translateView(getWindow().getDecorView().getRootView());
        try {
            // A malformed ad JSON is only logged and leaves session null.
            session = JsonParser.parsePost(getIntent().getExtras().getString(extraJsonKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The stored login is read once here. If nothing is stored, the empty default throws,
            // loginInfo stays null and the exception is only logged.
            JSONObject loginObject = new JSONObject(prefs.getString(
                    "pref_info_login", ""));
            loginInfo = new CustomerInfo(loginObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Views before listeners and theme. applyTheme also comes after session is parsed, because
        // it reads the ad status.
        initViews();
        bindListeners();
        applyTheme();

    }

    /**
     * Logs in on every resume, including right after onCreate, so the ladder row is refreshed from
     * the server each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        loginUser();
        super.onResume();
    }
}
