/*
 * Launch screen that applies the stored text direction and colors, starts the push library,
 * registers device details in the background, and runs a sync through SyncManager. When the sync
 * succeeds, it reloads settings, waits the configured splash delay on a worker thread, opens
 * either the language picker or the main screen, and finishes. When the sync fails, it opens
 * Act_tryagain in a cleared task. An intent whose flags are exactly NEW_TASK|REORDER_TO_FRONT
 * makes the screen finish at once and skips navigation after the delay. prefManager and
 * appSettings are set in onCreate, and appSettings is replaced when the sync succeeds.
 */
package com.mivanix.tickets.Act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ronash.pushe.Pushe;

import com.google.android.gms.iid.InstanceID;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.network.SyncManager;
import com.mivanix.tickets.preferences.PrefManager;
import com.rey.material.widget.ProgressView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Splash extends AppCompatActivity {
    ProgressView progressView;
    Context context;
    PrefManager prefManager;
    AppSettings appSettings;
    /**
     * Written on the worker thread before the UI runnable is posted, so the runnable sees the
     * fetched token.
     */
    String gcmToken = "";

    /**
     * InstanceID.getToken blocks, so it runs on a new thread. The request parameters are then
     * built on the UI thread and posted with PostFetcher. If the token fetch throws, it is only
     * logged and no request is sent. The callbacks are empty, so the server's reply and any error
     * are ignored.
     */
    private void registerDeviceToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(Act_Splash.this);
                    gcmToken = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Read from manifest meta-data named "<package>.app_id"; it is null
                            // when absent, and the cast requires the stored value to be a String.
                            String app_id = (String) getMetaDataValue(getPackageName() + ".app_id");
                            String device_id = gcmToken;
                            String device_type = "1";
                            String language = Locale.getDefault().getLanguage();
                            String app_version = "";
                            try {
                                app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String device_model = Build.MODEL;
                            String os_version = Build.VERSION.RELEASE;
                            // Stays "0" with no stored login. It becomes "" once a login string
                            // exists, and "1" only after CustomerInfo parses it. If the JSON is
                            // malformed, the request goes out with "" and an empty id and name.
                            String is_login_str = "0";
                            String id_customer = "";
                            String name_customer = "";
                            if (!prefManager.getString("pref_info_login", "").equals("")) {
                                is_login_str = "";
                                CustomerInfo customer_info = null;
                                try {
                                    customer_info = new CustomerInfo(new JSONObject(prefManager.getString("pref_info_login", "")));
                                    is_login_str = "1";
                                    id_customer = String.valueOf(customer_info.getCustomerId());
                                    name_customer = prefManager.getString("pref_userlogin", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Bundles every collected field in the order that
                            // ApiRequests.deviceInfoParams expects.
                            ArrayList<NameValuePair> params = ApiRequests.deviceInfoParams(app_id, device_id, device_type, language, app_version, device_model, os_version, is_login_str, id_customer, name_customer);
                            PostFetcher fetcher = new PostFetcher(getApplication(), ApiRequests.oneSignalUrl(), params, false);
                            fetcher.listener = new PostFetcher.PostCallback() {
                                @Override
                                public void onSuccess(String response, int id) {

                                }

                                @Override
                                public void onSuccess(String response, int id, LoadingDialog loadingDialog) {

                                }

                                @Override
                                public void onError(Exception error, int id) {

                                }

                                @Override
                                public void onError(Exception error, int id, LoadingDialog loadingDialog) {

                                }
                            };
                            fetcher.start();
                        }
                    });

                } catch (Exception e) {
                    // Catches failures of the token fetch and of posting the runnable; in either
                    // case the device is not registered this launch.
                    Log.d("Place", "Failed to complete token refresh", e);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Called from onCreate and again from the permission result for request code 124 once storage
     * access is granted. Each call creates a new SyncManager and a new listener.
     */
    private void checkNetworkAndStart() {
        SyncManager syncManager = new SyncManager(this);
        syncManager.setListener(new SyncManager.SyncListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(int statusCode) {
                try {
                    // Settings are rebuilt from "pref_setting" at this point, so the splash delay
                    // comes from whatever is stored when the sync reports success.
                    appSettings = new AppSettings(prefManager.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
                    progressView.stop();
                    new Thread(new Runnable() {
                        @SuppressLint("WrongConstant")
                        public void run() {
                            // The delay is in seconds, with "1" used when the setting is empty,
                            // and is trimmed before parsing. For example, " 3 " gives a sleep of
                            // 3000 ms. Any text that is not a number falls back to 0, which means
                            // no wait.
                            Long i = 0L;
                            try {
                                i = Long.valueOf(appSettings.getSettingNonEmpty(AppSettings.DELAY_SPLASH_KEY, "1").trim());
                            } catch (Exception ee) {
                                i = 0L;
                            }

                            try {
                                Thread.sleep(i * 1000);
                                // Rechecked after the sleep, so an intent carrying exactly
                                // NEW_TASK|REORDER_TO_FRONT neither navigates nor finishes.
                                // Because the flags are compared for equality, any extra flag
                                // skips this exit.
                                if (getIntent() == null) {
                                    return;
                                }
                                if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
                                    return;
                                }
                                // The language picker opens only when no language is stored (-1)
                                // and the "F-multi-lang" feature is enabled; in all other cases
                                // the main screen opens.
                                if (prefManager.getInt("pref_language", -1) == -1 && FeatureChecker.isEnabled("F-multi-lang")) {
                                    startActivity(new Intent(Act_Splash.this, Act_Lang.class));
                                } else {
                                    startActivity(new Intent(Act_Splash.this, Act_Main.class));
                                }

                                // Finishing removes the splash screen, so Back from the next
                                // screen does not return here.
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Any exception while loading settings or starting the delay thread takes the
                    // same path as a sync failure.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                if (error != null)
                    error.printStackTrace();
                progressView.stop();
                Intent intent = new Intent(Act_Splash.this, Act_tryagain.class);
                // NEW_TASK with CLEAR_TASK clears the whole task, this splash included, before the
                // retry screen starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        syncManager.startSync();
    }

    /**
     * requestWindowFeature must be called before setContentView. The direction and settings are
     * also set up first, because the status bar and background colors read from them.
     */
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        //Prefmanager
        prefManager = new PrefManager(context);
        new RtlHelper(this).setDirection(prefManager.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        appSettings = new AppSettings(prefManager.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // A relaunch with exactly these flags closes the splash screen before any layout, push
        // setup or sync starts.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
            finish();
            return;
        } else {
            //set status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
            }
            setContentView(R.layout.act_splash);
            //init Pushe
            Pushe.initialize(this, true);

            // Device registration runs alongside the sync and does not affect navigation.
            registerDeviceToken();

            //init view
            PrefManager.getTypeface(getBaseContext());
            progressView = (ProgressView) findViewById(R.id.act_splash_pview);
            // Stopped by whichever sync callback runs first.
            progressView.start();

            //Set background color
            RelativeLayout main_drawer_layout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
            main_drawer_layout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));

            // The sync starts before the splash image is requested, so the delay timer does not
            // wait on the image.
            checkNetworkAndStart();

            //Fetch splash image
            ImageView imageSplash = (ImageView) findViewById(R.id.act_splash_imgbg);
            try {
                // Loads the splash image URL from settings, or "" when unset. Picasso rejects an
                // empty path with IllegalArgumentException, so the catch shows the launcher icon
                // instead.
                Picasso.with(context)
                        .load(appSettings.getSettingNonEmpty(AppSettings.IMGSPLASH_KEY, ""))
                        .into(imageSplash);
            } catch (Exception e) {
                // Layout params are in raw pixels, so the fallback icon is 256 px square whatever
                // the screen density.
                imageSplash.getLayoutParams().width = 256;
                imageSplash.getLayoutParams().height = 256;
                imageSplash.setImageResource(R.drawable.ic_launcher);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 124, for the storage permissions, is handled here; any other code goes
        // to super.
        switch (requestCode) {
            case 124: {
                // Both permissions are pre-filled as granted, so one missing from the results
                // array counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // With both permissions granted the sync starts again. On denial, API 23 and later
                // show a message and close the screen, while older versions do nothing.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    checkNetworkAndStart();
                } else {
                    // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns null when the package lookup fails, when the app has no meta-data bundle, or when
     * the key is absent.
     */
    private Object getMetaDataValue(String name) {
        Object value = null;
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                value = bundle.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
