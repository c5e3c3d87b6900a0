/*
 * Lets a logged-in customer edit their profile. It reads the stored profile from preferences,
 * downloads a form definition from the server, and adds one input view per field to mainLayout,
 * prefilled from the profile. Each builder seeds registerData with the field's starting value, and
 * text watchers, choice dialogs and map-picker results keep it current. On submit, the editable
 * fields are checked, registerData's meta map is posted, and a successful reply replaces the
 * stored profile before the screen closes. Setup depends on the order in onCreate: preferences,
 * then settings, then profile, then views, listeners and the asynchronous form load.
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
import android.view.View.OnClickListener;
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
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act_Map;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.Module_Register.request.ApiRequests;
import com.mivanix.tickets.Module_Register.request.HttpTask;
import com.mivanix.tickets.R;
import com.mivanix.tickets.fragment.MultiSelectDialog;
import com.mivanix.tickets.fragment.SingleSelectDialog;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.RequestTask;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single screen whose dynamic form state lives in the fields below. All the per-field maps are
 * keyed by the form field's name.
 */
public class Act_CoustomEdit extends AppCompatActivity {

    Button submitButton;
    LinearLayout mainLayout;
    LinearLayout backLayout, addTicketLayout;

    TextView titleText, backText, titleIcon, backIcon;

    Typeface iconFont, textFont;

    /**
     * The profile parsed from "pref_info_login" in onCreate. It supplies prefill values, and it
     * supplies the username, pass and email that are written back after a successful save.
     */
    CustomerInfo customerInfo;

    /**
     * Replaced as a whole by the form-load response. Until that arrives the list is empty, so the
     * submit loop checks nothing.
     */
    List<FormField> formFields = new ArrayList<>();
    /**
     * The working set of values to post, keyed by field name. Field builders seed it, and
     * watchers, dialogs and onActivityResult overwrite entries.
     */
    CustomerInfo registerData = new CustomerInfo();
    PrefManager prefs;
    ProgressBar progressView;

    AppSettings settings;
    RtlHelper rtlHelper;
    /**
     * The address box of each map field, so onActivityResult can find the view named by the
     * returned "name_meta".
     */
    HashMap<String, EditText> editTexts = new HashMap<>();
    /**
     * The last known coordinates per map field. The value is null when the stored text could not
     * be parsed as "lat,lng", which makes the picker open at 0,0.
     */
    HashMap<String, LatLng> locations = new HashMap<>();
    ScrollView scrollView;
    Context context;

    /**
     * Binds the bar and form containers and applies fonts. It must run after setContentView, and
     * after rtlHelper is created, because it asks for the direction.
     */
    private void initViews() {
        textFont = PrefManager.getTypeface(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleText = (TextView) findViewById(R.id.bar_txt_addtikets);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        titleIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        backIcon = (TextView) findViewById(R.id.bar_img_back);

        titleText.setTypeface(textFont);
        backText.setTypeface(textFont);
        titleIcon.setTypeface(iconFont);
        titleIcon.setText(getResources().getString(R.string.font_awesome_pfile));
        backIcon.setTypeface(iconFont);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));

        // Replaces the back glyph set just above with the direction-specific one: the RTL glyph
        // for right-to-left layouts, the _ltr variant otherwise.
        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        addTicketLayout = (LinearLayout) findViewById(R.id.bar_ln_addtikets);
        mainLayout = (LinearLayout) findViewById(R.id.coustomregister_lnmain);
        submitButton = (Button) findViewById(R.id.coustomregister_btn);
        submitButton.setTypeface(textFont);
        submitButton.setText(getResources().getString(R.string.editcustomer_title));
        progressView = (ProgressBar) findViewById(R.id.coustomregister_pview);
        // Stays visible until the form-load success callback hides it.
        progressView.setVisibility(View.VISIBLE);
        scrollView = (ScrollView) findViewById(R.id.scroll);
    }

    private void setListeners() {
        addTicketLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Validates and then posts in one tap. No request is sent if any editable required field
        // is empty.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (FormField field : formFields) {
                    String value = getValue(field.getName());
                    // Login, email and password entries are never validated here, and neither are
                    // fields not marked editable ("1").
                    if (!field.getName().trim().equals("user_login") && !field.getName().trim().equals("user_email") && !field.getName().trim().equals("user_pass") && (field.getDisplayEdit().trim().equals("1"))) {
                        // First and last names are also copied into billing_first_name and
                        // billing_last_name. The copy happens before the required check, so it is
                        // made even for a value that then fails.
                        if (field.getName().trim().equals("first_name")) {
                            registerData.putMeta("billing_first_name", getValue("first_name"));
                        }
                        if (field.getName().trim().equals("last_name")) {
                            registerData.putMeta("billing_last_name", getValue("last_name"));
                        }
                        // The value comes from registerData, not from the view, so it reflects the
                        // last watcher or dialog update. Example: required "1" with value "" shows
                        // the field title plus a fixed message, and the handler returns before
                        // building the request.
                        if (value.equals("") && field.getRequired().trim().equals("1")) {
                            Toast.makeText(context, String.format("%s%s", field.getTitle(), " نمی تواند خالی باشد."), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Sends the customer id, the saved password from "pref_passlogin" and the entire
                // meta map. That map holds every entry the builders seeded, not only the fields
                // validated above.
                RequestTask userEdit = new RequestTask(Act_CoustomEdit.this, ApiRequests.getUserEditUrl(), "POST");
                userEdit.setParams(ApiRequests.buildEditParams(String.valueOf(customerInfo.getCustomerId()), prefs.getString("pref_passlogin", ""), registerData.getMeta()));
                userEdit.setShowProgress(true);
                userEdit.listener = new RequestTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object tag, String response, int code) {
                        // Only HTTP 200 is parsed. Any other code is shown as a toast next to the
                        // generic internet error text.
                        if (code == 200) {
                            try {
                                JSONObject data = new JSONObject(response);
                                JSONObject result = data.getJSONObject("result");
                                Toast.makeText(Act_CoustomEdit.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The server's message is always toasted first. Only a true
                                // "status" leads to saving and closing.
                                if (result.getBoolean("status")) {
                                    JSONObject customer = result.getJSONObject("customer");
                                    // Username, pass and email are copied from the current profile
                                    // into the returned customer object and into result. This
                                    // keeps the stored record in the shape customerInfo is built
                                    // from on the next launch.
                                    customer.put("username", customerInfo.getCustomer().getString("username"));
                                    customer.put("pass", customerInfo.getCustomer().getString("pass"));
                                    customer.put("email", customerInfo.getCustomer().getString("email"));
                                    result.remove("customer");
                                    result.put("customer", customer);
                                    result.put("id", customer.getString("id"));
                                    result.put("username", customerInfo.getCustomer().getString("username"));
                                    result.put("email", customerInfo.getCustomer().getString("email"));
                                    // Overwrites the stored profile that onCreate parses, then
                                    // leaves the screen.
                                    prefs.putString("pref_info_login", result.toString());
                                    onBackPressed();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Object tag, Exception ex, int code) {
                        // Code 1000 gets the connection-error message. Every other code is
                        // prefixed to the generic internet error.
                        if (code == 1000) {
                            Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                userEdit.start();
            }
        });
    }

    /**
     * Fetches the form definition asynchronously and builds the views when it arrives. Only the
     * two-argument success and failure callbacks act; the dialog variants do nothing.
     */
    private void loadRegisterForm() {
        HttpTask registerForm = new HttpTask(context, ApiRequests.getRegisterFormUrl(), false);
        registerForm.setListener(new HttpTask.ResponseListener() {

            @Override
            public void onSuccess(String res, int pos, LoadingDialog dialog) {
            }

            @Override
            public void onSuccess(String res, int code) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // On a JSONException the earlier list, empty on first load, is kept, so the
                    // loop below then adds no views.
                    formFields = FormField.listFromJson(jsonObject.getJSONArray("register_form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // Chooses a builder by the type string, matched exactly. "radio_button", "list"
                // and "chack_box" all use the list view, and unknown types are skipped. Each field
                // has its own try, so one malformed field does not stop the rest.
                for (FormField field : formFields) {
                    try {
                        // The password field is never shown on this screen.
                        if (field.getName().trim().equals("user_pass")) continue;

                        if (field.getType().equals("text")) {
                            addTextField(field);
                        } else if (field.getType().equals("paragraph")) {
                            addTextAreaField(field);
                        } else if (field.getType().equals("radio_button")) {
                            addListField(field);
                        } else if (field.getType().equals("list")) {
                            addListField(field);
                        } else if (field.getType().equals("chack_box")) {
                            addListField(field);
                        } else if (field.getType().equals("map")) {
                            addMapField(field);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Waits 100 ms so the views just added are laid out before scrolling the form back
                // to the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100);
            }

            @Override
            public void onFailure(Exception ex, int code) {
                Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.no_plugin_installed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Exception ex, int pos, LoadingDialog dialog) {

            }
        });
        registerForm.execute();
    }

    /**
     * Settings store colours as hex without '#', so one is prefixed. For example "ce3b3c" becomes
     * "#ce3b3c". Color.parseColor throws IllegalArgumentException if the stored text is not a
     * valid colour.
     */
    private void applyColors() {
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        titleText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        submitButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        submitButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    /**
     * Builds a single-line input. A field whose edit flag is not "1" returns before anything is
     * seeded, so it adds nothing to registerData.
     */
    public void addTextField(FormField field) {
        if (!field.getDisplayEdit().trim().equals("1")) return;

        View v = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);

        EditText text = (EditText) v.findViewById(R.id.edt);
        text.setHint(field.getTitle());
        text.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        text.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        text.setHintTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        text.setInputType(FormField.getInputType(field.getValidate()));
        if (rtlHelper.isRtl()) {
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setGravity(Gravity.RIGHT);
        } else {
            text.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            text.setTextDirection(View.TEXT_DIRECTION_LTR);
            text.setGravity(Gravity.LEFT);
        }
        text.setTypeface(textFont);

        TextView txtreq = (TextView) v.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }
        // A non-empty profile value beats the form default. Example: default "0" with stored "5"
        // shows "5"; stored "" shows "0".
        String defaultValue = field.getDefaultValue();
        if (!customerInfo.getMetaString(field.getName()).equals("")) {
            defaultValue = customerInfo.getMetaString(field.getName());
        }
        text.setText(defaultValue);
        // Seeded explicitly because setText runs before the watcher is attached, so an untouched
        // field would otherwise never be put in registerData.
        registerData.putMeta(field.getName(), defaultValue);
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the meta entry equal to the full current text after every keystroke.
                registerData.removeMeta(field.getName());
                registerData.putMeta(field.getName(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The server's active flag decides whether the input can be edited. Login and email are
        // then disabled regardless of that flag.
        if (field.getActive().trim().equals("1")) {
            text.setEnabled(true);
        } else {
            text.setEnabled(false);
        }
        if (field.getName().trim().equals("user_login") || field.getName().trim().equals("user_email")) {
            text.setEnabled(false);
        }
        mainLayout.addView(v);
    }

    /**
     * Builds a read-only address box and a picker button for a coordinate field. Its meta entry is
     * seeded before the edit-flag check, so a hidden map field still submits its stored value.
     */
    public void addMapField(final FormField field) {
        View v = getLayoutInflater().inflate(R.layout.lay_location, null);
        TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.lay_location_inp_map);
        inputLayout.setTypeface(textFont);
        inputLayout.setHint(field.getTitle());

        EditText text = (EditText) v.findViewById(R.id.lay_location_edt_map);
        text.setTypeface(textFont);
        text.setEnabled(false);
        if (customerInfo.getMetaString(field.getName()).trim().equals("")) {
            registerData.putMeta(field.getName(), "");
        } else {
            registerData.putMeta(field.getName(), customerInfo.getMetaString(field.getName()));
        }

        // From here on, only fields marked editable get a view, a required marker and a picker.
        if (!field.getDisplayEdit().trim().equals("1")) return;

        TextView txtreq = (TextView) v.findViewById(R.id.txtreq_map);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }

        Button btnPickLocation = (Button) v.findViewById(R.id.lay_location_btn_map);
        btnPickLocation.setTypeface(textFont);

        btnPickLocation.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        btnPickLocation.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        // The stored value is expected as "lat,lng" with optional spaces. For example "35.7 ,
        // 51.4" splits on the comma and trims to 35.7 and 51.4, which is then shown as a looked-up
        // address. No comma, or text that is not a number, lands in the catch and stores null.
        try {
            String custom = customerInfo.getMetaString(field.getName());
            Double latitude = Double.valueOf(custom.split(",")[0].trim());
            Double longitude = Double.valueOf(custom.split(",")[1].trim());
            text.setText(Act_Map.getAddressFromLatLng(Act_CoustomEdit.this, latitude, longitude));
            locations.put(field.getName(), new LatLng(latitude, longitude));
        } catch (Exception ex) {
            locations.put(field.getName(), null);
        }
        // Registered so the picker result can update this box by field name.
        editTexts.put(field.getName(), text);

        btnPickLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the map picker with request code 2. It passes the current point, or 0,0
                // when none is known, plus the field name as "name_meta" so the result can be
                // routed back here.
                if (locations.get(field.getName()) != null) {
                    startActivityForResult(new Intent(Act_CoustomEdit.this, Act_Map.class)
                            .putExtra("lat", locations.get(field.getName()).latitude)
                            .putExtra("lng", locations.get(field.getName()).longitude)
                            .putExtra("name_meta", field.getName()), 2);
                } else {
                    startActivityForResult(new Intent(Act_CoustomEdit.this, Act_Map.class)
                            .putExtra("lat", Double.valueOf(0))
                            .putExtra("lng", Double.valueOf(0))
                            .putExtra("name_meta", field.getName()), 2);
                }

            }
        });

        // An inactive field hides the picker, so its location cannot change. The text box is
        // always disabled.
        if (field.getActive().trim().equals("1")) {
            btnPickLocation.setVisibility(View.VISIBLE);
        } else {
            btnPickLocation.setVisibility(View.GONE);
        }
        mainLayout.addView(v);
    }

    /**
     * Builds a tappable label for list, radio and checkbox fields. The FormField is kept in the
     * view's tag so the click handler can read its type and name.
     */
    public void addListField(final FormField field) {

        View v = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txtValue = (TextView) v.findViewById(R.id.txt_value);
        txtValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        txtValue.setTypeface(textFont);
        txtValue.setTag(field);

        // Builds a drop-down arrow tinted with the button text colour. It goes on the left in RTL
        // and on the right in LTR, replacing the untinted arrow set above.
        IconBuilder iconBuilder = IconBuilder.create(this);
        iconBuilder.setColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY));
        iconBuilder.setIcon(R.drawable.ic_arrow_drop_down_black_24dp);
        iconBuilder.build();
        Drawable drawable = iconBuilder.getDrawable();
        int h = drawable.getIntrinsicHeight();
        int w = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, w, h);
        if (rtlHelper.isRtl()) {
            txtValue.setCompoundDrawables(drawable, null, null, null);
        } else {
            txtValue.setCompoundDrawables(null, null, drawable, null);

        }
        txtValue.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        txtValue.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));

        // Shows the stored value, or the field title as a placeholder when there is none. Either
        // way registerData is seeded before the edit-flag check, so hidden list fields are still
        // submitted.
        if (customerInfo.getMetaString(field.getName()).trim().equals("")) {
            txtValue.setText(field.getTitle());
            registerData.putMeta(field.getName(), "");
        } else {
            txtValue.setText(customerInfo.getMetaString(field.getName()));
            registerData.putMeta(field.getName(), customerInfo.getMetaString(field.getName()));
        }

        if (!field.getDisplayEdit().trim().equals("1")) return;

        TextView txtreq = (TextView) v.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }

        if (field.getActive().trim().equals("1")) {
            txtValue.setEnabled(true);
        } else {
            txtValue.setEnabled(false);
        }

        txtValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FormField field = (FormField) v.getTag();

                // Single-choice dialogs open for "list" and "radio_button" fields except
                // "billing_state". "chack_box" fields open the multi-choice dialog.
                switch (field.getType()) {
                    case "list":
                        if (!field.getName().equals("billing_state")) showSingleChoice(field, v);
                        break;
                    case "radio_button":
                        if (!field.getName().equals("billing_state")) showSingleChoice(field, v);
                        break;
                    case "chack_box":
                        showMultiChoice(field, v);
                        break;
                    default:
                        field.getName().equals("billing_state");
                        break;
                }
            }
        });

        mainLayout.addView(v);
    }

    /**
     * Handles the map picker's reply by checking resultCode 2, not the request code. It expects
     * the extras "name_meta", "name_street", "lat" and "lng".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            editTexts.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            locations.put(data.getExtras().getString("name_meta"), new LatLng(Double.valueOf(data.getExtras().getDouble("lat")), Double.valueOf(data.getExtras().getDouble("lng"))));
            registerData.removeMeta(data.getExtras().getString("name_meta"));
            // Stores the point as "lat , lng". For example 35.7 and 51.4 become "35.7 , 51.4", the
            // same shape addMapField splits and trims when the screen is opened again.
            registerData.putMeta(data.getExtras().getString("name_meta"), String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));
        }
    }

    /**
     * Every exit, including the bar's back button and a successful save, goes through here, so the
     * slide animation always plays.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The order is required. prefs must exist before the direction and settings are read. settings
     * must exist before the status bar and field colours use it. customerInfo must be parsed
     * before any field builder reads it, and the views must be bound before listeners and colours
     * are applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_coustomregister);
        this.context = Act_CoustomEdit.this;
        prefs = new PrefManager(getBaseContext());
        rtlHelper = new RtlHelper(this);
        rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        // The inline JSON is the fallback used when "pref_setting" has never been saved, so every
        // colour key read on this screen has a value.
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
        // Status bar colouring needs API 21 or later. Older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // A missing or malformed "pref_info_login" is only printed, and customerInfo then stays
        // null.
        try {
            customerInfo = new CustomerInfo(new JSONObject(prefs.getString("pref_info_login", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        setListeners();
        loadRegisterForm();

        applyColors();
    }

    /**
     * Reads the current edited value from registerData rather than from any view.
     */
    private String getValue(String key) {
        return registerData.getMetaString(key);
    }

    /**
     * Same flow as addTextField, but for a 10 to 20 line text area. Its required marker has its
     * own id, and the layout's image is hidden.
     */
    public void addTextAreaField(FormField field) {

        if (!field.getDisplayEdit().trim().equals("1")) return;

        View v = getLayoutInflater().inflate(R.layout.lay_edittext_multline, null);

        TextView txtreq = (TextView) v.findViewById(R.id.req);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }

        EditText text = (EditText) v.findViewById(R.id.des);
        text.setHint(field.getTitle());
        text.setInputType(FormField.getInputType(field.getValidate()));
        if (rtlHelper.isRtl()) {
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setGravity(Gravity.RIGHT);
        } else {
            text.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            text.setTextDirection(View.TEXT_DIRECTION_LTR);
            text.setGravity(Gravity.LEFT);
        }
        text.setMaxLines(20);
        text.setMinLines(10);
        text.setTypeface(textFont);

        text.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_BG_KEY)));
        text.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        text.setHintTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.PBTN_TEXT_KEY)));
        String defaultValue = field.getDefaultValue();
        if (!customerInfo.getMetaString(field.getName()).equals("")) {
            defaultValue = customerInfo.getMetaString(field.getName());
        }
        // Seeded before the watcher is attached, for the same reason as in the single-line field,
        // so an untouched text area is still submitted.
        text.setText(defaultValue);
        registerData.putMeta(field.getName(), defaultValue);

        ImageView img = (ImageView) v.findViewById(R.id.img);
        img.setVisibility(View.GONE);

        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                registerData.removeMeta(field.getName());
                registerData.putMeta(field.getName(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Uses the same enable rule as the single-line field: the active flag first, then login
        // and email are forced read-only.
        if (field.getActive().trim().equals("1")) {
            text.setEnabled(true);
        } else {
            text.setEnabled(false);
        }
        if (field.getName().trim().equals("user_login") || field.getName().trim().equals("user_email")) {
            text.setEnabled(false);
        }
        mainLayout.addView(v);
    }

    /**
     * Opens a single-choice dialog over the field's JSON value list. The label's current text is
     * passed in as the preselected value; that text is the field title when nothing has been
     * chosen yet.
     */
    public void showSingleChoice(final FormField field, final View view) {
        new SingleSelectDialog(field.getTitle(), "انتخاب", "انصراف", FormField.stringListFromJson(field.getValues()), new SingleSelectDialog.Listener() {
            @Override
            public void onSelect(String value) {
                // An empty choice puts the title placeholder back on the label and stores "" for
                // the field.
                if (value.equals("")) {
                    ((TextView) view).setText(field.getTitle());
                } else {
                    ((TextView) view).setText(value);
                }
                registerData.removeMeta(field.getName());
                registerData.putMeta(field.getName(), value);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) view).getText().toString()).show(getSupportFragmentManager(), "");
    }

    /**
     * Opens a multi-choice dialog and stores the result as a JSONArray rather than a string. The
     * label's current text is passed in as the preselection.
     */
    public void showMultiChoice(final FormField field, final View view) {
        new MultiSelectDialog(field.getTitle(), "انتخاب", "انصراف", FormField.stringListFromJson(field.getValues()), new MultiSelectDialog.Listener() {
            @Override
            public void onSelect(List<String> selection) {
                JSONArray array = new JSONArray();
                String values = "";
                // Example: selecting "A" and "B" builds "A,B,", so the label shows "A,B" after the
                // trailing comma is cut. The meta value is ["A","B"].
                for (String item : selection) {
                    values += item + ",";
                    array.put(item);
                }
                registerData.removeMeta(field.getName());
                // An empty selection shows a fixed label and stores an empty array.
                if (values.length() > 0) {
                    ((TextView) view).setText(values.substring(0, values.length() - 1));
                } else {
                    ((TextView) view).setText("انتخاب");
                }
                registerData.putMeta(field.getName(), array);
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) view).getText().toString()).show(getSupportFragmentManager(), "");
    }

}
