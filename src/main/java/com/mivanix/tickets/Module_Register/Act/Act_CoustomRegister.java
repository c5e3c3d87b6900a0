/*
 * Builds a customer sign-up form at runtime from a field list fetched from the server, collects
 * every value into the shared registerData meta map, validates it and posts it to the register
 * endpoint. onCreate loads settings and the translator, then calls initViews, bindListeners,
 * loadForm and applyColors. loadForm's asynchronous success callback fills formFields and
 * smsSettings and routes each field to one of the add*Field builders. Each builder seeds
 * registerData and may inflate a view into lnMainlayout; text watchers, selection dialogs and the
 * map result in onActivityResult keep registerData current. On submit the handler reads values
 * back from registerData (not from the views), checks them and the rules checkbox, optionally
 * waits for SMS code verification, and on success stores the login in preferences, sets result
 * 9002 and closes.
 */
package com.mivanix.tickets.Module_Register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act_Map;
import com.mivanix.tickets.Module_Register.VerifyDialog;
import com.mivanix.tickets.Module_Register.request.ApiRequests;
import com.mivanix.tickets.Module_Register.request.HttpTask;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.fragment.MultiSelectDialog;
import com.mivanix.tickets.fragment.SingleSelectDialog;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.RequestTask;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomRegister extends AppCompatActivity {

    /**
     * Colors and rule settings, parsed from the stored "pref_setting" JSON in onCreate; color
     * values are hex digits without a leading '#', so every Color.parseColor call here prepends
     * one.
     */
    AppSettings settings;
    PrefManager prefs;
    Typeface appFont, iconFont;
    RtlHelper direction;
    Translator translator;
    Context context;
    /**
     * Stays null until loadForm parses the form response; the submit handler returns early while
     * it is null.
     */
    SmsSettings smsSettings;
    /**
     * Replaced as a whole by loadForm; the submit loop validates fields in this list's order.
     */
    List<FormField> formFields = new ArrayList<>();
    /**
     * Single store of the values that are posted: keys are field names, and each add*Field method
     * seeds its key before any view exists, so hidden fields still send their default.
     */
    CustomerInfo registerData = new CustomerInfo();
    /**
     * Filled only by addLocationField, keyed by field name, so onActivityResult can write the
     * picked street into the right box.
     */
    HashMap<String, EditText> editTexts = new HashMap<>();
    /**
     * Last picked coordinate per map field; null until the map activity returns one, which decides
     * where the map opens next time.
     */
    HashMap<String, LatLng> locations = new HashMap<>();

    TextView txtTitle, txtBack, txtAdd, txtImgBack, txtRules;
    LinearLayout lnBack, lnAddTickets, lnMainlayout;
    Button btnSubmit;
    ProgressBar progressBar;
    RelativeLayout rlRules;
    ImageView icRules;
    ScrollView scrollView;

    /**
     * Toggled by the icRules checkbox; loadForm forces it true when the rules block is hidden so
     * submit is not blocked.
     */
    boolean acceptRules = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only portrait is allowed; the layout is inflated before any findViewById call in
        // initViews.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_coustomregister);
        context = this;
        prefs = new PrefManager(context);
        // Falls back to the literal JSON below when no settings have been stored yet, so the color
        // keys read later always have a value.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":\"\"\n" +
                "}}"));
        direction = new RtlHelper(this);

        // Window.setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // Language Reloader---------------------------------------------------------------------------------------------------------------------
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        // initViews must run before bindListeners and applyColors because both dereference the
        // views it assigns; loadForm only starts the request, so its callback can run after
        // applyColors.
        initViews();
        bindListeners();
        loadForm();
        applyColors();
    }

    /**
     * Paints the action bar and submit button from the ACT_BG and ACT_TEXT settings.
     */
    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        txtTitle.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtAdd.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtBack.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtImgBack.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        btnSubmit.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        btnSubmit.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    /**
     * Looks up all views and sets fonts and icon glyphs; the icon font is loaded from assets on
     * each call.
     */
    private void initViews() {
        appFont = PrefManager.getTypeface(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        txtTitle = (TextView) findViewById(R.id.bar_txt_addtikets);
        txtBack = (TextView) findViewById(R.id.bar_txt_back);
        txtAdd = (TextView) findViewById(R.id.bar_img_addtikets);
        txtImgBack = (TextView) findViewById(R.id.bar_img_back);
        txtTitle.setTypeface(appFont);
        txtBack.setTypeface(appFont);
        txtTitle.setText(getResources().getString(R.string.register_title));
        txtAdd.setTypeface(iconFont);
        txtAdd.setText(getResources().getString(R.string.font_awesome_pfile));
        txtImgBack.setTypeface(iconFont);
        txtImgBack.setText(getResources().getString(R.string.font_awesome_back));
        // Overwrites the glyph set just above: RTL keeps the default back glyph, LTR uses the
        // mirrored one.
        if (direction.isRtl())
            txtImgBack.setText(getResources().getString(R.string.font_awesome_back));
        else
            txtImgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));
        lnBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        lnAddTickets = (LinearLayout) findViewById(R.id.bar_ln_addtikets);
        rlRules = (RelativeLayout) findViewById(R.id.coustomregister_rlrule);
        icRules = (ImageView) findViewById(R.id.coustomregister_icrule);
        txtRules = (TextView) findViewById(R.id.coustomregister_txtrule);
        txtRules.setTypeface(appFont);
        lnMainlayout = (LinearLayout) findViewById(R.id.coustomregister_lnmain);

        progressBar = (ProgressBar) findViewById(R.id.coustomregister_pview);
        // Shown until loadForm's success callback hides it; on failure it stays visible.
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit = (Button) findViewById(R.id.coustomregister_btn);
        btnSubmit.setTypeface(appFont);
        scrollView = (ScrollView) findViewById(R.id.scroll);
    }

    /**
     * Wires the back bar, the submit button and the rules text and checkbox.
     */
    private void bindListeners() {

        lnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the form has loaded and been read there is nothing to register.
                if (smsSettings == null) return;
                // Stops at the first failing field with a toast, so the user fixes one field per
                // tap; because values come from registerData, hidden fields seeded with defaults
                // are validated too.
                for (FormField formField : formFields) {
                    String value = getValue(formField.getName());
                    // hidden email field: derive an address from the login name
                    if (formField.getName().trim().equals("user_email") && formField.getDisplayRegister().trim().equals("0")) {
                        registerData.removeMeta(formField.getName());
                        registerData.putMeta(formField.getName(), getValue("user_login") + FormField.normalizeEmailDomain(JsonParser.xorChars(Aplication.encodedDomain)));
                        value = getValue(formField.getName());
                    }
                    // Billing first and last names are copied from the form on every submit, so
                    // the copies always match the latest input.
                    if (formField.getName().trim().equals("first_name")) {
                        registerData.putMeta("billing_first_name", getValue("first_name"));

                    }
                    if (formField.getName().trim().equals("last_name")) {

                        registerData.putMeta("billing_last_name", getValue("last_name"));

                    }
                    // The required check matches only an exactly empty string; a value of spaces
                    // passes here.
                    if (value.equals("") && formField.getRequired().trim().equals("1")) {
                        Toast.makeText(context, String.format("%s%s", formField.getTitle(), " " + translator.translate("نمی تواند خالی باشد.")), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Email and phone format checks depend only on the field's validate type, so
                    // they also run on optional fields.
                    if (formField.getValidate().trim().equals(FormField.typeEmail) && !FormField.isValidEmail(value)) {
                        Toast.makeText(context, translator.translate(getResources().getString(R.string.alarm_register_customer_invalid_email)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (formField.getValidate().trim().equals(FormField.typePhone) && !FormField.isPhoneNumber(value)) {
                        Toast.makeText(context, translator.translate(getResources().getString(R.string.alarm_register_customer_invalid_phone)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Checked only after every field passes; the message template has its '#' replaced
                // by the rules text currently shown.
                if (!acceptRules) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)).replace("#", txtRules.getText().toString()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // verification is required before the register request is sent
                if (smsSettings.getEnabled() == 1) {
                    new VerifyDialog(Act_CoustomRegister.this, new VerifyDialog.OnCodeVerifiedListener() {
                        @Override
                        public void onCodeAccepted(String code) {
                            // Posts the entire meta map, so every seeded key, including hidden
                            // defaults and the billing copies, is sent.
                            RequestTask requestTask = new RequestTask(Act_CoustomRegister.this, ApiRequests.getRegisterUrl(), "POST");
                            requestTask.setParams(ApiRequests.buildParams(registerData.getMeta()));
                            requestTask.setShowProgress(true);
                            requestTask.listener = new RequestTask.ResponseListener() {
                                @Override
                                public void onSuccess(Object objOut, String result, int requestCode) {
                                    // Only status 200 is parsed; in this branch any other code
                                    // that reaches onSuccess shows nothing, unlike the branch
                                    // without verification.
                                    if (requestCode == 200) {
                                        try {
                                            // Expects
                                            // {"result":{"status":bool,"customer":{...},"msg":...}};
                                            // any missing key throws into the catch below.
                                            JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                                            boolean isRegistered = resultObject.getBoolean("status");
                                            if (isRegistered) {

                                                // Adds the submitted login name and password to the
                                                // returned customer object and puts it back under
                                                // "customer" so the stored login info carries
                                                // credentials.
                                                JSONObject customer = resultObject.getJSONObject("customer");
                                                customer.put("username", registerData.getMeta().getString("user_login"));
                                                customer.put("pass", registerData.getMeta().getString("user_pass"));
                                                resultObject.remove("customer");
                                                resultObject.put("customer", customer);

                                                // Saves the full result and the credentials under
                                                // three preference keys read elsewhere for login.
                                                prefs.putString("pref_info_login", resultObject.toString());
                                                prefs.putString("pref_userlogin", registerData.getMeta().getString("user_login"));
                                                prefs.putString("pref_passlogin", registerData.getMeta().getString("user_pass"));
                                                // Result code 9002 tells the calling activity that
                                                // registration succeeded; onBackPressed then closes
                                                // this screen.
                                                setResult(9002, getIntent());
                                                onBackPressed();
                                            }

                                            // The server message is shown for both outcomes; if
                                            // "msg" is absent the catch shows the parse-error
                                            // toast instead.
                                            Toast.makeText(Act_CoustomRegister.this, resultObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Toast.makeText(Act_CoustomRegister.this, translator.translate(getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onError(Object objOut, Exception exp, int requestCode) {
                                    // requestCode 1000 gets the connection-error text; any other
                                    // code is put before the generic error text, e.g. 500 shows
                                    // "500 " plus the message.
                                    if (requestCode == 1000)
                                        Toast.makeText(Act_CoustomRegister.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, String.format("%s %s", String.valueOf(requestCode), translator.translate(getResources().getString(R.string.internet_error))), Toast.LENGTH_SHORT).show();
                                }
                            };

                            requestTask.start();
                        }
                    }, registerData.getMetaString(smsSettings.getFieldName())).show();
                } else {
                    // Same register request as in the verified branch, sent at once.
                    RequestTask requestTask = new RequestTask(Act_CoustomRegister.this, ApiRequests.getRegisterUrl(), "POST");
                    requestTask.setParams(ApiRequests.buildParams(registerData.getMeta()));
                    requestTask.setShowProgress(true);
                    requestTask.listener = new RequestTask.ResponseListener() {
                        @Override
                        public void onSuccess(Object objOut, String result, int requestCode) {
                            if (requestCode == 200) {
                                try {
                                    JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                                    boolean isRegistered = resultObject.getBoolean("status");
                                    if (isRegistered) {

                                        JSONObject customer = resultObject.getJSONObject("customer");
                                        customer.put("username", registerData.getMeta().getString("user_login"));
                                        customer.put("pass", registerData.getMeta().getString("user_pass"));
                                        resultObject.remove("customer");
                                        resultObject.put("customer", customer);

                                        prefs.putString("pref_info_login", resultObject.toString());
                                        prefs.putString("pref_userlogin", registerData.getMeta().getString("user_login"));
                                        prefs.putString("pref_passlogin", registerData.getMeta().getString("user_pass"));
                                        setResult(9002, getIntent());
                                        onBackPressed();
                                    }

                                    Toast.makeText(Act_CoustomRegister.this, resultObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, String.format("%s %s", String.valueOf(requestCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Object objOut, Exception exp, int requestCode) {
                            if (requestCode == 1000)
                                Toast.makeText(Act_CoustomRegister.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, String.format("%s %s", String.valueOf(requestCode), translator.translate(getResources().getString(R.string.internet_error))), Toast.LENGTH_SHORT).show();
                        }
                    };

                    requestTask.start();
                }
            }
        });

        // Opens the rules link from the settings in the in-app web view.
        txtRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Act_CoustomRegister.this, Act_Webview.class);
                it.putExtra(Act_Webview.EXTRA_LINK, settings.getSendRegisterRules().details);
                startActivity(it);
            }
        });

        // Each tap flips acceptRules and shows the checked state with the action-bar color and a
        // filled box icon.
        icRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!acceptRules) {

                    txtRules.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
                    icRules.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_black_24dp));
                    acceptRules = true;
                } else {
                    // Unchecked state goes back to the resource text color and the empty box icon.
                    txtRules.setTextColor(getResources().getColor(R.color.color_text_act_send));
                    icRules.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));
                    acceptRules = false;

                }
            }
        });
    }

    /**
     * Values always come from registerData, never from the views, so text watchers and dialogs
     * must keep the map current.
     */
    private String getValue(String title) {

        return registerData.getMetaString(title);
    }

    /**
     * Fetches the form definition asynchronously; all field views are built in the success
     * callback.
     */
    private void loadForm() {
        HttpTask httpTask = new HttpTask(context, ApiRequests.getRegisterFormUrl(), false);
        httpTask.setListener(new HttpTask.ResponseListener() {
            // Variant with a loading dialog; it is left empty, so only the two-argument callbacks
            // act.
            @Override
            public void onSuccess(String jsonString, int statusCode, LoadingDialog loadingDialog) {

            }

            @Override
            public void onSuccess(String jsonString, int statusCode) {

                // The status code is not checked; the body is parsed as the form JSON whatever it
                // is.
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject feed = new JSONObject(jsonString);
                    // If parsing throws, formFields keeps its previous value, which is empty at
                    // first, and smsSettings stays null, so submit does nothing.
                    formFields = FormField.listFromJson(feed.getJSONArray("register_form"));
                    smsSettings = new SmsSettings(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String strErrorMessage = translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.server_error));
                    Toast.makeText(context, strErrorMessage, Toast.LENGTH_SHORT).show();
                }

                // A rules config without success hides the rules block and pre-accepts it;
                // otherwise its message becomes the checkbox label.
                if(!settings.getSendRegisterRules().success){
                    rlRules.setVisibility(View.GONE);
                    acceptRules = true;
                }else{

                    txtRules.setText(settings.getSendRegisterRules().message);
                    rlRules.setVisibility(View.VISIBLE);
                }


                // Special field names are matched before field types: billing_country never gets a
                // view and stores its default or "IR"; billing_state gets a view only without a
                // default; a hidden user_email stores "-1", which submit later replaces. Types
                // other than those listed get neither a view nor a meta entry.
                for (FormField formField : (formFields)) {
                    try {
                        if (formField.getName().trim().equals("billing_country")) {
                            if (!formField.getDefaultValue().trim().equals("")) {
                                registerData.putMeta(formField.getName(), formField.getDefaultValue());
                            } else {
                                registerData.putMeta(formField.getName(), "IR");
                            }
                        } else if (formField.getName().trim().equals("billing_state")) {
                            if (!formField.getDefaultValue().trim().equals("")) {
                                registerData.putMeta(formField.getName(), formField.getDefaultValue());
                            } else {
                                addDropdownField(formField);
                            }
                        } else if (formField.getName().trim().equals("user_email") ) {
                            if(!formField.getDisplayRegister().trim().equals("1")) {
                                registerData.putMeta(formField.getName(), "-1");
                            }else {
                                addTextField(formField);
                            }
                        } else if (formField.getType().equals("text")) {
                            addTextField(formField);
                        } else if (formField.getType().equals("paragraph")) {
                            addMultilineField(formField);
                        } else if (formField.getType().equals("radio_button")) {
                            addDropdownField(formField);
                        } else if (formField.getType().equals("list")) {
                            addDropdownField(formField);
                        } else if (formField.getType().equals("chack_box")) {
                            addDropdownField(formField);
                        } else if (formField.getType().equals("map")) {
                            addLocationField(formField);
                        }
                    }catch (Exception e){

                    }
                }
                // Scrolls back to the top after 100 ms, once the added views have had a chance to
                // lay out and move the scroll position.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100);
            }

            @Override
            public void onFailure(Exception exp, int httpStatusCode, LoadingDialog loadingDialog) {

            }

            // Only a toast is shown; the progress bar stays visible and no form is built.
            @Override
            public void onFailure(Exception exp, int statusCode) {
                String strErrorMessage = translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.no_plugin_installed));
                Toast.makeText(context, strErrorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }

    /**
     * Every close path, including the back bar and a successful registration, goes through here
     * and gets the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Seeds the default before the display check, so a hidden text field still submits its
     * default.
     */
    public void addTextField(final FormField formField){

        registerData.putMeta(formField.getName(), formField.getDefaultValue());

        if(!formField.getDisplayRegister().trim().equals("1")){return;}

        View lay_add = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);



        final EditText edt = (EditText) lay_add.findViewById(R.id.edt);
        // Keyboard type follows the field's validate value, e.g. an email field gets the email
        // input type.
        edt.setInputType(FormField.getInputType(formField.getValidate()));
        edt.setHint(formField.getTitle());


        edt.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        edt.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        edt.setHintTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        edt.setTypeface(appFont);

        if (direction.isRtl()){
            edt.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            edt.setTextDirection(View.TEXT_DIRECTION_RTL);
            edt.setGravity(Gravity.RIGHT);
        }else {
            edt.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            edt.setTextDirection(View.TEXT_DIRECTION_LTR);
            edt.setGravity(Gravity.LEFT);
        }

        TextView txtrequired = (TextView) lay_add.findViewById(R.id.txtreq);
        if (formField.getRequired().equals("1")) {
            txtrequired.setVisibility(View.VISIBLE);
        } else {
            txtrequired.setVisibility(View.GONE);
        }
        // The default is set before the watcher is attached, so it does not trigger an update;
        // registerData already holds it from the seed above.
        edt.setText(formField.getDefaultValue());
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke replaces the stored value with the full current text.
                registerData.removeMeta(formField.getName());
                registerData.putMeta(formField.getName(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A disabled field cannot be edited but its default is still submitted.
        if (formField.getActive().trim().equals("1")) {
            edt.setEnabled(true);
        } else {
            edt.setEnabled(false);
        }

        // Views are appended in formFields order, so the server's order is the on-screen order.
        lnMainlayout.addView(lay_add);
    }

    /**
     * Seeds the default or an empty string, then builds a read-only box plus a button that opens
     * the map picker; a hidden field returns after seeding, and its inflated view is never added.
     */
    public void addLocationField(FormField formField){

        View view = getLayoutInflater().inflate(R.layout.lay_location, null);

        LinearLayout ln = (LinearLayout) view.findViewById(R.id.ln);
        TextInputLayout inp_selectmap = (TextInputLayout) view.findViewById(R.id.lay_location_inp_map);
        inp_selectmap.setTypeface(appFont);
        inp_selectmap.setHint(formField.getTitle());
        EditText edt_selectmap = (EditText) view.findViewById(R.id.lay_location_edt_map);
        edt_selectmap.setTypeface(appFont);
        edt_selectmap.setEnabled(false);
        if (formField.getDefaultValue().trim().equals("")) {
            registerData.putMeta(formField.getName(), "");
        } else {
            registerData.putMeta(formField.getName(), formField.getDefaultValue());
        }
        if(!formField.getDisplayRegister().trim().equals("1")){return;}

        TextView txtrequired = (TextView) view.findViewById(R.id.txtreq_map);
        if (formField.getRequired().equals("1")) {
            txtrequired.setVisibility(View.VISIBLE);
        } else {
            txtrequired.setVisibility(View.GONE);
        }
        //--------------------------------(color)-----------------------------------------------------------------------------------
        ln.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        edt_selectmap.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        edt_selectmap.setHintTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));

        Button btn_selectmap = (Button) view.findViewById(R.id.lay_location_btn_map);
        btn_selectmap.setTypeface(appFont);
        btn_selectmap.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        btn_selectmap.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        // Registers the box and an empty location under the field name; onActivityResult relies on
        // this entry existing for the returned name.
        editTexts.put(formField.getName(), edt_selectmap);
        locations.put(formField.getName(),null);


        btn_selectmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the map at the last picked point; before any pick it sends 0.0 for both
                // coordinates, and the field name travels along so the result can be routed back.
                if (locations.get(formField.getName()) != null)
                {
                    startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class)
                            .putExtra("lat", locations.get(formField.getName()).latitude)
                            .putExtra("lng", locations.get(formField.getName()).longitude).putExtra("name_meta", formField.getName()), 2);
                }
                else
                {
                    startActivityForResult(new Intent(Act_CoustomRegister.this, Act_Map.class)
                            .putExtra("lat", Double.valueOf(0.0)).putExtra("lng", Double.valueOf(0.0)).putExtra("name_meta", formField.getName()), 2);
                }
            }
        });

        // An inactive field hides its picker button, so only the seeded default can be submitted.
        if (formField.getActive().trim().equals("1")) {
            btn_selectmap.setVisibility(View.VISIBLE);
        } else {
            btn_selectmap.setVisibility(View.GONE);
        }

        lnMainlayout.addView(view);

    }

    /**
     * Builds a tappable label whose click opens a single- or multi-select dialog; the field is
     * stored as the view's tag so the click handler can recover it.
     */
    public void addDropdownField(FormField formField){
        View inflatedView = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView textView = (TextView) inflatedView.findViewById(R.id.txt_value);
        // This resource icon is replaced below by a tinted copy placed on the side that suits the
        // text direction.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        textView.setTypeface(appFont);
        textView.setTag(formField);

        IconBuilder iconBuilder = IconBuilder.create(this);
        iconBuilder.setColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY));
        iconBuilder.setIcon(R.drawable.ic_arrow_drop_down_black_24dp);
        iconBuilder.build();
        Drawable drawable = iconBuilder.getDrawable();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), h);

        // Reads the direction from the "pref_direction" preference with a local helper, separate
        // from the activity's direction field used by the other builders.
        RtlHelper direction = new RtlHelper(context);
        direction.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        if (direction.isRtl()) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            textView.setCompoundDrawables(null, null, drawable, null);
        }

        textView.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        textView.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));

        // Without a default the label shows the field title and the meta value is an empty string,
        // so a required dropdown fails validation until something is chosen.
        if (formField.getDefaultValue().trim().equals("")) {
            textView.setText(formField.getTitle());
            registerData.putMeta(formField.getName(), "");
        } else {
            textView.setText(formField.getDefaultValue());
            registerData.putMeta(formField.getName(), formField.getDefaultValue());
        }

        // A hidden dropdown keeps its seeded value, and its view is never added.
        if(!formField.getDisplayRegister().trim().equals("1")){return;}


        TextView txtreq = (TextView) inflatedView.findViewById(R.id.txtreq);
        if (formField.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }

        if (formField.getActive().trim().equals("1")) {
            textView.setEnabled(true);
        } else {
            textView.setEnabled(false);
        }

        // list and radio_button open the single-choice dialog except for billing_state, which does
        // nothing on tap; chack_box opens the multi-choice dialog; other types do nothing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormField formField = (FormField) v.getTag();

                switch (formField.getType()) {
                    case "list":
                        if (formField.getName().equals("billing_state")) {

                        } else {
                            showStateChoice(formField, v);
                        }
                        break;
                    case "radio_button":
                        if (formField.getName().equals("billing_state")) {

                        } else {
                            showStateChoice(formField, v);
                        }
                        break;
                    case "chack_box":
                        showMultiChoice(formField, v);
                        break;
                }

            }
        });

        lnMainlayout.addView(inflatedView);
    }

    /**
     * Handles the map picker's reply; it checks resultCode 2, not requestCode, and reads
     * name_meta, name_street, lat and lng from the extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {
            // The box shows the street text while the stored meta gets the coordinates.
            editTexts.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            locations.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));

            registerData.removeMeta(data.getExtras().getString("name_meta"));
            // Stores "lat , lng", e.g. lat 1.5 and lng 2.25 become "1.5 , 2.25".
            registerData.putMeta(data.getExtras().getString("name_meta"), String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));
        }
    }

    /**
     * Same seeding, visibility and watcher pattern as addTextField, but with a 10 to 20 line box
     * and its image hidden.
     */
    public void addMultilineField(final FormField formField) {

        registerData.putMeta(formField.getName(), formField.getDefaultValue());

        if (!formField.getDisplayRegister().trim().equals("1"))
            return;

        View lay_add = getLayoutInflater().inflate(R.layout.lay_edittext_multline, null);

        TextView txtrequired = (TextView) lay_add.findViewById(R.id.req);
        if (formField.getRequired().equals("1")) {
            txtrequired.setVisibility(View.VISIBLE);
        } else {
            txtrequired.setVisibility(View.GONE);
        }

        EditText edtBasMesage = (EditText) lay_add.findViewById(R.id.des);
        edtBasMesage.setTypeface(appFont);
        edtBasMesage.setHint(formField.getTitle());

        if (direction.isRtl()){
            edtBasMesage.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            edtBasMesage.setTextDirection(View.TEXT_DIRECTION_RTL);
            edtBasMesage.setGravity(Gravity.RIGHT);
        }else {
            edtBasMesage.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            edtBasMesage.setTextDirection(View.TEXT_DIRECTION_LTR);
            edtBasMesage.setGravity(Gravity.LEFT);
        }
        edtBasMesage.setInputType(FormField.getInputType(formField.getValidate()));
        edtBasMesage.setMaxLines(20);
        edtBasMesage.setMinLines(10);
        edtBasMesage.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        edtBasMesage.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        edtBasMesage.setHintTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));

        // Set before the watcher is attached, so the default is not written again.
        edtBasMesage.setText(formField.getDefaultValue());

        ImageView img_lay_add = (ImageView) lay_add.findViewById(R.id.img);
        img_lay_add.setVisibility(View.GONE);

        edtBasMesage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps registerData in step with every edit, as the submit loop reads only from
                // there.
                registerData.removeMeta(formField.getName());
                registerData.putMeta(formField.getName(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if (formField.getActive().trim().equals("1")) {
            edtBasMesage.setEnabled(true);
        } else {
            edtBasMesage.setEnabled(false);
        }
        lnMainlayout.addView(lay_add);
    }

    /**
     * Opens the single-choice dialog with the current label text as the preselection; the button
     * labels are passed as literals without translation.
     */
    public void showStateChoice(final FormField formField, final View view) {
        SingleSelectDialog nacDialog = new SingleSelectDialog(formField.getTitle(), "انتخاب", "انصراف", FormField.stringListFromJson(formField.getValues()), new SingleSelectDialog.Listener() {
            @Override
            public void onSelect(String selectedItem) {
                // An empty choice resets the label to the field title and stores an empty string,
                // which fails the required check.
                if (selectedItem.equals("")) {
                    ((TextView) view).setText(formField.getTitle());
                } else {
                    ((TextView) view).setText(selectedItem);
                }
                registerData.removeMeta(formField.getName());
                registerData.putMeta(formField.getName(), selectedItem);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) view).getText().toString());
        nacDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Opens the multi-choice dialog; the label shows the choices comma-joined and the meta stores
     * them as a JSON array.
     */
    public void showMultiChoice(final FormField formField, final View view) {
        MultiSelectDialog nacDialog = new MultiSelectDialog(formField.getTitle(), translator.translate("انتخاب"), translator.translate("انصراف"), FormField.stringListFromJson(formField.getValues()), new MultiSelectDialog.Listener() {
            @Override
            public void onSelect(List<String> selectedItem) {
                String str = "";
                JSONArray jsonArray = new JSONArray();
                for (String s : selectedItem) {
                    // Appends a trailing comma after each item, which is cut off below, e.g. "a"
                    // and "b" give "a,b,", shown as "a,b".
                    str = str + s + ",";
                    jsonArray.put(s);
                }
                registerData.removeMeta(formField.getName());

                if (str.length() > 0) {
                    int n = str.length();
                    str = str.substring(0, n - 1);
                    ((TextView) view).setText(str);
                } else {
                    ((TextView) view).setText(translator.translate("انتخاب"));
                }

                // Stored as a JSONArray rather than text; with nothing chosen it is an empty array
                // while the label shows the translated literal.
                registerData.putMeta(formField.getName(), jsonArray);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) view).getText().toString());
        nacDialog.show(getSupportFragmentManager(), "");

    }

}
