/*
 * Collects a username, an email and two password fields, validates them in a fixed order, and
 * posts a registration request through PostFetcher. The JSON reply decides the outcome. On "error"
 * 1 the user object is saved under "pref_info_login" and the activity finishes with result 9002;
 * other values show a message and leave the form open. An optional rules checkbox, driven by
 * AppSettings.getSendRegisterRules(), must be ticked before sending, and tapping its text opens
 * the rules page in Act_Webview. onCreate inflates the layout and builds the translator before
 * initViews, setupListeners and applyColors, which rely on those.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import org.json.JSONObject;

public class Act_Register extends AppCompatActivity {

    AppCompatEditText emailEdit;
    AppCompatEditText usernameEdit;
    AppCompatEditText passwordEdit;
    AppCompatEditText confirmPasswordEdit;

    Button registerButton;
    LinearLayout backLayout;
    TextView backTextView;
    TextView titleTextView;
    TextView backIconView;
    TextView titleIconView;
    ImageView ruleCheckIcon;
    RelativeLayout ruleContainer;
    LinearLayout ruleLayout;
    TextView ruleTextView;
    /**
     * Starts false. initViews forces it to true when rule acceptance is not required, and after
     * that the checkbox icon toggles it.
     */
    boolean rulesAccepted=false;
    Typeface typeface;
    Typeface iconTypeface;

    Context context;
    PrefManager prefManager;
    RtlHelper directionHelper;
    AppSettings appSettings;
    Translator translator;

    private void initViews(){
        // PrefManager supplies the text typeface, and FontAwesome glyphs are used for the bar
        // icons.
        typeface= PrefManager.getTypeface(context);
        iconTypeface=Typeface.createFromAsset(getAssets(),"font/fontawesome-webfont.ttf");
        emailEdit=findViewById(R.id.act_register_edt_mail);
        emailEdit.setTypeface(typeface);
        usernameEdit=findViewById(R.id.act_register_edt_username);
        usernameEdit.setTypeface(typeface);
        passwordEdit=findViewById(R.id.act_register_edt_pas);
        passwordEdit.setTypeface(typeface);
        confirmPasswordEdit=findViewById(R.id.act_register_edt_pas2);
        confirmPasswordEdit.setTypeface(typeface);
        registerButton=findViewById(R.id.act_register_btn_register);
        registerButton.setTypeface(typeface);

        backLayout=findViewById(R.id.bar_rl_back);
        backTextView=findViewById(R.id.bar_txt_back);
        backTextView.setTypeface(typeface);
        titleTextView=findViewById(R.id.bar_txt_title);
        titleTextView.setTypeface(typeface);

        backIconView=findViewById(R.id.bar_img_back);
        backIconView.setTypeface(iconTypeface);
        backIconView.setText(getResources().getString(R.string.font_awesome_back));
        titleIconView=findViewById(R.id.bar_img_title);
        titleIconView.setTypeface(iconTypeface);
        titleIconView.setText(getResources().getString(R.string.font_awesome_pfile));

        ruleLayout=findViewById(R.id.act_register_rlrule);
        ruleContainer=findViewById(R.id.rl_chack);
        ruleCheckIcon=findViewById(R.id.act_register_icrule);
        ruleTextView=findViewById(R.id.act_register_txtrule);
        ruleTextView.setTypeface(typeface);
        // When the rules setting reports success as false, the whole rule row is hidden and
        // acceptance is preset, so the rules check in the register click never blocks. Otherwise
        // the setting's message becomes the tappable rule text.
        if(!appSettings.getSendRegisterRules().success){
            ruleLayout.setVisibility(View.GONE);
            rulesAccepted=true;
        }else {
            ruleTextView.setText(appSettings.getSendRegisterRules().message);
        }
        RelativeLayout order = (RelativeLayout)this.findViewById(R.id.act_register);
        // A hex colour from settings with "#" prepended, as Color.parseColor expects.
        order.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting( appSettings.MAIN_BG_KEY)));

        //language detection
          if(directionHelper.isRtl()) {
            backIconView.setText(getResources().getString(R.string.font_awesome_back));
        }else {
            backIconView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

    }


    private void setupListeners(){
        // The checks run in a fixed order and stop at the first failure with a single toast. For
        // example, an empty username is reported even when every other field is also empty.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(usernameEdit.getText().toString().equals("")){
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_user_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(emailEdit.getText().toString().equals("")){
                    Toast.makeText(context,translator.translate( getResources().getString(R.string.act_register_edt_email_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The format check runs only after the empty check, so an empty email gets its own
                // message; a malformed one shows a fixed message passed through the translator.
                if(!FormField.isValidEmail(emailEdit.getText().toString())){
                    Toast.makeText(context,String.format("%s",translator.translate("ایمیل صحیح نمی باشد.")),Toast.LENGTH_SHORT).show();

                    return;
                }

                if(passwordEdit.getText().toString().equals("")){
                    Toast.makeText(context,translator.translate( getResources().getString(R.string.act_register_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(confirmPasswordEdit.getText().toString().equals("")){
                    Toast.makeText(context,translator.translate( getResources().getString(R.string.act_register_edt_pas2_isnull)), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The comparison ignores surrounding spaces, so "abc " and "abc" pass, but the
                // untrimmed password text is what gets sent and stored.
                if(!passwordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())){
                    Toast.makeText(context,translator.translate( getResources().getString(R.string.act_register_edt_compare_pass)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!rulesAccepted){
                    // The translated rule prompt has its "#" placeholder replaced by the current
                    // rule text.
                    Toast.makeText(context,
                            ( translator.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)))
                                .replace("#",ruleTextView.getText().toString()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is built from the current field values; the listener is attached
                // below, before start() is called.
                PostFetcher postFetcher=new PostFetcher(context, ApiRequests.registerUrl(),
                        ApiRequests.registerParams(usernameEdit.getText().toString(),emailEdit.getText().toString(),passwordEdit.getText().toString()),true);
                // Only the overloads that receive a LoadingDialog dismiss it and report to the
                // user; the others do nothing or only print the stack trace.
                postFetcher.listener=new PostFetcher.PostCallback() {
                    @Override
                    public void onSuccess(String response, int which) {
                    }

                    @Override
                    public void onSuccess(String response, int which, LoadingDialog loadingDialog) {
                        // Dismissed first so the dialog closes whichever branch below runs,
                        // including parse failures.
                        loadingDialog.dismiss();
                        try
                        {
                            JSONObject jsonObject=new JSONObject(response);
                            JSONObject customerObject=new JSONObject();
                            if(jsonObject.getInt("error")==1){
                                // registration succeeded: store the user as the logged-in customer
                                JSONObject user = jsonObject.getJSONObject("user");

                                // The stored user record gets the typed password under
                                // ApiRequests.loginPassKey and a "user_login" copy of "username".
                                // The same object is then saved as both "customer" and "meta".
                                user.put(ApiRequests.loginPassKey, passwordEdit.getText().toString());
                                user.put("user_login", user.getString("username"));

                                customerObject.put("customer",user);
                                customerObject.put("meta",user);
                                prefManager.putString("pref_info_login",customerObject.toString());
                                Toast.makeText(context,
                                        translator.translate( getResources().getString(R.string.act_register_str_ResultApi_1)),
                                        Toast.LENGTH_SHORT).show();
                                // 9002 tells the caller that registration completed, and finish()
                                // returns to it.
                                setResult(9002,getIntent());
                                finish();
                            }
                            else if(jsonObject.getInt("error")==0)
                            {
                                // On 0 the server's own "msg" is shown untranslated, and the form
                                // stays open for correction.
                                Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Any other code is reported as a generic server error.
                                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error))+"\n"+
                                                        translator.translate(getResources().getString(R.string.ErrorServer)),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            // Covers malformed JSON or missing keys such as "user" or "username",
                            // all reported as a server error.
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error))+"\n"+
                                                    translator.translate(getResources().getString(R.string.ErrorServer)),
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e, int which) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onError(Exception e, int which, LoadingDialog loadingDialog) {
                        loadingDialog.dismiss();
                        // Transport failures get a connection-error message instead of the
                        // server-error one.
                        Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error))+"\n"+
                                                translator.translate(getResources().getString(R.string.ErrorConnection)),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }


                };

                postFetcher.start();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the bar finishes without setResult, so the caller never receives
                // 9002 this way.
                finish();
            }
        });
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page, whose URL is the details field of the same rules setting.
                startActivity(new Intent(Act_Register.this,Act_Webview.class)
                        .putExtra(Act_Webview.EXTRA_URL,appSettings.getSendRegisterRules().details));
            }
        });
        ruleCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking colours the rule text with the bar colour and shows a filled box.
                // Unticking restores the default colour and an empty box.
                if(!rulesAccepted){
                    ruleTextView.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_BG_KEY)));
                    ruleCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_black_24dp));
                    rulesAccepted=true;
                }else{
                    ruleTextView.setTextColor(getResources().getColor(R.color.color_text_act_send));
                    ruleCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));
                    rulesAccepted=false;
                }
            }
        });
    }

    private void applyColors(){
        // The bar background and the register button use ACT_BG_KEY; all bar text and the button
        // label use ACT_TEXT_KEY.
        RelativeLayout order = (RelativeLayout)this.findViewById(R.id.bar);
        order.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_BG_KEY)));
        backTextView.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_TEXT_KEY)));
        backIconView.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_TEXT_KEY)));
        titleTextView.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_TEXT_KEY)));
        titleIconView.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_TEXT_KEY)));

        registerButton.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_BG_KEY)));
        registerButton.setTextColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_TEXT_KEY)));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context=this;
        //zaban////////////
        prefManager=new PrefManager(context);
        directionHelper=new RtlHelper(context);

        // Uses the same built-in default settings JSON as the gallery screen when "pref_setting"
        // is missing.
        appSettings=new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        //statusbar colored
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // setStatusBarColor exists only from API 21, hence the guard; the status bar takes the
            // same colour as the bar.
            window.addFlags(-2147483648);
            window.setStatusBarColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_register);

        // The language index comes from "pref_language" with a default of 1. translateView walks
        // the inflated root, so it has to follow setContentView.
        translator=new Translator(this,prefManager.getInt("pref_language",1));
        translator.translateView(getWindow().getDecorView().getRootView());
        // initViews runs before setupListeners and applyColors, because both use the view fields
        // it assigns.
        initViews();
        setupListeners();
        applyColors();
    }
}
