/*
 * Sets up a portrait screen with a coloured title bar and three password fields, and colours the
 * bar, status bar and button from the stored app settings. A tap on the button first checks the
 * fields locally. It then sends the stored login with the old and new password through an
 * HttpTask. When the JSON "result" has a true status, the listener writes the new password into
 * both stored login preferences and goes back. One Translator, built in onCreate, serves the
 * layout and every later toast.
 */
package com.mivanix.tickets.Module_Register.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.request.ApiRequests;
import com.mivanix.tickets.Module_Register.request.HttpTask;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import org.json.JSONObject;

/**
 * Changes the logged-in user's password: the server checks the current one. On success the new
 * password replaces the stored one, so later logins and payments keep working.
 */
public class Act_ChengePass extends AppCompatActivity {

    AppSettings settings;
    PrefManager prefs;
    Typeface appFont, iconFont;
    RtlHelper direction;
    Translator translator;
    Context context;

    TextView txtTitle, txtBack, txtImgTitle, txtImgBack;
    LinearLayout lnBack;
    EditText edtOldPass, edtNewPass, edtNewPass2;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_chenge_pass);
        context = this;
        prefs = new PrefManager(context);
        // This fallback settings JSON is used when none is stored. It gives the bar background and
        // text colours as six-digit hex without "#", so every colour below prepends "#" before
        // Color.parseColor.
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\"clr_act_bg\":\"ce3b3c\",\"clr_act_text\":\"ffffff\"}}"));
        direction = new RtlHelper(this);
        // setStatusBarColor exists only from API 21; the flag lets the window draw the status bar
        // background itself, without which the colour is not applied.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // This pass covers views inflated from the layout; texts set later in code are translated
        // one by one through translator.translate.
        translator.translateView(getWindow().getDecorView().getRootView());
        // initViews must run first, because bindListeners and applyColors use the views it looks
        // up.
        initViews();
        bindListeners();
        applyColors();
    }

    private void initViews() {
        appFont = PrefManager.getTypeface(context);
        // The icon TextViews show glyphs from this font, so their texts are strings drawn in it,
        // not readable words.
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        txtTitle = (TextView) findViewById(R.id.bar_txt_title);
        txtBack = (TextView) findViewById(R.id.bar_txt_back);
        txtImgTitle = (TextView) findViewById(R.id.bar_img_title);
        txtImgBack = (TextView) findViewById(R.id.bar_img_back);
        txtTitle.setTypeface(appFont);
        txtTitle.setText(translator.translate(getResources().getString(R.string.frg_pfile_changepass)));
        txtBack.setTypeface(appFont);
        txtImgTitle.setTypeface(iconFont);
        txtImgTitle.setText(getResources().getString(R.string.font_awesome_changepass));
        txtImgBack.setTypeface(iconFont);
        // Right-to-left and left-to-right use different back glyph strings.
        if (direction.isRtl())
            txtImgBack.setText(getResources().getString(R.string.font_awesome_back));
        else
            txtImgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));
        lnBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        edtOldPass = (EditText) findViewById(R.id.act_chenge_pass_edt_old);
        edtNewPass = (EditText) findViewById(R.id.act_chenge_pass_edt_new);
        edtNewPass2 = (EditText) findViewById(R.id.act_chenge_pass_edt_new2);
        edtOldPass.setTypeface(appFont);
        edtNewPass.setTypeface(appFont);
        edtNewPass2.setTypeface(appFont);
        btnSubmit = (Button) findViewById(R.id.act_chenge_pass_btn);
        btnSubmit.setTypeface(appFont);
        // The button reuses the already translated title text, so this has to run after txtTitle
        // is set above.
        btnSubmit.setText(txtTitle.getText());
    }

    private void applyColors() {
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        txtTitle.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtImgTitle.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtBack.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtImgBack.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        btnSubmit.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        btnSubmit.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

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
                // The new password is read once into a final, so the response listener stores
                // exactly the value that was sent, even if the field changes while the request
                // runs.
                final String newPass = edtNewPass.getText().toString();
                // The checks run in order and stop at the first failure: empty old password, then
                // empty new password, then a mismatch with the repeat. A request is sent only when
                // all three pass.
                if (edtOldPass.getText().toString().equals("")) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPass.equals("")) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is an exact string comparison, so "abc" and "abc " count as different and
                // are rejected.
                if (!newPass.equals(edtNewPass2.getText().toString())) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_compare_pass)), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request carries the stored "pref_userlogin" (empty when unset), the old
                // password as typed and the new one.
                HttpTask httpTask = new HttpTask(context, ApiRequests.getChangePasswordUrl(prefs.getString("pref_userlogin", ""),
                        edtOldPass.getText().toString(), newPass), true);
                httpTask.setListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(String jsonString, int statusCode, LoadingDialog loadingDialog) {
                        // The loading dialog is closed first on every success path, including when
                        // parsing fails below.
                        loadingDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(jsonString).getJSONObject("result");
                            // Only a true status updates the stored data and leaves the screen; in
                            // either case the server's "msg" is shown afterwards.
                            if (result.getBoolean("status")) {
                                // The stored login keeps the password too: payments and the
                                // profile edit send it, and the next login reads it.
                                prefs.putString("pref_passlogin", newPass);
                                // The stored login JSON must hold a "customer" object. If the
                                // preference is empty or lacks it, a JSONException jumps to the
                                // catch: "pref_passlogin" is already written, the screen stays
                                // open and the parse error toast shows.
                                JSONObject login = new JSONObject(prefs.getString("pref_info_login", ""));
                                login.getJSONObject("customer").put("pass", newPass);
                                prefs.putString("pref_info_login", login.toString());
                                // This leaves through the same path as the bar's back button, with
                                // its slide animation.
                                onBackPressed();
                            }
                            Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, int code, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                        // Every failure path shows one generic translated connection message; the
                        // code and the exception are not shown.
                        Toast.makeText(context, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    }

                    // These two-argument callbacks stay empty; this screen acts only on the
                    // variants that hand over the loading dialog.
                    @Override
                    public void onSuccess(String jsonString, int statusCode) {
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                    }
                });
                // execute starts the request, and its outcome comes back through the listener set
                // above.
                httpTask.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed, which finishes the screen, so the slide animation
        // applies to this exit, whether it comes from the system back key or from the calls above.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
