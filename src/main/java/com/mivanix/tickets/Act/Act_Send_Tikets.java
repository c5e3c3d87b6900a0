/*
 * Collects a new ticket for one category and sends it to the server. The fixed fields (email or
 * login, title, description, pictures, rules, special option, price pack) are bound in initViews,
 * and the category's extra fields are fetched by loadTicketFields and built into rows by
 * buildFormFields. Every extra field writes its value into the shared postData JSON object under
 * the field's name. Text watchers, choice dialogs and map callbacks all write there, and
 * findMissingRequired reads it back before sending. The send buttons choose between two paths.
 * submitTicket is used when the "pref_info_login" preference is empty and goes through
 * TicketSubmitter, which may open a payment dialog. sendTicket and uploadTicket are used otherwise
 * and post through PostFetcher. A map field, when present, runs a chain of calls: permission
 * check, map load, Google API client connection, then location updates.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.ImagePickerDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.MapRelativeLayout;
import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.adapters.PriceAdapter;
import com.mivanix.tickets.adapters.RemovableImageAdapter;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.fragment.MultiSelectDialog;
import com.mivanix.tickets.fragment.SingleSelectDialog;
import com.mivanix.tickets.image.ImageLoader;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.ImageItem;
import com.mivanix.tickets.model.OrderPayload;
import com.mivanix.tickets.model.Pack;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.model.SettingFields;
import com.mivanix.tickets.model.User;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.network.TicketSubmitter;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for the map, for Google API client connection events and for
 * fused location updates, so onMapReady, onConnected and onLocationChanged all run on this
 * instance and share the map, marker and postData fields.
 */
public class Act_Send_Tikets extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds 0 or 1 and mirrors specialSelected; it is the form the flag takes when passed to
     * TicketSubmitter and to the new-ad request parameters.
     */
    public int specialFlag = 0;
    /**
     * Set from the "state" extra when a MEDIA_REQUEST result comes back.
     */
    String stateText = "";
    ScrollView scrollView;
    PrefManager prefs;
    AppSettings settings;
    Context appContext;
    /**
     * Field name to value for every custom field. buildFormFields seeds each key with "",
     * listeners replace it as the user types or selects, and both send paths pass the whole object
     * to the server.
     */
    JSONObject postData = new JSONObject();
    RtlHelper layoutDirection;
    Translator translator;

    //Ticket data model
    List<ImageItem> picItems = new ArrayList<>();
    /**
     * Toggled by the special icon; read by both send paths to decide whether the special value "1"
     * is sent.
     */
    boolean specialSelected = false;
    /**
     * Starts false so sending is blocked until the rule icon is ticked; initViews sets it true up
     * front when no send rules are available, so the rule check never blocks in that case.
     */
    boolean ruleAccepted = false;

    /**
     * Parsed from the "json_cat" intent extra in initViews; its id and name feed the label and
     * every request.
     */
    public Category category = null;
    AdOptions appSettings;
    /**
     * Rebuilt from the single-price setting in buildFormFields; list positions match the price
     * spinner positions, which is how the selected pack id is looked up.
     */
    List<Pack> priceItems = new ArrayList<>();
    /**
     * Replaced when the form fetch succeeds; until then it is empty, so findMissingRequired finds
     * nothing missing.
     */
    List<CustomField> formFields = new ArrayList<>();

    //Colors
    String actBgColor = "";
    String actTextColor = "";
    String tabBgColor = "";
    String tabTextColor = "";
    String mainBgColor = "";

    //Views
    MapRelativeLayout mapLayout;
    RelativeLayout loaderLayout;
    RelativeLayout siPriceLayout;
    RelativeLayout picLayout;
    RelativeLayout specialLayout;
    RelativeLayout ruleLayout;
    LinearLayout barSendLayout;
    LinearLayout barBackLayout;
    LinearLayout formLayout;
    LinearLayout titleLayout;
    LinearLayout descLayout;
    RelativeLayout barLayout;
    Button sendButton;
    Spinner priceSpinner;
    EditText emailEdit;
    EditText titleEdit;
    TextView categoryLabel;
    TextView barAddText;
    TextView barAppNameText;
    TextView barIconText;
    ImageView ruleIcon;
    TextView ruleLabel;
    TextView picLabel;
    TextView specialLabel;
    TextView titleFieldLabel;
    TextView titleDescLabel;
    TextView descFieldLabel;
    TextView descDescLabel;
    ImageView specialIcon;
    ImageView titleIcon;
    ImageView descIcon;
    RecyclerView picRecycler;
    EditText descriptionEdit;
    Snackbar loadingSnackbar;
    Typeface iconTypeface;
    Typeface fontTypeface;
    CardView emailCard;
    Marker mMarker;
    ProgressView loadingProgress;
    RoundRectView siPriceShape;
    RoundRectView picAddButton;
    RoundRectView titleEditShape;
    RoundRectView descEditShape;
    RoundRectView ruleShape;
    RoundRectView specialShape;

    /**
     * The picture list is horizontal; picAdapter is recreated with picItems after every add or
     * remove instead of being notified of changes.
     */
    LinearLayoutManager picLayoutManager;
    RemovableImageAdapter picAdapter;
    RemovableImageAdapter.ItemClickListener picRemoveListener;
    /**
     * Request codes passed to startActivityForResult and routed in onActivityResult;
     * REQUEST_CODE_LOCAION makes onActivityResult re-run the location permission check.
     */
    final private int MEDIA_REQUEST = 6;
    final private int REQUEST_CODE_LOCAION = 0;

    //Request codes for pictures
    final private int CAMERA_CAPTURE = 1;
    final private int PICK_IMAGE_MULTIPLE = 2;
    final private int PICK_Cam_IMAGE = 4;
    /**
     * Defaults to 1 and is replaced by the customer id in uploadTicket when the stored login info
     * can be read; it is sent as the user value of the new-ad request and the market order.
     */
    int userLevel = 1;
    public Bitmap lastBitmap;
    SmsSettings formConfig;
    /**
     * Filled from the "total" field of a TicketSubmitter response; a value above zero opens the
     * payment dialog.
     */
    Double totalPrice = 0.0;

    // Client used to interact with Google APIs
    GoogleApiClient apiClient;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFragment;
    LocationRequest mLocationRequest;
    /**
     * Set by addMapField; the location callbacks read its label for the marker title, and they
     * only run after addMapField has started the map chain.
     */
    CustomField mapField;
    /**
     * Built from the JSON in the "pref_info_login" preference; it stays null when that preference
     * is empty or not valid JSON.
     */
    CustomerInfo userInfo;


    /**
     * Binds the fixed views and fills them from settings. It reads prefs, settings, appSettings,
     * translator, layoutDirection and the color fields, so onCreate must set all of those before
     * calling it. setListeners and applyThemeColors rely on the views bound here.
     */
    private void initViews() {
        // Registration form settings come from the "pref_register_frm" preference; an empty string
        // is passed when it is absent.
        formConfig = new SmsSettings(prefs.getString("pref_register_frm", ""));
        // The category arrives as JSON in the "json_cat" extra; a missing extras bundle would
        // throw here.
        category = Category.fromJson(getIntent().getExtras().getString("json_cat"));
        fontTypeface = PrefManager.getTypeface(appContext);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        mapLayout = findViewById(R.id.act_send_tickets_rl_map);
        loaderLayout = findViewById(R.id.act_send_tickets_rl_loader);
        loadingProgress = findViewById(R.id.act_send_tickets_pview);
        loadingProgress.start();
        priceSpinner = findViewById(R.id.act_send_tickets_spn_siprice);
        siPriceLayout = findViewById(R.id.act_send_tickets_rl_siprice);
        siPriceShape = findViewById(R.id.roundview_siprice);
        siPriceShape.setBorderColor(Color.parseColor("#" + tabTextColor));
        formLayout = findViewById(R.id.act_send_tickets_Lnmain);
        emailCard = findViewById(R.id.card_view_email);
        categoryLabel = findViewById(R.id.act_send_tickets_txt_valuecat);
        categoryLabel.setTypeface(fontTypeface);
        scrollView = findViewById(R.id.act_send_tickets_scroll);
        String priceText = "";
        // In per-category price mode a suffix is built for the category label. A category price of
        // "0" gives the translated free text, and any other price gives the formatted price
        // followed by the currency option, both wrapped in " (" and ") ".
        if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_CATEGORY)) {
            if (appSettings.getPricePerCategory(category.getId()).equals("0"))
                priceText = " (" + String.format("%s", translator.translate(appContext.getResources().getString(R.string.act_send_tickets_str_txtfree))) + ") ";
            else
                priceText = " (" + String.format("%s %s", Post.formatPrice(appSettings.getPricePerCategory(category.getId())), appSettings.getOption(AdOptions.CURRENCY_KEY)) +
                        ") ";
        }
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
        // other pricing option hides the price suffix.
        if (Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY)))
            categoryLabel.setText(category.getName() + priceText);
        else
            categoryLabel.setText(category.getName());


        barAddText = findViewById(R.id.bar_txt_addtikets);
        barAppNameText = findViewById(R.id.bar_txt_appname);
        barIconText = findViewById(R.id.bar_img_addtikets);
        barAddText.setTypeface(fontTypeface);
        barAppNameText.setTypeface(fontTypeface);
        barIconText.setTypeface(iconTypeface);
        barIconText.setText(getResources().getString(R.string.font_awesome_ok));

        barBackLayout = findViewById(R.id.bar_rl_back);
        barSendLayout = findViewById(R.id.bar_ln_sendtikets);
        emailEdit = findViewById(R.id.act_send_tickets_edt_email);
        emailEdit.setTypeface(fontTypeface);
        // With the "F-register" feature on, the login field takes its hint and input type from the
        // registration settings; otherwise it is a plain email field with the configured email
        // hint.
        if (FeatureChecker.isEnabled("F-register")) {
            emailEdit.setHint(formConfig.getLoginTitle(appContext));
            emailEdit.setInputType(formConfig.getLoginFieldType());
        } else {
            emailEdit.setHint(settings.getSettingNonEmpty(AppSettings.HINT_EMAIL_KEY, getResources().getString(R.string.hint_email)));
            emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }

        //Ticket title view

        titleEditShape = findViewById(R.id.act_send_tickets_shapview_edttitle);
        titleEdit = findViewById(R.id.act_send_tickets_edt_title);
        titleEdit.setTypeface(fontTypeface);
        titleEdit.setSingleLine(true);
        titleFieldLabel = findViewById(R.id.txtfiald_title);
        titleFieldLabel.setTypeface(fontTypeface, Typeface.BOLD);

        titleDescLabel = findViewById(R.id.txtdes_title);
        titleDescLabel.setTypeface(fontTypeface);

        titleIcon = findViewById(R.id.iconfiald_title);

        titleLayout = findViewById(R.id.ln_title);
        // Default settings JSON used whenever the "pref_setting" preference is absent; the same
        // text is repeated in onCreate, addChoiceField and addEditField.
        String json = "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}";
        // Looks up the icon configured for the "post_title" field in the settings JSON.
        String titleIconJson = SettingFields.getIcon(prefs.getString("pref_setting", json), "post_title");
        // The loader reports back through the listener. A null bitmap hides the title icon and a
        // real one shows it, while a failed load puts the main text given to the loader into the
        // title hint.
        new ImageLoader(appContext, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View imageTarget, String mainText, String subText) {
                if (imageTarget instanceof ImageView) {
                    ImageView image = (ImageView) imageTarget;
                    image.setImageBitmap(bitmap);
                    if (bitmap == null) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onImageFailed(View mainTarget, String mainText, String subText) {
                titleEdit.setHint(mainText);
            }
        }, titleIcon, "\u0639\u0646\u0648\u0627\u0646 \u0622\u06af\u0647\u06cc", "").load(titleIconJson);
        titleLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        titleFieldLabel.setTextColor(Color.parseColor("#" + tabTextColor));
        titleEditShape.setBorderColor(Color.parseColor("#" + tabTextColor));
        titleDescLabel.setTextColor(Color.parseColor("#" + tabTextColor));

        // --------Ticket description view------------
        descEditShape = findViewById(R.id.act_send_tickets_shapview_edtdes);
        descriptionEdit = findViewById(R.id.act_send_tickets_edt_des);
        descriptionEdit.setTypeface(fontTypeface);
        descFieldLabel = findViewById(R.id.txtfiald_des);
        descFieldLabel.setTypeface(fontTypeface, Typeface.BOLD);

        descDescLabel = findViewById(R.id.txtdes_des);
        descDescLabel.setTypeface(fontTypeface);

        descIcon = findViewById(R.id.act_send_tickets_img_des);

        descLayout = findViewById(R.id.ln_des);

        // This listener only hides the description icon when the bitmap is null and never sets it
        // visible, and a failed load does nothing.
        new ImageLoader(appContext, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View imageTarget, String mainText, String subText) {
                if (imageTarget instanceof ImageView) {
                    ImageView image = (ImageView) imageTarget;
                    if (bitmap == null) {
                        image.setVisibility(View.GONE);
                    }
                    image.setImageBitmap(bitmap);

                }
            }

            @Override
            public void onImageFailed(View mainTarget, String mainText, String subText) {

            }
        }, descIcon, "", "").load(SettingFields.getIcon(prefs.getString("pref_setting", json), "post_content"));

        descLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        descFieldLabel.setTextColor(Color.parseColor("#" + tabTextColor));
        descEditShape.setBorderColor(Color.parseColor("#" + tabTextColor));
        descDescLabel.setTextColor(Color.parseColor("#" + tabTextColor));


//      ------rule view---------
        ruleShape = findViewById(R.id.roundview_rule);
        ruleShape.setBorderColor(Color.parseColor("#" + tabTextColor));
        ruleLayout = findViewById(R.id.act_send_tickets_rlrule);

        ruleLabel = findViewById(R.id.act_send_tickets_txtrule);
        ruleLabel.setTypeface(fontTypeface, Typeface.BOLD);
        // When the send rules result reports no success, the rule row is hidden and ruleAccepted
        // is forced true, so neither send path asks for the rules. Otherwise the row shows the
        // rules message.
        if (!settings.getSendPostRules().success) {
            ruleShape.setVisibility(View.GONE);
            ruleAccepted = true;
        }else{
            ruleLabel.setText(settings.getSendPostRules().message);

        }
        ruleIcon = findViewById(R.id.act_send_tickets_icrule);

        picLabel = findViewById(R.id.act_send_tickets_txtpic);
        picLabel.setTypeface(fontTypeface, Typeface.BOLD);
        // Joins the translated title and max-pictures texts, then replaces "@#" with the max
        // pictures option; for a max of "5", "@#" becomes "5".
        String maxPicsStr = translator.translate(getResources().getString(R.string.dialog_add_pic_strtitle)) + " " + translator.translate(getResources().getString(R.string.dialog_add_pic_strmaxpic));
        picLabel.setText(maxPicsStr.replace("@#", appSettings.getOption(AdOptions.MAX_PICS_KEY)));

        picLayout = findViewById(R.id.act_send_tickets_rlpic);
        picAddButton = findViewById(R.id.roundview_addpic);
        picAddButton.setBorderColor(Color.parseColor("#" + tabTextColor));
        ImageView picAddIcon = findViewById(R.id.img_addpic);
        IconBuilder picAddBuilder = IconBuilder.create(appContext);
        picAddBuilder.setColor("#" + tabTextColor);
        picAddBuilder.setIcon(R.drawable.ic_add_a_photo_black_24dp);
        picAddBuilder.build();
        picAddIcon.setImageDrawable(picAddBuilder.getDrawable());

        specialLayout = findViewById(R.id.act_send_tickets_rlspiceal);
        specialShape = findViewById(R.id.roundview_spiceal);
        specialShape.setBorderColor(Color.parseColor("#" + tabTextColor));
        specialLabel = findViewById(R.id.act_send_tickets_txtspiceal);
        specialLabel.setTypeface(fontTypeface, Typeface.BOLD);
        String specStr = translator.translate(getResources().getString(R.string.act_send_tickets_str_txtspecial2));
        // The "#" placeholder in the special text is replaced by the special price option.
        specialLabel.setText(specStr.replace("#", appSettings.getOption(AdOptions.SPECIAL_PRICE_KEY)));
        specialIcon = findViewById(R.id.act_send_tickets_icspiceal);


        //Recycler view for images
        picRecycler = findViewById(R.id.act_send_tickets_lstpic);
        // Spacing is applied once here; the adapter itself is set later whenever pictures change.
        picRecycler.addItemDecoration(new SpacingItemDecoration(16, 16, 0, 0));
        picLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false);
        picRecycler.setLayoutManager(picLayoutManager);

        sendButton = findViewById(R.id.act_send_tickets_btnsend);
        sendButton.setTypeface(fontTypeface);

        barLayout = findViewById(R.id.bar);
        categoryLabel.setTextColor(Color.parseColor("#" + actBgColor));
        // Special starts off on every init, so specialFlag 0 and specialSelected false stay in
        // step.
        specialSelected = false;
        specialFlag = 0;
        int spPrice = 0;
        // A missing or non-numeric special price leaves spPrice at 0, which hides the special row;
        // for example "200" with pricing "true" shows it, while "abc" hides it.
        try {
            spPrice = Integer.parseInt(appSettings.getOption(AdOptions.SPECIAL_PRICE_KEY));
        } catch (Exception ignored) {

        }
        if (spPrice > 0 && Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY)))
            specialShape.setVisibility(View.VISIBLE);
        else
            specialShape.setVisibility(View.GONE);


        // In right-to-left layouts the rounded side of the special, rule and price shapes is on
        // the left (30dp) and the right corners are square; left-to-right mirrors this.
        if (layoutDirection.isRtl()) {
            titleEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            descriptionEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            picLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            emailEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            emailEdit.setGravity(Gravity.RIGHT);

            specialShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 30));
            specialShape.setTopLeftRadius((int) Post.dpToPx(appContext, 30));
            specialShape.setTopRightRadius((int) Post.dpToPx(appContext, 0));
            specialShape.setBottomRightRadius((int) Post.dpToPx(appContext, 0));

            ruleShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 30));
            ruleShape.setTopLeftRadius((int) Post.dpToPx(appContext, 30));
            ruleShape.setTopRightRadius((int) Post.dpToPx(appContext, 0));
            ruleShape.setBottomRightRadius((int) Post.dpToPx(appContext, 0));

            siPriceShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 30));
            siPriceShape.setTopLeftRadius((int) Post.dpToPx(appContext, 30));
            siPriceShape.setTopRightRadius((int) Post.dpToPx(appContext, 0));
            siPriceShape.setBottomRightRadius((int) Post.dpToPx(appContext, 0));
        } else {
            titleEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            descriptionEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            picLabel.setTextDirection(View.TEXT_DIRECTION_LTR);
            emailEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            emailEdit.setGravity(Gravity.LEFT);

            specialShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 0));
            specialShape.setTopLeftRadius((int) Post.dpToPx(appContext, 0));
            specialShape.setTopRightRadius((int) Post.dpToPx(appContext, 30));
            specialShape.setBottomRightRadius((int) Post.dpToPx(appContext, 30));

            ruleShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 0));
            ruleShape.setTopLeftRadius((int) Post.dpToPx(appContext, 0));
            ruleShape.setTopRightRadius((int) Post.dpToPx(appContext, 30));
            ruleShape.setBottomRightRadius((int) Post.dpToPx(appContext, 30));

            siPriceShape.setBottomLeftRadius((int) Post.dpToPx(appContext, 0));
            siPriceShape.setTopLeftRadius((int) Post.dpToPx(appContext, 0));
            siPriceShape.setTopRightRadius((int) Post.dpToPx(appContext, 30));
            siPriceShape.setBottomRightRadius((int) Post.dpToPx(appContext, 30));
        }

        // The email or login card is shown only when no login info is stored; a logged-in user
        // goes straight to the title field.
        if (prefs.getString("pref_info_login", "").equals("")) {
            emailCard.setVisibility(View.VISIBLE);
        } else {
            emailCard.setVisibility(View.GONE);
            titleEdit.requestFocus();
        }
    }

    /**
     * Fetches the field definitions for the category id in the "ext_idcat" extra, which is a
     * separate extra from the "json_cat" one.
     */
    private void loadTicketFields() {
        // On error the loader stays visible with a message, and a tap on it fetches again.
        SimpleUrlFetcher formFetcher = new SimpleUrlFetcher(appContext, ApiRequests.formCategoryUrl(getIntent().getExtras().getString("ext_idcat")));
        // On success the loader is hidden and the response is parsed into formFields before
        // buildFormFields turns them into views.
        formFetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String html, int statusCode) {
                loadingProgress.stop();
                loaderLayout.setVisibility(View.GONE);
                formFields = CustomField.parseFields(html);
                buildFormFields(); //Go for populating view with received data
            }

            @Override
            public void onError(Exception e, int statusCode) {
                loadingProgress.stop();
                Toast.makeText(appContext, translator.translate(getResources().getString(R.string.internet_error)) + "\n"
                        + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                loaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap listener is cleared before retrying, so extra taps during the
                        // retry do nothing; it is set again only if that retry fails too.
                        loaderLayout.setOnClickListener(null);
                        loadingProgress.start();
                        loadTicketFields();
                    }
                });
            }
        });
        // The fetch runs asynchronously, so onCreate continues into setListeners and
        // applyThemeColors before any custom field exists.
        formFetcher.start();
    }

    /**
     * Starts the asynchronous map load; onMapReady on this activity receives the map.
     */
    private void initMap() {
        (mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.act_send_tickets_map))).getMapAsync(this);
    }

    /**
     * Attaches click handlers to the views bound in initViews, so it must run after initViews.
     */
    private void setListeners() {
        // Removing a picture drops it from picItems and rebuilds the adapter from the same list.
        picRemoveListener = new RemovableImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ImageItem item) {
                picItems.remove(item);
                picAdapter = new RemovableImageAdapter(appContext, R.layout.cell_adp_picticket, picItems, picRemoveListener);
                picRecycler.setAdapter(picAdapter);
            }
        };

        picAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or non-numeric max pictures option leaves maxPics at 0, so every add
                // is refused with the max-pictures toast. With "5" and five pictures already
                // added, the sixth is refused.
                int maxPics = 0;
                try {
                    maxPics = Integer.parseInt(appSettings.getOption(AdOptions.MAX_PICS_KEY));
                } catch (Exception ignored) {

                }
                if (picItems.size() >= maxPics) {
                    String str = translator.translate(getResources().getString(R.string.act_send_tickets_str_ToastMaxPic));
                    str = str.replace("#", String.valueOf(maxPics));
                    Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                new ImagePickerDialog(Act_Send_Tikets.this, new ImagePickerDialog.ImagePickerListener() {
                    @Override
                    public void onCamera() {
                        Intent imageCaptureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is only launched when some app can handle the capture intent;
                        // otherwise the tap does nothing.
                        if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(imageCaptureIntent, CAMERA_CAPTURE);
                        }
                    }

                    @Override
                    public void onGallery() {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");
                        // Allowing multiple selection means the result may come back as ClipData,
                        // which onActivityResult handles separately from a single URI.
                        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Choose a file");
                        startActivityForResult(chooserIntent, PICK_IMAGE_MULTIPLE);
                    }
                }).show();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored login info the ticket goes through submitTicket, which also
                // validates the email or login; with login info it goes through sendTicket and
                // uploadTicket.
                if (prefs.getString("pref_info_login", "").equals(""))
                    submitTicket();
                else {


                    sendTicket();
                }
            }
        });
        // The bar send button follows the same rule as the main send button.
        barSendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getString("pref_info_login", "").equals(""))
                    submitTicket();
                else {
                    sendTicket();

                }
            }
        });

        specialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the special choice; specialSelected and specialFlag change together and
                // the label and checkbox icon switch between the cell text color and the manage-ad
                // button color.
                if (specialSelected) {
                    specialSelected = false;
                    specialFlag = 0;
                    specialLabel.setTextColor(Color.parseColor("#" + tabTextColor));
                    ImageView im = specialIcon;
                    IconBuilder picAddBuilder = IconBuilder.create(appContext);
                    picAddBuilder.setColor("#" + tabTextColor);
                    picAddBuilder.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                    picAddBuilder.build();
                    im.setImageDrawable(picAddBuilder.getDrawable());
                } else {
                    specialSelected = true;
                    specialFlag = 1;

                    specialLabel.setTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.BTN_MANAGE_AD_KEY, AppSettings.DEFAULT_BTN_MANAGE_AD)));
                    ImageView im = specialIcon;
                    IconBuilder picAddBuilder = IconBuilder.create(appContext);
                    picAddBuilder.setColor("#" + settings.getSettingOrDefault(AppSettings.BTN_MANAGE_AD_KEY, AppSettings.DEFAULT_BTN_MANAGE_AD));
                    picAddBuilder.setIcon(R.drawable.ic_check_box_black_24dp);
                    picAddBuilder.build();
                    im.setImageDrawable(picAddBuilder.getDrawable());
                }
            }
        });
        // Tapping the rules text opens the rules details URL in the in-app web view.
        ruleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Act_Send_Tikets.this, Act_Webview.class)
                        .putExtra(Act_Webview.EXTRA_URL, settings.getSendPostRules().details));
            }
        });
        // Ticking or unticking the rule box sets ruleAccepted, which both send paths check before
        // sending.
        ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ruleAccepted) {
                    ruleLabel.setTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.BTN_MANAGE_AD_KEY, AppSettings.DEFAULT_BTN_MANAGE_AD)));
                    ImageView im = ruleIcon;
                    IconBuilder picAddBuilder = IconBuilder.create(appContext);
                    picAddBuilder.setColor("#" + settings.getSettingOrDefault(AppSettings.BTN_MANAGE_AD_KEY, AppSettings.DEFAULT_BTN_MANAGE_AD));
                    picAddBuilder.setIcon(R.drawable.ic_check_box_black_24dp);
                    picAddBuilder.build();
                    im.setImageDrawable(picAddBuilder.getDrawable());
                    ruleAccepted = true;
                } else {
                    ruleLabel.setTextColor(Color.parseColor("#" + tabTextColor));
                    ImageView im = ruleIcon;
                    IconBuilder picAddBuilder = IconBuilder.create(appContext);
                    picAddBuilder.setColor("#" + tabTextColor);
                    picAddBuilder.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                    picAddBuilder.build();
                    im.setImageDrawable(picAddBuilder.getDrawable());
                    ruleAccepted = false;
                }
            }
        });

    }

    /**
     * Validates and sends the form for a user with no stored login. Checks run in this order, and
     * the first failure shows a toast and returns: category, email or login, title, required
     * pictures, description, required custom fields, rules. On success it hands everything to
     * TicketSubmitter.
     */
    private void submitTicket() {
        //Basic data validation
        if (category == null) {
            Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_send_tickets_str_alert_nullcat)), Toast.LENGTH_SHORT).show();
            return;
        }

        // With registration enabled the login field may hold an email or a phone number; otherwise
        // it must be an email.
        if (FeatureChecker.isEnabled("F-register")
                && formConfig.getEnabled() == 1) {

            if (emailEdit.getText().toString().length() == 0) {
                Toast.makeText(appContext, String.format("%s%s",
                        translator.translate(formConfig.getLoginTitle(appContext)),
                        " " + translator.translate(getResources().getString(R.string.is_not_correct)))
                        , Toast.LENGTH_SHORT).show();
                return;
            }

            if (!User.isValidEmailOrPhone(emailEdit.getText().toString())) {
                Toast.makeText(appContext, String.format("%s %s",
                        translator.translate(formConfig.getLoginTitle(appContext)),
                        translator.translate(getResources().getString(R.string.is_not_correct))
                ), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (emailEdit.getText().toString().length() == 0) {
                Toast.makeText(appContext, String.format("%s%s",
                        translator.translate(settings.getSettingNonEmpty(AppSettings.HINT_EMAIL_KEY, getResources().getString(R.string.hint_email))),
                        " " + translator.translate(getResources().getString(R.string.is_not_correct)))
                        , Toast.LENGTH_SHORT).show();
                return;
            }

            if (!FormField.isValidEmail(emailEdit.getText().toString())) {
                Toast.makeText(appContext, String.format("%s%s",
                        translator.translate(settings.getSettingNonEmpty(AppSettings.HINT_EMAIL_KEY, getResources().getString(R.string.hint_email))),
                        " " + translator.translate(getResources().getString(R.string.incorrectEmail)))
                        , Toast.LENGTH_SHORT).show();
                return;
            }
        }


        if (titleEdit.getText().toString().length() == 0) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(getResources().getString(R.string.title)),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        if ((appSettings.isImageRequired()) && (picItems.size() == 0)) {
            Toast.makeText(appContext, String.format("%s", translator.translate(getResources().getString(R.string.require_images)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        if (descriptionEdit.getText().toString().length() == 0) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(getResources().getString(R.string.des_other)),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns the label of the first required custom field still empty in postData, or "" when
        // all are filled.
        String pw = findMissingRequired();
        if (!pw.equals("")) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(pw),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ruleAccepted) {
            String str = translator.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)).replace("#", ruleLabel.getText().toString());
            Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
            return;
        }

        // Special is sent as "1" only when ticked, and is cleared again below when pricing is
        // disabled.
        String specialValue = "";
        if (specialSelected)
            specialValue = "1";

        String categoryValue = "";
        String packageValue = "";
        // Pricing mode chooses what is billed. Disabled pricing sends no special, category mode
        // sends the category id, and pack mode sends the selected pack id. In pack mode an invalid
        // spinner position, such as -1 with no packs, ends the submit with no message.
        if (!Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY))) {
            specialValue = "";
        } else if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_CATEGORY)) {
            categoryValue = String.valueOf(category.getId());
        } else if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_PACK)) {
            int packPos = priceSpinner.getSelectedItemPosition();
            if (packPos < 0 || packPos >= priceItems.size())
                return;
            packageValue = String.valueOf(priceItems.get(packPos).getId());
        }

        // The submitter gives back the raw response together with its loading dialog, which each
        // callback must dismiss.
        new TicketSubmitter(this, new TicketSubmitter.SubmitListener() {
            @Override
            public void onSubmitted(String response, LoadingDialog dialog, String param1, String param2, String param3, int userLevelCheck, Boolean pass_flag) {
                try {
                    dialog.dismiss();

                    String msg = "";
                    JSONObject data = new JSONObject(response);
                    int orderId = 0;
                    // Each optional response field is read in its own try, so a missing or
                    // malformed msg or order_id keeps its default of "" or 0.
                    try {
                        msg = data.isNull("msg") ? "" : data.getString("msg");
                    } catch (Exception ignored) {
                    }

                    try {
                        orderId = data.isNull("order_id") ? 0 : data.getInt("order_id");
                    } catch (Exception ignored) {

                    }
                    // When "total" is absent or not a number, totalPrice keeps its earlier value,
                    // which is 0.0 unless a previous response set it.
                    try {
                        if (!data.isNull("total"))
                            totalPrice = Double.valueOf(data.getString("total").trim());
                    } catch (Exception ignored) {
                    }

                    // A result of "1" means the ticket was accepted. A total above zero, for
                    // example "25000" read as 25000.0, opens the payment dialog, and a total of
                    // zero closes the screen with RESULT_OK.
                    if (data.getString("result").equals("1")) {
                        // Submission accepted; ask for payment when there is something to pay
                        if (totalPrice > 0) {
                            // The order id is copied into a final local so the payment listener
                            // can use it.
                            final int extra_orderId = orderId;
                            Dialog dlg = new PaymentDialog(Act_Send_Tikets.this,
                                    new PaymentDialog.PaymentListener() {
                                        @Override
                                        public void onPaymentSelected(String type) {
                                            // Reloads the customer from the stored login info,
                                            // then closes this screen and opens the payment URL
                                            // built from the order id, the chosen payment type and
                                            // the customer.
                                            try {
                                                userInfo = new CustomerInfo(new JSONObject(
                                                        prefs.getString("pref_info_login", "")));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            setResult(RESULT_OK);
                                            finish();
                                            startActivity(new Intent(appContext, Act_Webview.class)
                                                    .putExtra(Act_Webview.EXTRA_URL,
                                                            ApiRequests.paymentUrl(
                                                                    ApiRequests.paymentQuery(String.valueOf(extra_orderId),
                                                                            type, userInfo.getCustomer()))));
                                        }

                                        @Override
                                        public void onSkuSelected(String skuCode) {
                                            setResult(RESULT_OK);
                                            finish();
                                            startActivity(new Intent(Act_Send_Tikets.this, Act_PayMarket.class)
                                                    .putExtra("ext_in", OrderPayload.buildOrderJson(extra_orderId, userLevel, userLevelCheck, param1, param2, param3, ""))
                                                    .putExtra("ext_sku", skuCode));
                                        }
                                    },
                                    String.valueOf(totalPrice)
                            );
                            // Cancelling payment still returns RESULT_OK and closes the screen,
                            // with a toast about the cancelled payment.
                            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    setResult(RESULT_OK);
                                    finish();
                                    Toast.makeText(Act_Send_Tikets.this,
                                            translator.translate(getResources().getString(R.string.alert_tickets_str_cancle_pay)),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            dlg.show();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    // When the submitter reports pass_flag false, a note is appended to the server
                    // message: the SMS note when registration is enabled, otherwise the email
                    // note. The message is shown whatever the result was.
                    if (FeatureChecker.isEnabled("F-register")
                            && formConfig.getEnabled() == 1
                            && !pass_flag) {
                        msg = String.format("%s\n%s",
                                translator.translate(msg),
                                translator.translate(getResources().getString(R.string.sms_send_pass)));
                    } else if (!pass_flag) {
                        msg = String.format("%s\n%s",
                                translator.translate(msg),
                                translator.translate(getResources().getString(R.string.email_send_pass)));
                    }
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    // Any exception in handling the response, such as text that is not JSON or a
                    // missing "result" key, ends in the JSON-parse error toast.
                    Toast.makeText(Act_Send_Tikets.this,
                            translator.translate(getResources().getString(R.string.error_parsjson)),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onMessage(String message, LoadingDialog dialog) {
                dialog.dismiss();
                Toast.makeText(appContext, translator.translate(message), Toast.LENGTH_SHORT).show();
            }
        }).submit(appSettings,
                category.getId(),
                emailEdit.getText().toString(),
                titleEdit.getText().toString(),
                descriptionEdit.getText().toString(),
                postData,
                specialFlag,
                picItems,
                categoryValue,
                specialValue,
                packageValue
        );
    }


    /**
     * Runs after the field definitions arrive. It fills the price spinner, loads the stored
     * customer, then walks formFields in order. Title and content fields relabel the fixed views,
     * the login field is bound to postData, the map field builds the map, and other known types
     * append an edit or choice row to formLayout.
     */
    private void buildFormFields() {
        priceItems = Pack.fromJsonArray(appSettings.getSinglePrices());
        PriceAdapter priceAdapter = new PriceAdapter(appContext, R.layout.adp_cell_singleprice, priceItems);
        priceSpinner.setAdapter(priceAdapter);
        // With no stored login the preference is "", which fails to parse; the exception is caught
        // and userInfo stays as it was.
        try {
            userInfo = new CustomerInfo(new JSONObject(
                    prefs.getString("pref_info_login", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (CustomField item : formFields) {


            // Title and content keep their fixed views; only their labels and descriptions come
            // from the server, and they get no postData key.
            if (item.getName().equals("post_title")) {
                titleFieldLabel.setText(item.getLabel());
                titleDescLabel.setText(item.getDescription());
                continue;
            } else if (item.getName().equals("post_content")) {
                descFieldLabel.setText(item.getLabel());
                descDescLabel.setText(item.getDescription());
                continue;
            } else if (item.getName().equals("cp_id_467") && FeatureChecker.isEnabled("F-register") && formConfig.getEnabled() == 1) {
                if (prefs.getString("pref_info_login", "").equals("")) {
                    emailEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            postData.remove("cp_id_467");
                            try {
                                postData.put("cp_id_467", charSequence);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                } else {
                    postData.remove("cp_id_467");
                    try {
                        postData.put("cp_id_467", userInfo.getMeta().getString("user_login"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            try {
                // Every other field starts as "" so findMissingRequired sees it as empty until a
                // value arrives.
                postData.put(item.getName(), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The field whose name matches the configured map field key becomes a map picker,
            // whatever its type.
            if (item.getName().equals(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""))) {
                addMapField(item);
                continue;
            }
            // "text box" and "text area" both become single-line edit rows, while "drop-down",
            // "radio" and "checkbox" become choice rows. Any other type gets no view but keeps its
            // "" entry in postData.
            switch (item.getType()) {
                case "text box":
                    addEditField(item);
                    break;
                case "text area":
                    addEditField(item);
                    break;
                case "drop-down":
                    addChoiceField(item);
                    break;
                case "radio":
                    addChoiceField(item);
                    break;
                case "checkbox":
                    addChoiceField(item);
                    break;
                default:
                    break;
            }
        }
        //Now also translate rest
        translator.translateView(getWindow().getDecorView().getRootView());
    }

    /**
     * Colors the fixed views from the theme fields. It also resets both the rule and special
     * checkbox icons to the unchecked outline, and shows the price pack row only in pack mode with
     * pricing enabled.
     */
    private void applyThemeColors() {
        barLayout.setBackgroundColor(Color.parseColor("#" + actBgColor));
        barAddText.setTextColor(Color.parseColor("#" + actTextColor));
        barAppNameText.setTextColor(Color.parseColor("#" + actTextColor));
        barIconText.setTextColor(Color.parseColor("#" + actTextColor));
        sendButton.setTextColor(Color.parseColor("#" + actTextColor));

        picLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        picLabel.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        picLabel.setTextColor(Color.parseColor("#" + tabTextColor));

        ruleLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        ruleLabel.setTextColor(Color.parseColor("#" + tabTextColor));
        ImageView im = ruleIcon;
        IconBuilder picAddBuilder = IconBuilder.create(appContext);
        picAddBuilder.setColor("#" + tabTextColor);
        picAddBuilder.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        picAddBuilder.build();
        im.setImageDrawable(picAddBuilder.getDrawable());

        specialLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        specialLabel.setTextColor(Color.parseColor("#" + tabTextColor));
        im = specialIcon;
        picAddBuilder = IconBuilder.create(appContext);
        picAddBuilder.setColor("#" + tabTextColor);
        picAddBuilder.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        picAddBuilder.build();
        im.setImageDrawable(picAddBuilder.getDrawable());

        siPriceLayout.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        categoryLabel.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        categoryLabel.setTextColor(Color.parseColor("#" + tabTextColor));

        titleEdit.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        titleEdit.setTextColor(Color.parseColor("#" + tabTextColor));

        emailEdit.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        emailCard.setCardBackgroundColor(Color.parseColor("#" + tabBgColor));
        emailEdit.setTextColor(Color.parseColor("#" + tabTextColor));
        emailEdit.setHintTextColor(Color.parseColor("#" + tabTextColor));

        descriptionEdit.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        descriptionEdit.setTextColor(Color.parseColor("#" + tabTextColor));
        sendButton.setBackgroundColor(Color.parseColor("#" + actBgColor));

        ((RelativeLayout) findViewById(R.id.act_send_tickets)).setBackgroundColor(Color.parseColor("#" + mainBgColor));
        loaderLayout.setBackgroundColor(Color.parseColor("#" + mainBgColor));

        if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_PACK)
                && Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY)))
            siPriceShape.setVisibility(View.VISIBLE);
        else
            siPriceShape.setVisibility(View.GONE);
    }

    /**
     * Skips null entries and the title and content fields, which are checked on their own. For a
     * field with required "1" and postData "" it returns that field's label, so the caller can
     * name it in the toast. getString turns a stored JSONArray into text, so a multi-select with
     * any choice counts as filled. A key absent from postData throws, which is caught and logged,
     * and the loop moves on.
     */
    private String findMissingRequired() {
        for (CustomField item : formFields) {
            if (item == null) {
                continue;
            }
            if (item.getName().equals("post_title")) {
                continue;
            } else if (item.getName().equals("post_content")) {
                continue;
            }
            try {
                if (item.getRequired().equals("1") && postData.getString(item.getName()).equals("")) {
                    return item.getLabel();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * On API 23 and later a missing coarse location grant is requested with code 124, and
     * onRequestPermissionsResult continues from there. Otherwise, and on older versions where
     * permissions come with install, the map starts at once.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();

            // checkPermission adds the permission to permissionsList whenever it is not yet
            // granted, and the request below depends only on that list.
            if (!checkPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                permissionsNeeded.add("ACCESS_COARSE_LOCATION");

            if (permissionsList.size() > 0) {
                //there are permissions to request
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                initMap();
            }
        } else {
            initMap();
        }
    }

    /**
     * Half the screen width in pixels, used as the map height; on a 1080-pixel-wide screen it is
     * 540.
     */
    public int getHalfWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / 2;
    }

    /**
     * Send path for a logged-in user. It turns the pricing mode into the category id, special and
     * pack id arguments for uploadTicket. Disabled pricing sends all three empty, category mode
     * sends the category id and special, pack mode sends the pack id and special, and the other
     * mode sends only special. A mode matching none of these sends nothing.
     */
    public void sendTicket() {
        String specialValue = "";
        if (specialSelected)
            specialValue = "1";
        String Package_id = "";
        String category_id = "";
        String special = "";
        if (!Boolean.valueOf(appSettings.getOption(AdOptions.PRICING_ENABLED_KEY))) {
            uploadTicket(category_id, special, Package_id);
        } else if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_CATEGORY)) {
            category_id = String.valueOf(category.getId());
            uploadTicket(category_id, specialValue, Package_id);
        } else if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_PACK)) {
            // An invalid spinner position, such as -1 when there are no packs, returns without
            // sending or showing a message.
            int packPos = priceSpinner.getSelectedItemPosition();
            if (packPos < 0 || packPos >= priceItems.size())
                return;
            Package_id = String.valueOf(priceItems.get(packPos).getId());
            uploadTicket(category_id, specialValue, Package_id);
        } else if (appSettings.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_OTHER)) {
            uploadTicket(category_id, specialValue, Package_id);
        }

    }

    /**
     * The client uses only the location services API; its connection callbacks are onConnected,
     * onConnectionSuspended and onConnectionFailed on this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Routes each picker result by request code. Every added picture rebuilds the adapter so the
     * list redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //user is returning from capturing an image using the camera
        if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
            // The camera returns only a small bitmap in the "data" extra. If that extra is
            // missing, nothing is added.
            Bitmap captured = (data != null && data.getExtras() != null) ? (Bitmap) data.getExtras().get("data") : null;
            // Camera thumbnails are scaled so the longer side is 700 pixels; for example 160 by
            // 120 becomes 700 by 525.
            if (captured == null)
                return;
            lastBitmap = captured;
            picItems.add(new ImageItem(scaleBitmap(lastBitmap, 700), "", ""));
            picAdapter = new RemovableImageAdapter(appContext, R.layout.cell_adp_picticket, picItems, picRemoveListener);
            picRecycler.setAdapter(picAdapter);
        } else if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK) {


            if (null != data) {
                if (data.getClipData() != null) {
                    // user select multiple images
                    int maxPics = 0;
                    try {
                        maxPics = Integer.parseInt(appSettings.getOption(AdOptions.MAX_PICS_KEY));
                    } catch (Exception ignored) {

                    }
                    // The whole multi-selection is refused if it would pass the limit; with a max
                    // of 5, 3 pictures already added and 3 selected, 6 is over 5, so none are
                    // added.
                    if (picItems.size() + data.getClipData().getItemCount() > maxPics) {
                        String str = translator.translate(getResources().getString(R.string.act_send_tickets_str_ToastMaxPic));
                        str = str.replace("#", String.valueOf(maxPics));
                        Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        // A picture that fails to load is skipped and the rest of the selection is
                        // still added.
                        try {
                            lastBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                            picItems.add(new ImageItem(scaleBitmap(lastBitmap, 700), "", ""));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //user select a single image
                    Uri uri = data.getData();
                    try {
                        lastBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        picItems.add(new ImageItem(scaleBitmap(lastBitmap, 700), "", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                picAdapter = new RemovableImageAdapter(appContext, R.layout.cell_adp_picticket, picItems, picRemoveListener);
                picRecycler.setAdapter(picAdapter);
            }
        } else if (requestCode == PICK_Cam_IMAGE) {
            // This path adds the returned bitmap unscaled, and any failure, including no data,
            // adds nothing and returns early.
            try {
                lastBitmap = (Bitmap) data.getExtras().getParcelable("data");
                picItems.add(new ImageItem(lastBitmap, "", ""));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            picAdapter = new RemovableImageAdapter(appContext, R.layout.cell_adp_picticket, picItems, picRemoveListener);
            picRecycler.setAdapter(picAdapter);
        } else if (requestCode == MEDIA_REQUEST) {
            if (data == null) return;
            // Stores the returned state text; a null intent is ignored before this.
            stateText = data.getExtras().getString("state");
            String stateHtml = "<font color=\"#" + actBgColor + "\">" + stateText + "</font>";
        } else if (requestCode == REQUEST_CODE_LOCAION) {
            checkLocationPermission();
        }
    }

    /**
     * Places a marker at the last known location when there is one, titled with the map field
     * label, then asks for location updates about every 5 seconds (at most every 3) at balanced
     * power. The first update is handled in onLocationChanged.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            options.title(translator.translate(mapField.getLabel()));
            options.icon(BitmapDescriptorFactory.defaultMarker(
                    BitmapDescriptorFactory.HUE_MAGENTA));
            mMarker = mGoogleMap.addMarker(options);
        }

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failure and suspension only show a toast; the map still works by tapping.
        Toast.makeText(this, "onConnectionFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "onConnectionSuspended", Toast.LENGTH_SHORT).show();

    }

    /**
     * Setup order matters. The settings and colors come first because initViews reads them.
     * initViews binds the views that setListeners and applyThemeColors use. The field fetch is
     * asynchronous, so its views are added later and translated again at that point.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appContext = this;
        prefs = new PrefManager(appContext);
        layoutDirection = new RtlHelper(this);
        // The general settings and the ad options are both parsed from the same "pref_setting"
        // JSON, with the same default when it is absent.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}"));
        appSettings = new AdOptions(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}"));
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // Colors
        actBgColor = settings.getSetting(AppSettings.ACT_BG_KEY);
        actTextColor = settings.getSetting(AppSettings.ACT_TEXT_KEY);
        tabBgColor = settings.getSetting(AppSettings.CELL_BG_KEY);
        tabTextColor = settings.getSetting(AppSettings.CELL_TXT_KEY);
        // Only the main background has its own fallback default; the other colors come straight
        // from settings.
        mainBgColor = settings.getSettingOrDefault(AppSettings.ACT_SEND_BG_KEY, AppSettings.DEFAULT_ACT_SEND_BG);

        // Status bar color on Android lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + actBgColor));
        }

        //Main layout setting
        setContentView(R.layout.act_send_tikets);
        initViews();
        loadTicketFields(); //load the category's form fields
        setListeners();
        applyThemeColors();
        translator.translateView(getWindow().getDecorView().getRootView());
    }

    /**
     * Replaces the marker with one at the new fix, stores "latitude,longitude" (for example
     * "12.5,-3.25") under the map field key in postData, and zooms to level 14. Updates are then
     * removed, so only the first fix after connecting is used.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (mMarker != null) {
            mMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        LatLng l = new LatLng(location.getLatitude(), location.getLongitude());
        options.position(l);
        options.title(translator.translate(mapField.getLabel()));
        options.icon(BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_MAGENTA));
        postData.remove(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
        try {
            postData.put(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), l.latitude + "," + l.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMarker = mGoogleMap.addMarker(options);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 14.0f));
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Wires the map pickers. A tap or the my-location button replaces the marker and stores
     * "latitude,longitude" in postData under the map field key. It then enables the my-location
     * layer and connects the location client, which leads to onConnected.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mGoogleMap == null)
            return;

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng l) {
                if (mMarker != null) {
                    mMarker.remove();
                }
                MarkerOptions options = new MarkerOptions();
                options.position(l);
                options.icon(BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_MAGENTA));
                mMarker = mGoogleMap.addMarker(options);
                try {
                    postData.remove(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
                    postData.put(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), l.latitude + "," + l.longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                try {
                    if (mMarker != null)
                        mMarker.remove();
                    // getMyLocation may be null before a fix; the outer catch covers that, and the
                    // marker and value stay as they were.
                    LatLng l = new LatLng(mGoogleMap.getMyLocation().getLatitude(), mGoogleMap.getMyLocation().getLongitude());
                    MarkerOptions options = new MarkerOptions();
                    options.position(l);
                    options.icon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_MAGENTA));
                    mMarker = mGoogleMap.addMarker(options);
                    try {
                        postData.remove(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
                        postData.put(settings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), l.latitude + "," + l.longitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false lets the map also do its default camera move to the user's
                // location.
                return false;
            }
        });
        mGoogleMap.setMyLocationEnabled(true);

        // Create an instance of GoogleAPIClient.
        buildGoogleApiClient();
        apiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 124 is the request made in checkLocationPermission; only a grant starts the map,
        // and a denial shows a fixed toast.
        switch (requestCode) {
            case 124:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Start with the permission marked as denied, so an empty result does not start the map
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_COARSE_LOCATION
                if (perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // permissions granted.
                    initMap();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0628\u0647\u062a\u0631 \u0627\u0632 \u0646\u0642\u0634\u0647 \u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0645\u06a9\u0627\u0646\u06cc\u0627\u0628\u06cc \u062d\u062f\u0648\u062f\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Scales the image so its longer side equals megaPixels and the other side keeps the aspect
     * ratio. For 4000 by 3000 (ratio 1.333) with 700 the result is 700 by 525, and 3000 by 4000
     * gives 525 by 700. A square takes the portrait branch and becomes 700 by 700, and smaller
     * images are scaled up.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int megaPixels) {

        int destH, destW;

        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();
        final float ratio = width / height;

        if (ratio > 1) {
            // Landscape
            destH = (int) (megaPixels / ratio);
            destW = megaPixels;
        } else {
            // Portrait
            destH = megaPixels;
            destW = (int) (megaPixels * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, destW, destH, true);

    }

    /**
     * Offers the field's split values with the view's current text as the preselection. Choosing
     * stores the value in postData, and an empty choice shows the translated field label and
     * stores "", which counts as missing for required fields.
     */
    public void showSingleChoiceDialog(final CustomField field, final View v) {
        SingleSelectDialog dlg = new SingleSelectDialog(field.getLabel(),
                getResources().getString(R.string.alert_del_ok),
                getResources().getString(R.string.alert_del_cancle),
                CustomField.splitValues(field.getValues()), new SingleSelectDialog.Listener() {
            @Override
            public void onSelect(String selectedValue) {
                if (selectedValue.equals("")) {
                    ((TextView) v).setText(translator.translate(field.getLabel()));
                } else {
                    ((TextView) v).setText(selectedValue);
                }
                try {
                    postData.remove(field.getName());
                    postData.put(field.getName(), selectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) v).getText().toString());
        dlg.show(getSupportFragmentManager(), null);
    }

    /**
     * Adds a tappable row for a drop-down, radio or checkbox field. The field is stored as the
     * text view's tag so the click handler can read its type. Radio and drop-down open the
     * single-choice dialog and checkbox opens the multi-choice dialog.
     */
    public void addChoiceField(final CustomField field) {
        View child = getLayoutInflater().inflate(R.layout.lay_textview_1, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, (int) Post.dpToPx(appContext, 10), 0, 0);
        child.setLayoutParams(p);

        ((LinearLayout) child.findViewById(R.id.ln_main)).setBackgroundColor(Color.parseColor("#" + tabBgColor));
        RoundRectView shape = child.findViewById(R.id.roundview_txt);
        shape.setBorderColor(Color.parseColor("#" + tabTextColor));


        TextView t1 = child.findViewById(R.id.txtdes);
        t1.setTypeface(fontTypeface);
        t1.setText(field.getDescription());
        t1.setTextColor(Color.parseColor("#" + tabTextColor));
        if (field.getDescription().trim().equals(""))
            t1.setVisibility(View.GONE);

        TextView t2 = child.findViewById(R.id.txt);
        t2.setTypeface(fontTypeface);
        t2.setTag(field);
        t2.setTextColor(Color.parseColor("#" + tabTextColor));
        t2.setText(translator.translate(getResources().getString(R.string.select_item)));

        IconBuilder picAddBuilder = IconBuilder.create(appContext);
        picAddBuilder.setColor("#" + tabTextColor);
        picAddBuilder.setIcon(R.drawable.ic_arrow_drop_down_black_24dp);
        picAddBuilder.build();
        Drawable icon = picAddBuilder.getDrawable();
        // setCompoundDrawables draws only with bounds set, so the arrow gets its intrinsic size
        // first; it goes on the left in right-to-left layouts and on the right otherwise.
        int icHeight = icon.getIntrinsicHeight();
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icHeight);
        if (layoutDirection.isRtl()) {
            t2.setCompoundDrawables(icon, null, null, null);
            shape.setBottomLeftRadius((int) Post.dpToPx(appContext, 30));
            shape.setTopLeftRadius((int) Post.dpToPx(appContext, 30));
            shape.setBottomRightRadius((int) Post.dpToPx(appContext, 0));
            shape.setTopRightRadius((int) Post.dpToPx(appContext, 0));
        } else {
            t2.setCompoundDrawables(null, null, icon, null);
            shape.setBottomLeftRadius((int) Post.dpToPx(appContext, 0));
            shape.setTopLeftRadius((int) Post.dpToPx(appContext, 0));
            shape.setBottomRightRadius((int) Post.dpToPx(appContext, 30));
            shape.setTopRightRadius((int) Post.dpToPx(appContext, 30));
        }


        TextView t3 = child.findViewById(R.id.txtfiald);
        t3.setTypeface(fontTypeface, Typeface.BOLD);
        t3.setText(field.getLabel());
        t3.setTextColor(Color.parseColor("#" + tabTextColor));

        ImageView clr = child.findViewById(R.id.txtclear);
        clr.setVisibility(View.GONE);

        final ImageView im = child.findViewById(R.id.iconfiald);
        im.setVisibility(View.GONE);

        TextView t4 = child.findViewById(R.id.txtreq);
        // The required marker shows only for required "1"; the required check itself is done by
        // findMissingRequired.
        if (field.required.equals("1"))
            t4.setVisibility(View.VISIBLE);
        else
            t4.setVisibility(View.GONE);

        // The field icon is loaded from the settings JSON by field name; a null bitmap keeps it
        // hidden.
        ImageLoader imageLoader = new ImageLoader(appContext, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View imageTarget, String mainText, String subText) {
                if (imageTarget instanceof ImageView) {
                    ImageView image = (ImageView) imageTarget;
                    if (bitmap == null) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                    }
                    image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onImageFailed(View mainTarget, String mainText, String subText) {

            }
        }, im, field.getLabel(), "");
        imageLoader.load(SettingFields.getIcon(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}"), field.getName()));

        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomField field = (CustomField) view.getTag();
                switch (field.getType()) {
                    case "radio":
                        showSingleChoiceDialog(field, view);
                        break;
                    case "drop-down":
                        showSingleChoiceDialog(field, view);
                        break;
                    case "checkbox":
                        showMultiChoiceDialog(field, view);
                        break;
                }
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
        });
        formLayout.addView(child);
    }

    /**
     * Uploads the ticket for a logged-in user. It reads the user level, checks the category, then
     * prepares the loading snackbar but shows it only after the checks pass. The checks run in
     * this order: title, required custom fields, description, required pictures, rules. It then
     * posts the new-ad parameters, and the result goes to a callback object given this activity
     * and the category, pack and special values.
     */
    public void uploadTicket(String category_id, String special, String Package_id) {

        // When userInfo is null or has no customer id, the exception is caught and userLevel keeps
        // its earlier value, 1 by default.
        try {
            userLevel = userInfo.getCustomerId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (category == null) {
            Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_send_tickets_str_alert_nullcat)), Toast.LENGTH_SHORT).show();
            return;
        }
        // The snackbar stays until dismissed; its text gets the app font and the layout direction
        // of the current language.
        loadingSnackbar = Snackbar.make(this.findViewById(R.id.act_send_tickets), translator.translate(getResources().getString(R.string.loading_send_tickets)), Snackbar.LENGTH_INDEFINITE);
        TextView tv = loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(fontTypeface);

        if (layoutDirection.isRtl())
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        if (titleEdit.getText().toString().length() == 0) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(getResources().getString(R.string.title)),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }



        String pw = findMissingRequired();
        if (!pw.equals("")) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(pw),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        if (descriptionEdit.getText().toString().length() == 0) {
            Toast.makeText(appContext, String.format("%s%s",
                    translator.translate(getResources().getString(R.string.des_other)),
                    " " + translator.translate(getResources().getString(R.string.can_not_empty)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        if ((appSettings.isImageRequired()) && (picItems.size() == 0)) {
            Toast.makeText(appContext, String.format("%s", translator.translate(getResources().getString(R.string.require_images)))
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ruleAccepted) {
            String str = translator.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)).replace("#", ruleLabel.getText().toString());
            Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
            return;
        }

        loadingSnackbar.show();

        PostFetcher fetcher = new PostFetcher(appContext, ApiRequests.sendAdUrl(), ApiRequests.newAdParams(
                String.valueOf(userLevel), String.valueOf(category.getId()), titleEdit.getText().toString(), descriptionEdit.getText().toString(),
                postData, specialFlag, category_id, special, Package_id
        ), false);
        fetcher.listener = new Act_Send_Tikets$PostCallback(this, category_id, Package_id, special);
        fetcher.start();
    }

    /**
     * Turns the configured map field into a map picker. The map height is half the screen width.
     * Touches on the map stop the scroll view from taking over the gesture, so the map can be
     * dragged inside the form. The permission check then starts the map load.
     */
    public void addMapField(CustomField field) {
        mapField = field;
        LinearLayout mapContainer = findViewById(R.id.ln_map);
        mapContainer.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        mapContainer.setVisibility(View.VISIBLE);
        mapLayout.getLayoutParams().height = getHalfWidth();
        // Keep the scroll view from taking over map gestures
        mapLayout.touchListener = new MapRelativeLayout.MapTouchListener() {
            @Override
            public void onTouchStart() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        };
        TextView mapTitle = findViewById(R.id.act_send_title_map);
        mapTitle.setTypeface(fontTypeface, Typeface.BOLD);
        mapTitle.setText(field.getLabel());
        mapTitle.setTextColor(Color.parseColor("#" + tabTextColor));
        TextView mapDesc = findViewById(R.id.txtdes_map);
        mapDesc.setTypeface(fontTypeface);
        mapDesc.setText(field.getDescription());
        mapDesc.setTextColor(Color.parseColor("#" + tabTextColor));
        if (layoutDirection.isRtl()) {
            mapTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            mapTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            mapDesc.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            mapDesc.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            mapTitle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mapTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            mapDesc.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mapDesc.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        checkLocationPermission();
    }

    /**
     * Adds a single-line edit row for a text box or text area field. Its input handling depends on
     * the type configured for the field name in the settings. A "price" field takes digits, stores
     * them without commas and shows them formatted, and any other type stores the text as typed.
     */
    public void addEditField(final CustomField field) {
        View child = getLayoutInflater().inflate(R.layout.lay_edittext_singleline_2, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, (int) Post.dpToPx(appContext, 10), 0, 0);
        child.setLayoutParams(p);

        ((RoundRectView) child.findViewById(R.id.roundview_edt)).setBorderColor(Color.parseColor("#" + tabTextColor));
        LinearLayout main = child.findViewById(R.id.ln_main);

        TextView t1 = child.findViewById(R.id.txtdes);
        t1.setTypeface(fontTypeface);
        t1.setText(field.getDescription());
        t1.setTextColor(Color.parseColor("#" + tabTextColor));
        if (field.getDescription().trim().equals(""))
            t1.setVisibility(View.GONE);

        TextView t2 = child.findViewById(R.id.txtfiald);
        t2.setTypeface(fontTypeface, Typeface.BOLD);

        ImageView clr = child.findViewById(R.id.txtclear);
        clr.setVisibility(View.GONE);

        ImageView im = child.findViewById(R.id.iconfiald);
        im.setVisibility(View.GONE);

        TextView t4 = child.findViewById(R.id.txtreq);
        if (field.required.equals("1"))
            t4.setVisibility(View.VISIBLE);
        else
            t4.setVisibility(View.GONE);

        final EditText edit = child.findViewById(R.id.edt);
        edit.setTypeface(fontTypeface);
        edit.setSingleLine(true);
        t2.setText(field.getLabel());
        String fieldType = SettingFields.getType(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}"), field.getName());
        main.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        edit.setBackgroundColor(Color.parseColor("#" + tabBgColor));
        edit.setTextColor(Color.parseColor("#" + tabTextColor));
        t2.setTextColor(Color.parseColor("#" + tabTextColor));

        new ImageLoader(appContext, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View imageTarget, String mainText, String subText) {
                if (imageTarget instanceof ImageView) {
                    ImageView image = (ImageView) imageTarget;
                    image.setImageBitmap(bitmap);
                    if (bitmap == null) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onImageFailed(View mainTarget, String mainText, String subText) {

            }
        }, im, field.getLabel(), "").load(SettingFields.getIcon(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_act_text\":\"" + "ffffff" + "\",\n" +
                "\"clr_tab_bg\":\"" + "f7f7f7" + "\",\n" +
                "\"clr_tab_text\":\"" + "5d5c5b" + "\",\n" +
                "\"clr_pbtn_bg\":\"" + "eaeaea" + "\",\n" +
                "\"clr_pbtn_text\":\"" + "000000" + "\",\n" +
                "\"clr_vip_text\":\"" + "ce3b3c" + "\",\n" +
                "\"clr_sold_text\":\"" + "ce3b3c" + "\",\n" +
                "\"str_tell_fields\":\"" + "" + "\"\n" +
                "}}"), field.getName()));

        // For a price field, typing "1234567" stores "1234567" in postData, then afterTextChanged
        // replaces the display with Post.formatPrice of the plain digits and moves the cursor to
        // the end.
        if (fieldType.equals("price")) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        postData.remove(field.getName());
                        postData.put(field.getName(), charSequence.toString().replaceAll(",", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reformat the price with separators without retriggering this watcher
                    edit.removeTextChangedListener(this);
                    String text = edit.getText().toString();
                    if (text != null && !text.equals("")) {
                        String plain = text.replace(",", "");
                        edit.setText(Post.formatPrice(plain));
                        edit.setSelection(edit.getText().toString().length());
                    }
                    edit.addTextChangedListener(this);
                }
            });
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        postData.remove(field.getName());
                        postData.put(field.getName(), charSequence.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        formLayout.addView(child);
    }


    /**
     * Opens a multi-select with the field's split values and the current text as preselection. The
     * choices are shown joined by commas (for example "a" and "b" become "a,b") and stored in
     * postData as a JSONArray.
     */
    public void showMultiChoiceDialog(final CustomField field, final View v) {
        MultiSelectDialog dlg = new MultiSelectDialog(field.getLabel(),
                getResources().getString(R.string.alert_del_ok),
                getResources().getString(R.string.alert_del_cancle),
                CustomField.splitValues(field.getValues()), new MultiSelectDialog.Listener() {
            @Override
            public void onSelect(List<String> selectedValues) {

                JSONArray multiValues = new JSONArray();

                String valuesStr = "";
                for (String s : selectedValues) {
                    valuesStr += s + ",";
                    multiValues.put(s);
                }
                postData.remove(field.getName());

                if (valuesStr.length() > 0) {
                    valuesStr = valuesStr.substring(0, valuesStr.length() - 1);

                    ((TextView) v).setText(valuesStr);

                } else {
                    ((TextView) v).setText(translator.translate(getResources().getString(R.string.select_item)));
                }
                try {
                    // An empty selection is stored as "", so findMissingRequired treats a
                    // required checkbox field as missing.
                    if (multiValues.length() == 0)
                        postData.put(field.getName(), "");
                    else
                        postData.put(field.getName(), multiValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        }, ((TextView) v).getText().toString());
        dlg.show(getSupportFragmentManager(), null);
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and no rationale should be shown, and true otherwise, always true
     * below API 23.
     */
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }


}
