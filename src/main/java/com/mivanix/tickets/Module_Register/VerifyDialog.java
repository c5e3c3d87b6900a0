/*
 * Shows a dialog that sends an SMS code request for a mobile number and checks the code the user
 * types. onCreate binds views, disables resend, starts a two-minute countdown and sends the first
 * request. sendVerificationCode stores the server's response body and expected code, which the
 * submit handler compares against the input. On a match, the whole response body goes to the
 * listener and the dialog closes.
 */
package com.mivanix.tickets.Module_Register;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.tickets.Module_Register.request.ApiRequests;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.RequestTask;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDialog extends Dialog {
    public Activity activity;
    EditText codeInput;
    Button submitButton;
    TextView resendText;
    Typeface iconFont;
    AppSettings settings;
    private OnCodeVerifiedListener listener;
    String mobile;
    /**
     * The raw body of the last 200 response, passed whole to the listener on a successful match.
     */
    String responseBody;
    /**
     * Stays empty until a successful send; the submit check never accepts an empty expected code.
     */
    String expectedCode = "";

    public VerifyDialog(Activity activity, OnCodeVerifiedListener listener, String mobile) {
        super(activity);
        this.activity = activity;
        this.iconFont = PrefManager.getTypeface(this.activity);
        settings = new AppSettings(new PrefManager(this.activity).getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.listener = listener;
        this.mobile = mobile;
    }

    void setClickListeners() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendText.setEnabled(false);
                Timer timer = new Timer();
                // Each resend starts a fresh Timer, so its countdown restarts at 2:00 and
                // re-enables the resend link when it ends.
                timer.schedule(new CountdownTask(2 * 60 * 1000L, 0L, timer), 0, 1000);
                sendVerificationCode();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides are trimmed, so surrounding spaces in the input still match; an empty
                // expected code fails even against empty input.
                boolean isValid = !expectedCode.trim().equals("") && expectedCode.trim().equals(codeInput.getText().toString().trim());
                if (isValid) {
                    listener.onCodeAccepted(responseBody);
                    dismiss();
                } else {
                    Toast.makeText(activity, "کد وارد شده صحیح نمی باشد.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_verfiy);
        codeInput = findViewById(R.id.dlg_verfiy_code);
        submitButton = findViewById(R.id.dlg_verfiy_btn);
        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        submitButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        resendText = findViewById(R.id.dlg_verfiy_txt_send);
        resendText.setTypeface(iconFont);
        submitButton.setTypeface(iconFont);
        codeInput.setTypeface(iconFont);

        setClickListeners();
        // Disabling outside-touch cancel keeps the dialog open until verification or dismissal.
        setCanceledOnTouchOutside(false);
        resendText.setEnabled(false);
        Timer timer = new Timer();
        timer.schedule(new CountdownTask(2 * 60 * 1000L, 0L, timer), 0, 1000);
        // The first SMS is requested as soon as the dialog is created, so showing the dialog sends
        // a message.
        sendVerificationCode();
    }

    void sendVerificationCode() {
        // Submit stays disabled until the server confirms a code was sent, because expectedCode is
        // empty before that.
        submitButton.setEnabled(false);
        RequestTask requestTask = new RequestTask(activity, ApiRequests.getRegisterSmsUrl(), "POST");
        requestTask.setParams(ApiRequests.buildSmsParams(mobile));
        requestTask.listener = new RequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object tag, String responseBody, int status) {
                if (status == 200) {
                    VerifyDialog.this.responseBody = responseBody;
                    JSONObject result = null;
                    try {
                        result = new JSONObject(VerifyDialog.this.responseBody).getJSONObject("result");
                        // A false status closes the dialog after showing the server message. A
                        // parse failure or a non-200 response only shows a toast, which leaves
                        // submit disabled until a resend succeeds.
                        if (result.getBoolean("status")) {
                            submitButton.setEnabled(true);
                            // The code arrives as a JSON integer and is compared as a string, so a
                            // code with leading zeros would lose them here.
                            expectedCode = result.getInt("rand") + "";
                            Toast.makeText(activity, activity.getResources().getString(R.string.sms_send), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, String.format("%s %s", String.valueOf(status), activity.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object tag, Exception e, int status) {
                // 1000 signals that there is no internet connection
                if (status == 1000) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, String.format("%s %s", String.valueOf(status), activity.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };

        requestTask.start();
    }


    /**
     * Counts down from totalMillis in 1 s ticks. Each tick hops to the UI thread, since the Timer
     * thread cannot touch views. When time runs out, it cancels its own Timer and re-enables the
     * resend link.
     */
    class CountdownTask extends TimerTask {
        Timer timer;
        Long totalMillis;
        Long elapsedMillis;

        public CountdownTask(Long totalMillis, Long elapsedMillis, Timer timer) {
            this.timer = timer;
            this.totalMillis = totalMillis;
            this.elapsedMillis = elapsedMillis;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The remaining time is read before elapsedMillis advances, so the first tick
                    // shows the full duration. With 120000 ms, tick 1 shows 2:00, tick 2 shows
                    // 1:59, and tick 121 reaches 0 and ends.
                    Long millis = totalMillis - elapsedMillis;
                    elapsedMillis += 1000L;

                    if (millis <= 0L) {
                        timer.cancel();
                        resendText.setEnabled(true);
                        resendText.setText("ارسال مجدد پیامک");
                    } else {
                        long hours = TimeUnit.MILLISECONDS.toHours(millis);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                        // Shows minutes:seconds with seconds zero-padded, for example 65000 ms
                        // becomes "1:05"; hours are not shown.
                        resendText.setText(String.format("%s:%s%s", String.valueOf(minutes), seconds < 10 ? "0" : "", String.valueOf(seconds)));

                    }
                }
            });

        }
    }

    /**
     * Called once, after a correct code, with the body of the send response that carried that
     * code.
     */
    public interface OnCodeVerifiedListener {
        void onCodeAccepted(String resultBody);
    }
}
