/*
 * Shows a login screen that signs the user in, offers password recovery and links to registration.
 * onCreate loads the stored app settings JSON, using a built-in default when none is stored. It
 * then inflates and translates the layout, and calls initViews, bindListeners and applyColors in
 * that order, since the last two use the view fields the first one fills. The login button posts
 * the username and password to one of two endpoints, chosen by the "F-register" feature flag. On
 * success it stores the returned user JSON and the raw credentials in preferences and closes. The
 * forgot-password dialog sends its input to an SMS or an email recovery URL, depending on the
 * enabled flag in the stored register-form settings.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.mivanix.tickets.Custom.ForgetPasswordDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.network.UrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Every field below is assigned in onCreate or initViews before any listener can fire, so the
 * click handlers can dereference them without null checks.
 */
public class Act_Login extends AppCompatActivity {
    LinearLayout backLayout;
    LinearLayout loginLayout;
    TextView backTextView;
    TextView backIcon;
    TextView loginTextView;
    TextView loginIcon;
    EditText emailInput;
    EditText passwordInput;

    TextView forgetPasswordView;
    Button loginButton;

    /**
     * Holds this activity; the default login path passes it to PostFetcher and Toast instead of
     * Act_Login.this.
     */
    Context context;
    TextView registerText;
    AppCompatCheckBox showPasswordCheckBox;
    /**
     * Font used on all text views; it is reapplied to the password field whenever its input type
     * changes.
     */
    Typeface appTypeface;
    Typeface iconTypeface;
    PrefManager preferences;
    Translator translator;
    RtlHelper rtlHelper;
    AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity while a login
        // request is in flight.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        preferences = new PrefManager(context);
        rtlHelper = new RtlHelper(this);

        // When "pref_setting" is absent, this default JSON supplies the colors. Colors are stored
        // as bare hex with no '#', so every use prefixes one. For example, clr_act_bg "ce3b3c"
        // becomes "#ce3b3c" before Color.parseColor.
        String savedSettings = preferences.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        settings = new AppSettings(savedSettings);

        // Window.setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set for the window to paint the status bar itself.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }

        setContentView(R.layout.act_login);
        // Language index defaults to 1 when "pref_language" is unset. Translation runs on the root
        // view only after setContentView, because before that there is no layout to translate.
        translator = new Translator(this, preferences.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());

        // Order matters: bindListeners and applyColors dereference the views that initViews looks
        // up, and initViews itself needs preferences and rtlHelper from above.
        initViews();
        bindListeners();
        applyColors();
    }

    /**
     * Wires the forgot-password, register, show-password, back and login controls. Every network
     * call here runs through UrlFetcher or PostFetcher and reports back through callbacks.
     */
    private void bindListeners(){
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog hands over the entered email or phone together with itself. The
                // callbacks dismiss it only when recovery succeeds, so on failure it stays open
                // for another attempt.
                new ForgetPasswordDialog(Act_Login.this, new ForgetPasswordDialog.ForgetPasswordListener() {
                    @Override
                    public void onSubmit(String emailOrPhone, final ForgetPasswordDialog dialog) {
                        // Register-form settings are read fresh on each submit from
                        // "pref_register_frm", with an empty string as the default. An enabled
                        // value of exactly 1 selects SMS recovery; any other value falls through
                        // to the email path.
                        SmsSettings smsSettings = new SmsSettings(preferences.getString("pref_register_frm", ""));

                        if (smsSettings.getEnabled() == 1) {
                            // بازیابی رمز عبور از طریق پیامک

                            UrlFetcher urlFetcher = new UrlFetcher(Act_Login.this, ApiRequests.generatePasswordUrl(emailOrPhone), true);
                            // Both callback overloads are implemented. The ones that receive a
                            // LoadingDialog dismiss it before handling the result, so the spinner
                            // never outlives the request.
                            urlFetcher.listener = new UrlFetcher.ResultCallback() {
                                @Override
                                public void onSuccess(String result, int typeLoading, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();

                                    try {

                                        // Expects {"result":{"status":..., "msg":...}}. A false
                                        // status shows the server's msg. Invalid JSON or a missing
                                        // key throws into the catch and shows the generic server
                                        // error instead.
                                        JSONObject jsonObjectRes = new JSONObject(result);
                                        JSONObject jsonResult = jsonObjectRes.getJSONObject("result");

                                        if (jsonResult.getBoolean("status")) {
                                            Toast.makeText(Act_Login.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            String msg = jsonResult.getString("msg");
                                            Toast.makeText(Act_Login.this, msg, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String result, int typeLoading) {
                                    try {

                                        // Plain-text reply codes after trimming: "-1" rejects the
                                        // phone number, "1" means the password was sent and closes
                                        // the dialog, and anything else is treated as a server
                                        // error.
                                        if (result.trim().equals("-1")) {
                                            Toast.makeText(Act_Login.this, "شماره همراه صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {

                                            Toast.makeText(Act_Login.this, "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();

                                        } else {
                                            Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Exception e, int typeLoading, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e, int typeLoading) {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }
                            };
                            urlFetcher.start();
                        } else {

                            // The email recovery path uses the same plain-text codes as the SMS
                            // path, but its messages go through the translator.
                            UrlFetcher urlFetcher = new UrlFetcher(Act_Login.this, ApiRequests.forgetPasswordUrl(emailOrPhone), true);
                            urlFetcher.listener = new UrlFetcher.ResultCallback() {
                                @Override
                                public void onSuccess(String result, int typeLoading, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();

                                    try {

                                        // Trimming makes a reply such as "1\n" compare equal to
                                        // "1", so trailing whitespace or newlines from the server
                                        // do not turn success into the error branch.
                                        if (result.trim().equals("-1")) {
                                            Toast.makeText(Act_Login.this,translator.translate( "نام کاربری صحیح نمی باشد"), Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {
                                            Toast.makeText(Act_Login.this,translator.translate( "ایمیل خود را بررسی نمائید"), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Act_Login.this,  translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String result, int typeLoading) {

                                }

                                @Override
                                public void onError(Exception e, int typeLoading, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(Act_Login.this, translator.translate( getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                                @Override
                                public void onError(Exception e, int typeLoading) {
                                    Toast.makeText(Act_Login.this, translator.translate( getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();

                                    e.printStackTrace();
                                }
                            };
                            urlFetcher.start();
                        }
                    }
                }).show();

            }
        });

        // The feature flag chooses between the custom registration form and the default
        // registration screen. Both are started with request code 9002, and the result is handled
        // in onActivityResult.
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FeatureChecker.isEnabled("F-register")) {
                    startActivityForResult(new Intent(Act_Login.this, Act_CoustomRegister.class), 9002);
                } else {
                    startActivityForResult(new Intent(Act_Login.this, Act_Register.class), 9002);
                }

                // Called right after starting the activity, so the slide-left animation applies to
                // this transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Switches between visible and masked password input. setInputType can replace the field's
        // typeface, which is why the app font is set again afterwards.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTypeface(appTypeface);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without storing anything, so no login state is changed.
                finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only exactly empty fields are rejected. There is no trim, so a username of " "
                // passes this check and is sent to the server.
                if (emailInput.getText().toString().equals("")) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_edt_username_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }

                final String username =  emailInput.getText().toString();
                final String password= passwordInput.getText().toString();

                // The same feature flag used for registration also picks the login endpoint and
                // the shape of the response that is expected.
                if (FeatureChecker.isEnabled("F-register")) {
                    // فرم ثبت نامی اختصاصی
                    ArrayList<NameValuePair> params = com.mivanix.tickets.Module_Register.request.ApiRequests.buildLoginParams(
                            emailInput.getText().toString(),
                            passwordInput.getText().toString());
                    // The params are built from the live field text, which equals username and
                    // password here because nothing runs between the reads.
                    PostFetcher postFetcher = new PostFetcher(Act_Login.this, com.mivanix.tickets.Module_Register.request.ApiRequests.getLoginFormUrl(), params, true);
                    postFetcher.listener = new PostFetcher.PostCallback() {
                        @Override
                        public void onSuccess(String result, int typeLoading, LoadingDialog loadingDialog) {

                            loadingDialog.dismiss();

                            try {
                                // In this response an "error" value of 1 means success, -2 means
                                // the user does not exist and -3 means a wrong password. Any other
                                // value, or JSON that fails to parse, shows the server error
                                // toast.
                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.getInt("error") == 1) { // اطلاعات کاربر صحیح است
                                    // Adds the entered username and password into the returned
                                    // customer object and puts it back under "customer". A missing
                                    // "customer" key throws and ends in the server error toast.
                                    JSONObject customer = jsonObject.getJSONObject("customer");
                                    customer.put("username", emailInput.getText().toString()); // اضافه کردن یوزرنیم
                                    customer.put("pass", passwordInput.getText().toString());

                                    jsonObject.remove("customer");
                                    jsonObject.put("customer", customer);

                                    // Copies id, username and email from the customer object to
                                    // the top level of the stored JSON. getString throws if any of
                                    // them is absent, and in that case nothing is saved.
                                    jsonObject.put("id", customer.getString("id"));
                                    jsonObject.put("username", customer.getString("username"));
                                    jsonObject.put("email", customer.getString("email"));

                                    // Saves the full response plus the raw password and username
                                    // under three keys. The default login path below writes the
                                    // same three keys.
                                    preferences.putString("pref_info_login", jsonObject.toString());
                                    preferences.putString("pref_passlogin", passwordInput.getText().toString());
                                    preferences.putString("pref_userlogin", emailInput.getText().toString());

                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_valid_user), Toast.LENGTH_SHORT).show();
                                    // Leaves via onBackPressed after a successful login, while the
                                    // default path calls finish directly.
                                    onBackPressed();
                                } else if (jsonObject.getInt("error") == -2) { // کاربر وجود ندارد
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();

                                } else if (jsonObject.getInt("error") == -3) { // رمز عبور صحیح نیست
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String result, int typeLoading) {

                        }

                        @Override
                        public void onError(Exception e, int typeLoading, LoadingDialog loadingDialog) {
                            loadingDialog.dismiss();
                            Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception e, int typeLoading) {
                            Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                        }
                    };
                    postFetcher.start();

                } else {
                    // فرم ثبت نامی عادی افزونه
                    ArrayList<NameValuePair> param_login = ApiRequests.loginParams(
                            username,
                            password
                    );
                    // Legacy endpoint, used when the "F-register" feature flag is off.
                    PostFetcher fetcher_login = new PostFetcher(
                            context,
                            ApiRequests.loginUrl(),
                            param_login,
                            true);
                    fetcher_login.listener = new PostFetcher.PostCallback() {
                        @Override
                        public void onSuccess(String result, int typeLoading, LoadingDialog loadingDialog) {
                            loadingDialog.dismiss();

                            try {
                                JSONObject BaseJsonObject = new JSONObject(result);
                                JSONObject newloginJson = new JSONObject();

                                // Here an "error" value of 1 means success and 0 means rejected
                                // credentials; any other value shows the combined internet and
                                // server error text.
                                if (BaseJsonObject.getInt("error") == 1) {
                                    // The returned "user" object gets the password under
                                    // ApiRequests.loginPassKey and a "user_login" copy of its
                                    // "username". It is then stored under both "customer" and
                                    // "meta" of a new JSON object, so that object is the only
                                    // thing persisted.
                                    JSONObject userjson = BaseJsonObject.getJSONObject("user");
                                    userjson.put(ApiRequests.loginPassKey, passwordInput.getText().toString());
                                    userjson.put("user_login", userjson.getString("username"));
                                    newloginJson.put("customer", userjson);
                                    newloginJson.put("meta", userjson);
                                    preferences.putString("pref_info_login", newloginJson.toString());
                                    preferences.putString("pref_passlogin", passwordInput.getText().toString());
                                    preferences.putString("pref_userlogin", emailInput.getText().toString());

                                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_str_ResultApi_1)), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (BaseJsonObject.getInt("error") == 0) {

                                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String result, int typeLoading) {

                        }

                        @Override
                        public void onError(Exception e, int typeLoading, LoadingDialog loadingDialog) {
                            loadingDialog.dismiss();
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // Unlike the three-argument overload, this error callback shows no message
                        // and only logs the exception.
                        @Override
                        public void onError(Exception e, int typeLoading) {
                            e.printStackTrace();
                        }
                    };
                    fetcher_login.start();
                }

            }
        });
    }

    /**
     * Loads the fonts, looks up every view and applies typefaces, hints and text direction. It
     * must run after preferences and rtlHelper are created, and before any method that touches the
     * view fields.
     */
    private void initViews(){
        appTypeface = PrefManager.getTypeface(getBaseContext());
        // Icons are plain strings drawn in this Font Awesome asset font, so each icon TextView
        // needs this typeface before its glyph text is set.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        backLayout = findViewById(R.id.bar_rl_back);
        loginLayout = findViewById(R.id.bar_rl_login);
        backTextView = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);
        backTextView.setTypeface(appTypeface);
        backIcon.setTypeface(iconTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));

        loginTextView = findViewById(R.id.bar_txt_login);
        loginIcon = findViewById(R.id.bar_img_login);
        loginTextView.setTypeface(appTypeface);
        loginIcon.setTypeface(iconTypeface);
        loginIcon.setText(getResources().getString(R.string.font_awesome_pfile));

        forgetPasswordView = findViewById(R.id.act_login_txt_forgetpas);
        forgetPasswordView.setTypeface(appTypeface);

        registerText = findViewById(R.id.act_login_txt_txtregister);
        registerText.setTypeface(appTypeface);

        showPasswordCheckBox = findViewById(R.id.act_login_ch_showpas);
        showPasswordCheckBox.setTypeface(appTypeface);

        emailInput = findViewById(R.id.act_login_edt_mail);
        emailInput.setTypeface(appTypeface);

        // The username hint comes from the register-form settings, so it can ask for a phone or an
        // email. Translation is applied only after the hint is set.
        SmsSettings smsSettings = new SmsSettings(preferences.getString("pref_register_frm",""));
        emailInput.setHint(smsSettings.getLoginTitle(this));


        Translator translator = new Translator(this, preferences.getInt("pref_language",1));
        translator.translateView(emailInput);

        passwordInput = findViewById(R.id.act_login_edt_pas);
        passwordInput.setTypeface(appTypeface);

        Translator translator2 = new Translator(this, preferences.getInt("pref_language",1));
        translator2.translateView(passwordInput);

        loginButton = findViewById(R.id.act_login_btn_login);
        loginButton.setTypeface(appTypeface);

        // Chooses the back glyph and the checkbox text direction from the layout direction. This
        // overrides the glyph set earlier, which is kept only in the RTL case.
        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
            showPasswordCheckBox.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
            showPasswordCheckBox.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * Closes this screen when a launched activity returns result code 9002. The check is on the
     * result code, not the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 9002) {
            onBackPressed();
        }
    }

    /**
     * Each color is built from a bare hex setting with "#" prepended. Color.parseColor throws
     * IllegalArgumentException on malformed or empty hex, and since this runs inside onCreate, a
     * bad stored value stops the screen from opening.
     */
    private void applyColors() {
        RelativeLayout relativeLayout = findViewById(R.id.bar);
        relativeLayout.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        backTextView.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        loginTextView.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        loginIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        loginButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        loginButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        // Reuses the same variable for the screen's root layout, which takes the main background
        // color.
        relativeLayout = findViewById(R.id.act_login);
        relativeLayout.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.MAIN_BG_KEY)));

        // setButtonTintList exists on CompoundButton only from API 21, so older versions tint the
        // checkbox through the CompoundButtonCompat helper.
        if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(showPasswordCheckBox, ColorStateList.valueOf(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY))));
        } else {
            showPasswordCheckBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY))));
        }
    }

}
