/*
 * Drives a code-verified sign-in. The user types an identifier, a VerifyDialog confirms it with a
 * code, and the verification result decides between logging in an existing account and registering
 * one without a password. A text watcher keeps the identifier in username, and password is filled
 * only from the verification result, so loginCustomer depends on onCodeAccepted having run first.
 * Every network path shows a LoadingDialog and posts through PostFetcher. On success each one
 * writes the same three login preferences and reports back through the LoginListener held in
 * forgetDialog.
 */
package com.mivanix.tickets.Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Module_Register.VerifyDialog;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

    public Activity activity;
    Typeface typeface;
    AppCompatEditText emailInput;
    Button loginButton;
    RtlHelper direction;
    PrefManager prefs;
    AppSettings settings;
    /**
     * Callback for every outcome. Each call passes the current loadingDialog, which stays null
     * until a network request has started.
     */
    private LoginListener forgetDialog;
    /**
     * Set from the verification result's rand value in onCodeAccepted; it stays empty until then.
     */
    String password = "";
    /**
     * Mirrors the login field on every keystroke through the text watcher registered in onCreate.
     */
    String username = "";

    Translator translator;
    Boolean isRegistered = false;
    LoadingDialog loadingDialog;

    public LoginDialog(Activity a, LoginListener forgetDialog) {
        super(a);
        activity = a;
        typeface = PrefManager.getTypeface(a);
        prefs = new PrefManager(activity);
        // This field translator is used by the click handler and the network callbacks. onCreate
        // builds a separate local one only to translate the layout.
        translator = new Translator(activity, prefs.getInt("pref_language", 1));
        this.forgetDialog = forgetDialog;
        // The same built-in default as ForgetPasswordDialog is used when pref_setting is missing,
        // so the ACT_BG_KEY and ACT_TEXT_KEY lookups in onCreate have values.
        String sttmp = prefs.getString("pref_setting", "{\"app_setting\":{\n" +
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
                "}}");
        settings = new AppSettings(sttmp);
        direction = new RtlHelper(activity);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_login);
        Translator translator = new Translator(activity, prefs.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        emailInput = (AppCompatEditText) findViewById(R.id.dlg_login_edt_mail);
        loginButton = (Button) findViewById(R.id.dlg_login);
        if (direction.isRtl()) {
            emailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            emailInput.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        SmsSettings frm_settings = new SmsSettings(prefs.getString("pref_register_frm", ""));
        emailInput.setHint(frm_settings.getLoginTitle(activity));
        // Both the hint and the keyboard input type come from the saved registration form in
        // pref_register_frm.
        emailInput.setInputType(frm_settings.getLoginFieldType());
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The click handler and both login requests read this copy rather than the field
                // itself.
                username = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Button colours are the stored hex strings with a hash prepended. An invalid value makes
        // Color.parseColor throw during onCreate.
        loginButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        loginButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        loginButton.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        setButtonListeners();
        setCanceledOnTouchOutside(false);
    }


    void setButtonListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login field must be exactly 11 characters long
                if (username.trim().length() != 11) {
                    // The toast joins the translated hint and the translated is_not_correct string
                    // with a space. For example, a 10-character entry shows the field's hint
                    // followed by that message, and no verification is started.
                    Toast.makeText(activity, String.format("%s %s",
                            translator.translate(emailInput.getHint().toString()),
                            translator.translate(activity.getResources().getString(R.string.is_not_correct))), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // VerifyDialog receives the identifier and calls back only when a code is
                // accepted. Its result must be JSON with a result object holding is_register and,
                // for registered users, an integer rand.
                VerifyDialog verifyDialog = new VerifyDialog(activity, new VerifyDialog.OnCodeVerifiedListener() {
                    @Override
                    public void onCodeAccepted(String result) {
                        try {
                            JSONObject oResult = new JSONObject(result).getJSONObject("result");
                            isRegistered = oResult.getBoolean("is_register");

                            if (isRegistered) {
                                // Example: {"result":{"is_register":true,"rand":4821}} sets
                                // password to "4821" and logs in with it. When is_register is
                                // false, rand is ignored and the identifier is registered instead.
                                password = String.valueOf(oResult.getInt("rand"));
                                loginCustomer();
                            } else {
                                loginWithoutCode();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed verification result ends here with the JSON parse error
                            // message, and no request is sent.
                            forgetDialog.showError(translator.translate(activity.getResources().getString(R.string.error_parsjson)), loadingDialog);
                        }

                    }
                }, username);
                verifyDialog.show();



            }
        });
    }

    public interface LoginListener {
        void showError(String error, LoadingDialog dialog);

        void onLoginSuccess(String username, LoadingDialog dialog);
    }

    /**
     * Logs in an existing account with username and the code-derived password. The loading dialog
     * is shown before the request and passed to each listener call. FeatureChecker picks the
     * endpoint: with F-register enabled it uses the register module's login form URL and expects a
     * customer object; otherwise it uses the general login URL and expects a user object. Both
     * paths treat error == 1 as success.
     */
    private void loginCustomer() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(R.string.plase));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        if (FeatureChecker.isEnabled("F-register")) {
            PostFetcher fetcherStatus = new PostFetcher(activity, com.mivanix.tickets.Module_Register.request.ApiRequests.getLoginFormUrl(),
                    com.mivanix.tickets.Module_Register.request.ApiRequests.buildLoginParams(username, password), false);
            // The three-argument callbacks only dismiss the dialog PostFetcher hands them. The
            // two-argument ones parse the body and report to the listener.
            fetcherStatus.listener = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String result, int from, LoadingDialog dialog) {
                    dialog.dismiss();

                }

                @Override
                public void onError(Exception e, int from, LoadingDialog dialog) {
                    dialog.dismiss();
                    forgetDialog.showError(translator.translate(activity.getResources().getString(R.string.ErrorConnection)),
                            dialog);
                }

                @Override
                public void onSuccess(String result, int from) {
                    try {
                        JSONObject oResult = new JSONObject(result);
                        // Codes: 1 is success, -2 an unknown user, -3 a wrong password, and
                        // anything else a server error. A body that is not JSON or lacks error
                        // falls into the catch with the same server error text.
                        if (oResult.getInt("error") == 1) {
                            JSONObject oUser = oResult.getJSONObject("customer");
                            oUser.put("username",username);
                            oUser.put("pass",password);
                            oResult.remove("customer");
                            oResult.put("customer",oUser);

                            oResult.put("id",oUser.getString("id"));
                            oResult.put("username",oUser.getString("username"));
                            oResult.put("email",oUser.getString("email"));

                            // These three preferences form the saved login: the full record, the
                            // password and the identifier. Both branches here and loginWithoutCode
                            // write the same keys.
                            prefs.putString("pref_info_login", oResult.toString());
                            prefs.putString("pref_passlogin", password);
                            prefs.putString("pref_userlogin", username);
                            forgetDialog.onLoginSuccess(username, loadingDialog);
                            // The login dialog closes only on success. On any error it stays open,
                            // so the user can try again.
                            LoginDialog.this.dismiss();
                        } else if (oResult.getInt("error") == -2) {
                            forgetDialog.showError(
                                    translator.translate(activity.getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user)),
                                    loadingDialog);
                        }else if (oResult.getInt("error") == -3) {
                            forgetDialog.showError(
                                    translator.translate(activity.getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass)),
                                    loadingDialog);
                        } else {
                            forgetDialog.showError(
                                    translator.translate(activity.getResources().getString(R.string.server_error)),
                                    loadingDialog);

                        }

                    } catch (Exception pe) {
                        forgetDialog.showError(
                                translator.translate(activity.getResources().getString(R.string.server_error)),
                                loadingDialog);
                        pe.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e, int from) {
                    forgetDialog.showError(translator.translate(activity.getResources().getString(R.string.ErrorConnection)),
                            loadingDialog);
                }
            };
            fetcherStatus.start();
        } else {
            // Used when F-register is off. The URL and parameters come from the general
            // ApiRequests rather than from the register module's.
            PostFetcher fetcherStatus = new PostFetcher(activity, ApiRequests.loginUrl(),
                    ApiRequests.loginParams(username,password), false);
            fetcherStatus.listener = new PostFetcher.PostCallback() {
                @Override
                public void onSuccess(String result, int from, LoadingDialog dialog) {
                    dialog.dismiss();

                }

                @Override
                public void onError(Exception e, int from, LoadingDialog dialog) {
                    dialog.dismiss();
                    forgetDialog.showError(translator.translate(activity.getResources().getString(R.string.internet_error))
                                    + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)),
                            dialog);
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String result, int from) {
                    try {
                        JSONObject oResult = new JSONObject(result);
                        JSONObject oUser = new JSONObject();

                        // Here 1 is success and 0 maps to the act_login_str_ResultApi_0 message.
                        // Any other code, a non-JSON body or a missing field gives the internet
                        // and server error text.
                        if (oResult.getInt("error") == 1) {
                            // The user object gains the password under ApiRequests.loginPassKey
                            // and a user_login copy of its username. The saved record then holds
                            // that same object under both customer and meta, dropping the rest of
                            // the response.
                            oUser = oResult.getJSONObject("user");
                            oUser.put(ApiRequests.loginPassKey, password);
                            oUser.put("user_login",oUser.getString("username"));

                            oResult = new JSONObject();
                            oResult.put("customer", oUser);
                            oResult.put("meta", oUser);

                            prefs.putString("pref_info_login", oResult.toString());
                            prefs.putString("pref_passlogin", password);
                            prefs.putString("pref_userlogin", username);
                            forgetDialog.onLoginSuccess(username, loadingDialog);
                            LoginDialog.this.dismiss();
                        } else if(oResult.getInt("error") == 0 ){
                            forgetDialog.showError(
                                    translator.translate(activity.getResources().getString(R.string.act_login_str_ResultApi_0)),
                                    loadingDialog);
                        }else {
                            forgetDialog.showError(
                                    translator.translate(activity.getResources().getString(R.string.internet_error))
                                            + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),
                                    loadingDialog);
                        }

                    } catch (Exception pe) {
                        forgetDialog.showError(
                                translator.translate(activity.getResources().getString(R.string.internet_error))
                                        + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),
                                loadingDialog);
                        pe.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e, int from) {
                    forgetDialog.showError(
                            translator.translate(activity.getResources().getString(R.string.internet_error))
                                    + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),
                            loadingDialog);
                    e.printStackTrace();
                }
            };
            fetcherStatus.start();
        }


    }

    /**
     * Registers or signs in the identifier without a password by posting only username to the
     * register-without-password URL. Unlike loginCustomer, the response is wrapped in a result
     * object whose status field decides the outcome. The saved password comes from the server's
     * user object rather than from password.
     */
    private void loginWithoutCode() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(R.string.plase));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        PostFetcher fetcherStatus = new PostFetcher(activity, ApiRequests.registerWithoutPasswordUrl(),
                ApiRequests.emailParams(username), false);
        fetcherStatus.listener = new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String result, int from, LoadingDialog dialog) {
                dialog.dismiss();

            }

            @Override
            public void onError(Exception e, int from, LoadingDialog dialog) {
                // This variant only dismisses and logs; it does not notify the listener.
                dialog.dismiss();

                e.printStackTrace();
            }

            @Override
            public void onSuccess(String result, int from) {
                try {
                    JSONObject oResult = new JSONObject(result).getJSONObject("result");
                    JSONObject oUser = new JSONObject();

                    // Status 1 is success, and -1 shows the server-provided msg after translation.
                    // Anything else gives the generic internet and server error.
                    if (oResult.getInt("status") == 1) {
                        // The user object must contain username and pass. Otherwise getString
                        // throws and the catch reports the generic error.
                        oUser = oResult.getJSONObject("user");
                        oUser.put("user_login",oUser.getString("username"));
                        oUser.put("pass",oUser.getString("pass"));

                        oResult = new JSONObject();
                        oResult.put("customer", oUser);
                        oResult.put("meta", oUser);

                        prefs.putString("pref_info_login", oResult.toString());
                        prefs.putString("pref_passlogin", oUser.getString("pass"));
                        prefs.putString("pref_userlogin", oUser.getString("username"));
                        // The listener gets the typed username, while the saved pref_userlogin is
                        // the server's username.
                        forgetDialog.onLoginSuccess(username, loadingDialog);
                        LoginDialog.this.dismiss();
                    } else if(oResult.getInt("status") == -1){
                        forgetDialog.showError(
                                translator.translate(oResult.getString("msg")),
                                loadingDialog);
                    }else {
                        forgetDialog.showError(
                                translator.translate(activity.getResources().getString(R.string.internet_error))
                                        + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),
                                loadingDialog);
                    }

                } catch (Exception pe) {
                    // The exception message is logged under the Place tag before the generic error
                    // is reported.
                    Log.i("Place", "error<>" + pe.getMessage());

                    forgetDialog.showError(
                            translator.translate(activity.getResources().getString(R.string.internet_error))
                                    + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorServer)),
                            loadingDialog);
                    pe.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int from) {
                forgetDialog.showError(
                        translator.translate(activity.getResources().getString(R.string.internet_error))
                                + "\n" + translator.translate(activity.getResources().getString(R.string.ErrorConnection)),
                        loadingDialog);
                e.printStackTrace();
            }
        };
        fetcherStatus.start();
    }

}
