/*
 * Shows an editing screen for an existing ticket and sends the changed title, description, custom
 * field answers and pictures back to the server. onCreate reads the theme colours, then initViews
 * parses the ticket from the intent extra. loadTickets fetches the category's form definition
 * asynchronously, and bindTicketFields turns each field into a row whose listeners write into the
 * shared answers object; the map writes there too. setupListeners must run before
 * setupPictureAdapter, because the adapter is built with pictureRemoveListener. submitTicket
 * checks the form, posts the edit, and then hands the pictures list and the removal entries to
 * ImageUploader before the activity finishes.
 */
package com.mivanix.tickets.Act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.ImagePickerDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.MapRelativeLayout;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.RemovableImageAdapter;
import com.mivanix.tickets.fragment.MultiSelectDialog;
import com.mivanix.tickets.fragment.SingleSelectDialog;
import com.mivanix.tickets.image.ImageLoader;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.ImageItem;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.model.SettingFields;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.ImageUploader;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.network.SimpleUrlFetcher;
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
 * The activity is its own map, location-client and location-update callback: initMap passes this
 * to getMapAsync, buildGoogleApiClient registers this for connection events, and onConnected
 * passes this to requestLocationUpdates.
 */
public class Act_Edit_Tikets extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Intent extra key for the ticket JSON, which initViews parses with JsonParser.parsePost; the
     * caller must put this extra in the intent, since the extras bundle is read without a null
     * check.
     */
    public static String EXTRA_JSON_TICKETS_KEY="ext_json_tickets";

    Context context;
    /**
     * Source of every stored setting here: the pref_setting JSON, the pref_info_login JSON, the
     * text direction and the language index.
     */
    PrefManager prefManager;
    /**
     * Decides right-to-left or left-to-right layout; onCreate sets its direction from
     * pref_direction, and several builders check isRtl to place arrows and rounded corners.
     */
    RtlHelper rtlHelper;
    AppSettings appSettings;
    /**
     * Built from the same pref_setting JSON as appSettings; supplies the maximum picture count and
     * the confirm-publish flag.
     */
    AdOptions ticketSettings;
    /**
     * Translates strings and whole view trees; onCreate creates it with the pref_language index,
     * defaulting to 1 when the preference is unset.
     */
    Translator languageHelper;


    // main
    ScrollView scrollView;
    /**
     * Container that addEditField and addSelectField append to, so dynamic rows appear in the
     * order the form fields arrive.
     */
    LinearLayout mainLayout;
    /**
     * Loading overlay; it is hidden only when the form fetch succeeds, so on a fetch error it
     * stays in place with its spinner stopped.
     */
    RelativeLayout loaderLayout;
    ProgressView progressView;
    // bar
    RelativeLayout barLayout;
    /**
     * Back area in the top bar; this class attaches no click handler to it.
     */
    LinearLayout backLayout;
    /**
     * Check icon area in the bar; it submits exactly like sendButton.
     */
    LinearLayout sendLayout;
    TextView barTitleText;
    TextView barAppNameText;
    TextView barIconText;
    //location
    MapRelativeLayout mapLayout;
    SupportMapFragment mapFragment;
    /**
     * At most one marker is kept on the map: each placement removes the previous marker before
     * adding the next.
     */
    Marker selectedMarker;
    /**
     * Null until showMapField parses a saved position or a location fix arrives; once set,
     * onConnected and onLocationChanged keep it instead of the device position.
     */
    LatLng selectedLatLng = null;
    /**
     * Built in onConnected with a 5 s interval; onLocationChanged removes the updates after the
     * first fix.
     */
    LocationRequest locationRequest;
    /**
     * Created in onMapReady, so the client exists only after the map is ready; onDestroy
     * disconnects it when connected.
     */
    GoogleApiClient googleApiClient;

    //title
    EditText titleEdit;
    RoundRectView titleShape;
    LinearLayout titleContainer;
    ImageView titleIcon;
    TextView titleFieldText;
    TextView titleDescText;
    //desc
    EditText descEdit;
    RoundRectView descShape;
    LinearLayout descContainer;
    ImageView descIcon;
    TextView descFieldText;
    TextView descDescText;

    //pic
    RelativeLayout addPicLayout;
    RoundRectView addPicShape;
    TextView picTitleText;
    RecyclerView picRecycler;
    RemovableImageAdapter pictureAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Created in setupListeners and handed to every RemovableImageAdapter built here, so it must
     * exist before setupPictureAdapter runs.
     */
    RemovableImageAdapter.ItemClickListener pictureRemoveListener;

    //data
    String resultState="";
    /**
     * Answers keyed by custom field name: text and single-choice values as strings, map positions
     * as "lat,lng", checkbox choices as a JSONArray. Title and description are not stored here;
     * submitTicket sends them separately alongside this object.
     */
    JSONObject answers = new JSONObject();
    /**
     * Pictures shown in the strip; starts with the ticket's images, and camera or gallery results
     * are appended as ImageItem objects with empty strings for their two text arguments.
     */
    List<ImageItem> pictures = new ArrayList<>();
    /**
     * Passed to ImageUploader after a successful edit; it collects caption-only entries for
     * removed pictures, and submitTicket also appends every picture whose caption is blank.
     */
    List<ImageItem> removedPictures = new ArrayList<>();
    /**
     * Empty until the form fetch succeeds, when CustomField.parseFields replaces it;
     * findMissingRequiredField walks this list.
     */
    List<CustomField> fields = new ArrayList<>();
    /**
     * The ticket being edited, parsed in initViews; its images, title, content, meta values and
     * post id feed the form and the edit request.
     */
    Post ticketInfo;

    // Rule
    RelativeLayout ruleLayout;
    RoundRectView ruleShape;
    TextView ruleText;
    ImageView ruleIcon;
    /**
     * Checked by submitTicket; starts true when no rules are configured, otherwise the rule icon
     * toggles it.
     */
    boolean ruleAccepted = false;

    //special
    RoundRectView specialShape;

    //category
    TextView categoryValueText ;

    //send
    Button sendButton;
    /**
     * Indefinite snackbar created on each submit; every success, error and parse-failure path
     * dismisses it.
     */
    private Snackbar loadingSnackbar;

    /**
     * Set by showMapField; onConnected and onLocationChanged use its label as the marker title.
     */
    CustomField currentField;

    /**
     * Field background colour as a hex string without '#'; every parseColor call prepends '#'.
     * onCreate sets it before initViews uses it.
     */
    String bgColor = "";
    /**
     * Field text colour as a hex string without '#', set in onCreate and used for labels, borders
     * and tinted icons.
     */
    String textColor = "";
    /**
     * Background for the root layout and the loading overlay, falling back to DEFAULT_ACT_SEND_BG
     * when the setting is absent.
     */
    String actBgColor = "";

    //Type Face
    Typeface iconTypeface;
    Typeface textTypeface;

    /**
     * Set in onMapReady; null until then.
     */
    GoogleMap googleMap;
    /**
     * Last bitmap decoded from a camera or gallery result; it is overwritten for each image
     * handled.
     */
    public Bitmap lastBitmap;

    // initiate views
    private void initViews()
    {
        //Typeface
        textTypeface=PrefManager.getTypeface(context);
        // The FontAwesome font is applied to barIconText, so the font_awesome_ok string set on it
        // renders as a glyph.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        // Rebuilt from pref_setting, with the embedded JSON used when the preference is missing;
        // every pref_setting read in this class uses this same fallback.
        appSettings = new AppSettings(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Reads the same settings JSON as appSettings, so picture limits and publish options come
        // from the same stored value.
        ticketSettings = new AdOptions(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        loaderLayout = (RelativeLayout)findViewById(R.id.act_send_tickets_rl_loader);
        progressView = (ProgressView)findViewById(R.id.act_send_tickets_pview);
        // The spinner runs until the form fetch in loadTickets calls back.
        progressView.start();
        mainLayout = (LinearLayout)findViewById(R.id.act_send_tickets_Lnmain);
        scrollView = (ScrollView)findViewById(R.id.act_send_tickets_scroll);

        //location
        mapLayout=findViewById(R.id.act_send_tickets_rl_map);
        //Category
        categoryValueText=findViewById(R.id.act_send_tickets_txt_valuecat);
        categoryValueText.setTypeface(textTypeface);
        // The shared layout has a category row and an email card; both are hidden so they take no
        // space on this screen.
        LinearLayout lncat=findViewById(R.id.act_send_tickets_lncat);
        lncat.setVisibility(View.GONE);
        CardView cardView=findViewById(R.id.card_view_email);
        cardView.setVisibility(View.GONE);

        //bar
        barTitleText = (TextView)findViewById(R.id.bar_txt_addtikets);
        // The bar title and, later, the send button both use the edit-ticket string.
        barTitleText.setText(getResources().getString(R.string.mainpage_bar_edittickets));
        barAppNameText = (TextView)findViewById(R.id.bar_txt_appname);
        barIconText = (TextView)findViewById(R.id.bar_img_addtikets);
        barTitleText.setTypeface(textTypeface);
        barAppNameText.setTypeface(textTypeface);
        barIconText.setTypeface(iconTypeface);
        barIconText.setText(getResources().getString(R.string.font_awesome_ok));
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        sendLayout = (LinearLayout) findViewById(R.id.bar_ln_sendtikets);

        //title
        titleShape = (RoundRectView)findViewById(R.id.act_send_tickets_shapview_edttitle);
        titleEdit = (EditText)findViewById(R.id.act_send_tickets_edt_title);
        titleEdit.setTypeface(textTypeface);
        titleEdit.setSingleLine(true);
        titleFieldText = (TextView)findViewById(R.id.txtfiald_title);
        titleFieldText.setTypeface(textTypeface, Typeface.BOLD);
        titleDescText = (TextView)findViewById(R.id.txtdes_title);
        titleDescText.setTypeface(textTypeface);
        titleIcon = (ImageView) findViewById(R.id.iconfiald_title);
        titleContainer = (LinearLayout)findViewById(R.id.ln_title);
        // Looks up the value stored for the post_title field in the settings JSON and hands it to
        // ImageLoader as the icon to load.
        String sIcon = SettingFields.getIcon(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"), "post_title");
        // ImageLoader calls back asynchronously: a loaded bitmap is shown, a null bitmap hides the
        // icon, and on failure the reported text becomes the title field's hint.
        new ImageLoader(context, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View v, String id, String url) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    imageView.setImageBitmap(bitmap);
                    if (bitmap == null) imageView.setVisibility(View.GONE);
                    else
                        imageView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onImageFailed(View v, String text, String url) {
                titleEdit.setHint(text);
            }
        }, titleIcon, "عنوان آگهی", "").load(sIcon);
        // These colours come from bgColor and textColor, which onCreate filled before calling
        // initViews.
        titleContainer.setBackgroundColor(Color.parseColor("#"+bgColor));
        titleFieldText.setTextColor(Color.parseColor("#"+textColor));
        titleShape.setBorderColor(Color.parseColor("#"+textColor));
        titleDescText.setTextColor(Color.parseColor("#"+textColor));

        //desc
        descShape = (RoundRectView)findViewById(R.id.act_send_tickets_shapview_edtdes);
        descEdit = (EditText)findViewById(R.id.act_send_tickets_edt_des);
        descEdit.setTypeface(textTypeface);
        descFieldText = (TextView)findViewById(R.id.txtfiald_des);
        descFieldText.setTypeface(textTypeface, Typeface.BOLD);
        descDescText = (TextView)findViewById(R.id.txtdes_des);
        descDescText.setTypeface(textTypeface);
        descIcon = (ImageView) findViewById(R.id.act_send_tickets_img_des);
        descContainer = (LinearLayout)findViewById(R.id.ln_des);
        sIcon = SettingFields.getIcon(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"), "post_content");
        // For the description icon a null bitmap hides the view, and a non-null bitmap is set
        // without changing the visibility.
        new ImageLoader(context, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View v, String id, String url) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    if (bitmap == null)
                        imageView.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onImageFailed(View v, String text, String url) {
            }
        }, descIcon, "", "").load(sIcon);
        descContainer.setBackgroundColor(Color.parseColor("#"+bgColor));
        descFieldText.setTextColor(Color.parseColor("#"+textColor));
        descShape.setBorderColor(Color.parseColor("#"+textColor));
        descDescText.setTextColor(Color.parseColor("#"+textColor));

        //pic
        picTitleText = (TextView)findViewById(R.id.act_send_tickets_txtpic);
        picTitleText.setTypeface(textTypeface, Typeface.BOLD);
        // Joins two translated strings; the "@#" placeholder is then replaced by the maximum
        // picture option, so with the option "5" the label reads "...5...".
        String title = languageHelper.translate(getResources().getString(R.string.dialog_add_pic_strtitle)) + " "
                + languageHelper.translate(getResources().getString(R.string.dialog_add_pic_strmaxpic));
        picTitleText.setText(title.replace("@#", ticketSettings.getOption(AdOptions.MAX_PICS_KEY)));
        addPicLayout = (RelativeLayout)findViewById(R.id.act_send_tickets_rlpic);
        addPicShape=(RoundRectView)findViewById(R.id.roundview_addpic);
        addPicShape.setBorderColor(Color.parseColor("#"+textColor));

        // The add-photo icon is tinted with the field text colour through IconBuilder.
        ImageView addPic=findViewById(R.id.img_addpic);
        IconBuilder icAdd = IconBuilder.create(context);
        icAdd.setColor("#"+textColor);
        icAdd.setIcon(R.drawable.ic_add_a_photo_black_24dp);
        addPic.setImageDrawable(icAdd.build());

        //Special
        specialShape = (RoundRectView)findViewById(R.id.roundview_spiceal);
        // The special section of the shared layout is hidden here.
        specialShape.setVisibility(View.GONE);

        //Rules
        ruleShape = (RoundRectView)findViewById(R.id.roundview_rule);
        ruleShape.setBorderColor(Color.parseColor("#"+textColor));
        ruleLayout = (RelativeLayout)findViewById(R.id.act_send_tickets_rlrule);
        ruleText = (TextView)findViewById(R.id.act_send_tickets_txtrule);
        ruleText.setTypeface(textTypeface, Typeface.BOLD);
        // When the rules setting does not report success, the rule box is hidden and the rules
        // count as accepted, so submitTicket is not blocked by a box the user cannot see.
        if (!appSettings.getSendPostRules().success) {
            ruleShape.setVisibility(View.GONE);
            ruleAccepted = true;
        } else
            ruleText.setText(appSettings.getSendPostRules().message);
        ruleIcon = (ImageView)findViewById(R.id.act_send_tickets_icrule);

        //picRecycler
        picRecycler = (RecyclerView)findViewById(R.id.act_send_tickets_lstpic);
        // Horizontal picture strip; the decoration adds the spacing between thumbnails.
        picRecycler.addItemDecoration(new SpacingItemDecoration(16,16,0,0));
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        picRecycler.setLayoutManager(layoutManager);

        //send
        sendButton = (Button) findViewById(R.id.act_send_tickets_btnsend);
        // Uses the same edit-ticket string as the bar title.
        sendButton.setText(getResources().getString(R.string.mainpage_bar_edittickets));
        sendButton.setTypeface(textTypeface);
        barLayout = (RelativeLayout)findViewById(R.id.bar);

        // text direction and rule box corners follow the layout direction
        if (rtlHelper.isRtl()) {
            titleEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            descEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            picTitleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            // In RTL the rule box rounds its left corners by 30 dp and squares the right ones; the
            // LTR branch mirrors this.
            ruleShape.setBottomLeftRadius((int ) Post.dpToPx(context,30));
            ruleShape.setTopLeftRadius((int ) Post.dpToPx(context,30));
            ruleShape.setTopRightRadius((int ) Post.dpToPx(context,0));
            ruleShape.setBottomRightRadius((int ) Post.dpToPx(context,0));
        }
        else {
            titleEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            descEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            picTitleText.setTextDirection(View.TEXT_DIRECTION_LTR);
            ruleShape.setBottomLeftRadius((int ) Post.dpToPx(context,0));
            ruleShape.setTopLeftRadius((int ) Post.dpToPx(context,0));
            ruleShape.setTopRightRadius((int ) Post.dpToPx(context,30));
            ruleShape.setBottomRightRadius((int ) Post.dpToPx(context,30));
        }
        // The CustomerInfo instance is not kept; stored login text that is not valid JSON throws
        // JSONException here, which is only logged.
        try {
            new CustomerInfo(new JSONObject(prefManager.getString("pref_info_login","")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get data from Intent
        try {
            // The ticket JSON must be in the extras; a JSONException is only logged and leaves
            // ticketInfo unset.
            ticketInfo = JsonParser.parsePost(getIntent().getExtras().getString(EXTRA_JSON_TICKETS_KEY) );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // loads the form fields of the ticket's category
    private void loadTickets()
    {
        // The category id comes from the "ext_cateid" extra and selects which form definition the
        // server returns.
        String cat_id = getIntent().getExtras().getString("ext_cateid");

        // SimpleUrlFetcher reports through the callbacks below; fields and rows are built only
        // inside onSuccess.
        SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, ApiRequests.formCategoryUrl(cat_id));
        fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String result, int responseCode) {
                // On success the spinner stops and the overlay is hidden before the rows are
                // built.
                progressView.stop();
                loaderLayout.setVisibility(View.GONE);
                // The parsed list replaces fields; bindTicketFields then fills the title and
                // description and adds one row per supported field.
                fields = CustomField.parseFields(result);
                bindTicketFields();

            }

            @Override
            public void onError(Exception e, int responseCode) {
                // On error the overlay stays visible and bindTicketFields never runs, so title and
                // description stay empty.
                progressView.stop();
                Toast.makeText(context, languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n"
                        + languageHelper.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }
        });
        fetcher.start();
    }
    private void setupPictureAdapter()
    {
        // Appends the ticket's images to the list, so calling this twice would show them twice.
        pictures.addAll(ticketInfo.getImages());
        // The adapter receives the pictures list itself, so later add and remove calls change that
        // list and then rebuild the adapter.
        pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures,pictureRemoveListener);
        picRecycler.setAdapter(pictureAdapter);
    }



    private void initMap() {
        // The map fragment comes from the layout; getMapAsync calls onMapReady once the map is
        // available.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_send_tickets_map);
        mapFragment.getMapAsync(this);

    }

    private void setupListeners()
    {
        // Removing a picture: a non-blank caption queues a caption-only ImageItem with no bitmap
        // in removedPictures, and the item leaves the strip either way.
        pictureRemoveListener = new RemovableImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ImageItem imageItem) {
                if (!imageItem.getCaption().trim().equals(""))
                    removedPictures.add(new ImageItem(null, "", imageItem.getCaption()));
                pictures.remove(imageItem);
                // The adapter is rebuilt around the changed list instead of being notified of the
                // single removal.
                pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures,pictureRemoveListener);
                picRecycler.setAdapter(pictureAdapter);
            }
        };

        addPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxPictures stays 0 when the option is missing or not an integer, so any picture
                // count then blocks adding.
                int maxPictures = 0;
                try {
                    maxPictures = Integer.parseInt(ticketSettings.getOption(AdOptions.MAX_PICS_KEY));
                }catch (Exception err){}
                // Example: with the option "5" and 5 pictures shown, the toast text has its "#"
                // replaced by 5 and no picker opens.
                if (pictures.size() >= maxPictures) {
                    String maxWarning = languageHelper.translate(getResources().getString(R.string.act_send_tickets_str_ToastMaxPic)).replace("#", String.valueOf(maxPictures));
                    Toast.makeText(context, maxWarning , Toast.LENGTH_SHORT).show();
                    return;
                }
                new ImagePickerDialog(Act_Edit_Tikets.this,
                        new ImagePickerDialog.ImagePickerListener() {
                            @Override
                            public void onCamera() {
                                // Camera result arrives with request code 1; the intent starts
                                // only when some app can handle it. Without an output Uri, the
                                // camera returns a small bitmap in the "data" extra.
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(takePictureIntent, 1);
                                }
                            }

                            @Override
                            public void onGallery() {
                                // Gallery result arrives with request code 2; EXTRA_ALLOW_MULTIPLE
                                // lets the picker return several items as ClipData.
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                Intent chooser = Intent.createChooser(intent, "Choose a file");
                                startActivityForResult(chooser, 2);
                            }
                        }).show();
                // Makes the add area focusable after the picker dialog opens.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
            }
        });

        // Button and bar icon share submitTicket, so both run the same checks.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTicket();
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTicket();
            }
        });

        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules details are opened in Act_Webview through its content extra.
                startActivity(
                        new Intent(Act_Edit_Tikets.this, Act_Webview.class)
                                .putExtra(Act_Webview.EXTRA_CONTENT_KEY, appSettings.getSendPostRules().details)
                );
            }
        });

        ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting colours the text and the checked box with the rules mark colour, or
                // DEFAULT_GREEN_2; unaccepting restores the field text colour and an empty box.
                if (!ruleAccepted) {
                    ruleText.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.MARKS_RULES_KEY, AppSettings.DEFAULT_GREEN_2)));
                    IconBuilder icon = IconBuilder.create(context);
                    ImageView icRule = ruleIcon;
                    icon.setColor("#" + appSettings.getSettingOrDefault(AppSettings.MARKS_RULES_KEY, AppSettings.DEFAULT_GREEN_2));
                    icon.setIcon(R.drawable.ic_check_box_black_24dp);
                    icRule.setImageDrawable(icon.build());
                    ruleAccepted = true;
                } else {
                    ruleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));
                    IconBuilder icon = IconBuilder.create(context);
                    ImageView icRule = ruleIcon;
                    icon.setColor("#" + textColor);
                    icon.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                    icRule.setImageDrawable(icon.build());
                    ruleAccepted = false;
                }
            }
        });


    }

    private void bindTicketFields()
    {
        // Title and description come straight from the ticket, not from answers.
        titleEdit.setText(ticketInfo.getTitle());
        descEdit.setText(ticketInfo.getContent());
        for (CustomField field : fields) {

            // Routing order matters: post_title and post_content only relabel the fixed rows, the
            // field named by the map setting becomes the map whatever its type, "cp_id_467" is
            // skipped, and only the remaining fields go through the type switch.
            if (field.getName().equals("post_title")){
                titleFieldText.setText(field.getLabel());
                titleDescText.setText(field.getDescription());
            }
            else if (field.getName().equals("post_content")){
                descFieldText.setText(field.getLabel());
                descDescText.setText(field.getDescription());
            }
            else if (field.getName().equals(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, "")))
                showMapField(field);
            else if (field.getName().equals("cp_id_467"))
                continue;
            else
                switch (field.getType()) {
                    // Both "text box" and "text area" become the same single-line edit row.
                    case "text box":{
                        addEditField(field);
                    }break;
                    case "text area": {
                        addEditField(field);
                    } break;
                    // "checkbox" opens the multi-choice dialog on tap, through the type check
                    // inside addSelectField.
                    case "checkbox": {
                        addSelectField(field);
                    }break;
                    // "drop-down" and "radio" share the single-choice row and dialog.
                    case "drop-down":
                    case "radio": {
                        addSelectField(field);
                    }break;
                    // Other types get no row and no answer.
                    default:
                        break;
                }
        }
        // Translates again after the rows are added, because the translateView call in onCreate
        // runs before the fetch delivers them.
        languageHelper.translateView(getWindow().getDecorView().getRootView());
    }
    private void applyThemeColors()
    {
        // Bar, button and field colours come from appSettings keys; each value is parsed with '#'
        // prepended.
        barLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        barTitleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barAppNameText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barIconText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        sendButton.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        addPicLayout.setBackgroundColor( Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        picTitleText.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        picTitleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));

        categoryValueText.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        categoryValueText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));

        titleEdit.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.PBTN_BG_KEY)));
        titleEdit.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        titleEdit.setTextColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));
        titleEdit.setHintTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));

        descEdit.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        descEdit.setTextColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));
        ruleLayout.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY)));
        ruleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));
        // Starts the rule box with an empty box icon in the field text colour.
        IconBuilder icon = IconBuilder.create(context);
        ImageView icRule = ruleIcon;
        icon.setColor("#" + textColor);
        icon.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        icRule.setImageDrawable(icon.build());

        // The send button uses the bar background colour.
        sendButton.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));

        // This local shadows the mainLayout field; it is the root of the layout, which gets
        // actBgColor along with the loader overlay.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.act_send_tickets);
        mainLayout.setBackgroundColor(Color.parseColor("#" + actBgColor));
        loaderLayout.setBackgroundColor(Color.parseColor("#"+actBgColor));
    }


    /**
     * Returns the label of the first required custom field whose answer is an empty string, or ""
     * when none qualifies; submitTicket treats a non-empty result as a blocking error.
     */
    private String findMissingRequiredField() {
        for (CustomField custom: fields)
        {
            // Null entries in the list are skipped.
            if (custom == null) continue;
            // Title and description are checked by submitTicket from their edit texts, so they are
            // skipped here.
            if (custom.getName().equals("post_title") || custom.getName().equals("post_content"))
                continue;
            try {
                // A field counts as required when its required value is the string "1".
                if (custom.getRequired().equals("1") && answers.getString(custom.getName()).equals("")) {
                    return custom.getLabel();
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return "";
    }


    /**
     * On API 23 and above, a missing coarse location permission leads to a request with code 124,
     * and onRequestPermissionsResult starts the map; below 23, permissions are granted at install
     * and the map starts at once.
     */
    private void checkPermissionsAndInitMap(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permString = new ArrayList<>();
            List<String> permName = new ArrayList<>();
            // addPermissionIfNeeded adds the permission to permString when it is not granted; only
            // that list decides whether a request is made.
            if (!addPermissionIfNeeded(permString, Manifest.permission.ACCESS_COARSE_LOCATION))
                permName.add("ACCESS_COARSE_LOCATION");
            if (permString.size() > 0) {
                // The list is turned into the array that requestPermissions needs.
                String[] perm = new String[permString.size()];
                perm = permString.toArray(perm);
                requestPermissions(perm, 124);
                return;
            }
            initMap();
        } else initMap();

    }
    /**
     * Builds a row for drop-down, radio and checkbox fields: the value TextView carries the field
     * as its tag, shows the saved meta value or the select placeholder, and opens a picker on tap.
     */
    public void addSelectField( final CustomField field) {
        final View view = getLayoutInflater().inflate(R.layout.lay_textview_1, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 10 dp top margin, converted to pixels by Post.dpToPx.
        layoutParams.setMargins(0, (int) Post.dpToPx(context, 10), 0, 0);
        view.setLayoutParams(layoutParams);
        LinearLayout ln = (LinearLayout) view.findViewById(R.id.ln_main);
        ln.setBackgroundColor(Color.parseColor("#" + bgColor));
        RoundRectView roundRectView = (RoundRectView) view.findViewById(R.id.roundview_txt);
        roundRectView.setBorderColor(Color.parseColor("#" + textColor));

        TextView des = (TextView) view.findViewById(R.id.txtdes);
        des.setTypeface(textTypeface);
        des.setText(field.getDescription());
        des.setTextColor(Color.parseColor("#" + textColor));

        // A blank description hides its text view.
        if (field.getDescription().trim().equals(""))
            des.setVisibility(View.GONE);
        final TextView value = (TextView) view.findViewById(R.id.txt);
        value.setTypeface(textTypeface);
        // The tag carries the field into the click handler, which reads it back to pick the
        // dialog.
        value.setTag(field);
        value.setTextColor(Color.parseColor("#" + textColor));
        value.setText(languageHelper.translate(getResources().getString(R.string.select_item)));
        // The first saved meta value for this field replaces the placeholder when it is not blank.
        String saved = CustomField.getFirstString(ticketInfo.meta, field.getName());
        if ( ! saved.trim().equals(""))
            value.setText(saved);

        // drop-down arrow on the text's end side, rounded corners on the same side
        IconBuilder arrowBuilder = IconBuilder.create(context);
        arrowBuilder.setColor("#" + textColor);
        arrowBuilder.setIcon(R.drawable.ic_arrow_drop_down_black_24dp);
        Drawable arrow = arrowBuilder.build();
        // setCompoundDrawables draws a drawable using the bounds it already has, so the bounds are
        // set to the intrinsic size first.
        int arrowHeight = arrow.getIntrinsicHeight();
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrowHeight);
        // The arrow sits at the start side in RTL and at the end side in LTR, with the rounded
        // corners on the same side as the arrow.
        if (rtlHelper.isRtl()) {
            value.setCompoundDrawables(arrow, null, null, null);
            roundRectView.setBottomLeftRadius((int) Post.dpToPx(context, 30));
            roundRectView.setTopLeftRadius((int) Post.dpToPx(context, 30));
            roundRectView.setBottomRightRadius((int) Post.dpToPx(context, 0));
            roundRectView.setTopRightRadius((int) Post.dpToPx(context, 0));
        } else {
            value.setCompoundDrawables(null, null, arrow, null);
            roundRectView.setBottomLeftRadius((int) Post.dpToPx(context, 0));
            roundRectView.setTopLeftRadius((int) Post.dpToPx(context, 0));
            roundRectView.setBottomRightRadius((int) Post.dpToPx(context, 30));
            roundRectView.setTopRightRadius((int) Post.dpToPx(context, 30));
        }

        TextView title = (TextView) view.findViewById(R.id.txtfiald);
        title.setTypeface(textTypeface, Typeface.BOLD);
        title.setText(field.getLabel());
        title.setTextColor(Color.parseColor("#" + textColor));
        ImageView txtClear = (ImageView) view.findViewById(R.id.txtclear);
        txtClear.setVisibility(View.GONE);
        ImageView icon = (ImageView) view.findViewById(R.id.iconfiald);
        icon.setVisibility(View.GONE);
        TextView txtReq = (TextView) view.findViewById(R.id.txtreq);
        // The required marker shows when the field's required value is "1", matching the check in
        // findMissingRequiredField.
        if (field.required.equals("1"))
            txtReq.setVisibility(View.VISIBLE);
        else
            txtReq.setVisibility(View.GONE);

        // icon
        String sIcon = SettingFields.getIcon(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"), field.getName());
        new ImageLoader(context, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View v, String id, String url) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    if (bitmap == null) imageView.setVisibility(View.GONE);
                    else
                        imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onImageFailed(View v, String text, String url) {
            }
        }, icon, field.getLabel(), "").load(sIcon);

        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Reads back the field stored by setTag to choose single or multiple choice.
                CustomField customField = (CustomField) v.getTag();
                switch (customField.getType()) {
                    case "drop-down":
                    case "radio":
                        showTextPickerDialog(customField, v);
                        break;
                    case "checkbox":
                        showChoicePickerDialog(customField, v);
                        break;
                    default:
                        break;
                }

            }
        });
        // Appends the row below those added before it.
        mainLayout.addView(view);
    }
    /**
     * Checks, in order, a non-empty title, a non-empty description, required custom fields and
     * rule acceptance; each failure shows a toast and returns before anything is sent.
     */
    public void submitTicket() {
        // Empty text is rejected; the toast joins a translated label with a fixed translated
        // suffix.
        if (titleEdit.getText().toString().length() == 0) {
            Toast.makeText(
                    context,
                    String.format("%s%s", languageHelper.translate("عنوان"), languageHelper.translate(" نمی تواند خالی باشد.")),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        if (descEdit.getText().toString().length() == 0) {
            Toast.makeText(
                    context,
                    String.format("%s%s", languageHelper.translate("توضیحات بیشتر"), languageHelper.translate(" نمی تواند خالی باشد.")),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // A non-empty result is the label of the missing field, shown with the same suffix.
        String invalidField = findMissingRequiredField();
        if (!invalidField.equals("")) {
            Toast.makeText(
                    context,
                    String.format("%s%s", languageHelper.translate(invalidField), languageHelper.translate(" نمی تواند خالی باشد.")),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // The rule warning replaces "#" in its string with the current rule text.
        if (!ruleAccepted) {
            Toast.makeText(
                    context,
                    languageHelper.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)).replace("#", ruleText.getText().toString()),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // The snackbar is shown on the root view and stays until one of the callbacks below
        // dismisses it.
        loadingSnackbar = Snackbar.make(findViewById(R.id.act_send_tickets), getResources().getString(R.string.loading_send_tickets), Snackbar.LENGTH_INDEFINITE);
        // snackbar_text is the Material library's id for the snackbar's message view, reached here
        // to set its font and direction.
        TextView tv = (TextView) loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(textTypeface);
        if (rtlHelper.isRtl())
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        languageHelper.translateView(tv);
        loadingSnackbar.show();
        // Sends the post id, the edited title and description, and the whole answers object to the
        // edit endpoint.
        PostFetcher fetcher = new PostFetcher(context, ApiRequests.editAdUrl(), ApiRequests.editAdParams(String.valueOf(ticketInfo.getPostId()),titleEdit.getText().toString(), descEdit.getText().toString(), answers), false);
        // PostFetcher's callback has two onSuccess and two onError overloads; only the
        // two-argument ones do work here.
        fetcher.setListener(new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String result, int responseCode, LoadingDialog progressDialog) {
            }
            @Override
            public void onError(Exception error, int responseCode, LoadingDialog progressDialog) {}
            @Override
            public void onSuccess(String result, int responseCode) {
                try {
                    JSONObject response = new JSONObject(result);
                    // The upload path runs when the response's "error" value is the string "1";
                    // any other value dismisses the snackbar and shows a connection error.
                    if (response.getString("error").equals("1")) {
                        // Blank-caption pictures are added to removedPictures, so the list given
                        // to the uploader holds both the removal entries and these pictures.
                        for (ImageItem imageItem : pictures)
                            if (imageItem.getCaption().trim().equals(""))
                                removedPictures.add(imageItem);
                        // The response's integer "data" value is passed to ImageUploader with the
                        // combined list.
                        ImageUploader imageUploader = new ImageUploader(context, response.getInt("data"), removedPictures);
                        imageUploader.setCallback(new ImageUploader.UploadCallback() {
                            @Override
                            public void onUploadComplete(int responseCode) {
                                loadingSnackbar.dismiss();
                                // The screen closes with RESULT_OK only after the uploads
                                // complete.
                                setResult(RESULT_OK);
                                finish();
                                // Boolean.valueOf is true only for "true", ignoring case, so a
                                // missing or other value selects the not-confirmed message.
                                if (Boolean.valueOf(ticketSettings.getOption(AdOptions.CONFIRM_PUBLISH_KEY)))
                                    Toast.makeText(Act_Edit_Tikets.this, languageHelper.translate(getResources().getString(R.string.alert_tickets_str_is_confirmpublish)), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Act_Edit_Tikets.this, languageHelper.translate(getResources().getString(R.string.alert_tickets_str_isnot_confirmpublish)), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUploadError(Exception exp) {
                                // On upload failure the snackbar goes away, an error is shown and
                                // the screen stays open.
                                loadingSnackbar.dismiss();
                                exp.printStackTrace();
                                Toast.makeText(context, languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n"
                                        + languageHelper.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            }
                        });
                        imageUploader.uploadAll();
                    }
                    else
                    {
                        loadingSnackbar.dismiss();
                        Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n"
                                + getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // A response that is not valid JSON, or lacks "error" or "data", lands here
                    // and shows the connection error.
                    ex.printStackTrace();
                    Toast.makeText(context, languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n"
                            + languageHelper.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    loadingSnackbar.dismiss();
                }
            }
            // Network failure of the edit request dismisses the snackbar and keeps the screen
            // open.
            @Override
            public void onError(Exception error, int responseCode) {
                loadingSnackbar.dismiss();
                Toast.makeText(context, languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n"
                        + languageHelper.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }
        });
        fetcher.start();
    }
    /**
     * Example: on a 1080-pixel-wide display this returns 540, which showMapField uses as the map's
     * height.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels / 2;

    }
    /**
     * The activity receives both the connection and the failure callbacks; connect is called right
     * after this in onMapReady.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not matched below fall through to the adapter rebuild at the end.
        super.onActivityResult(requestCode, resultCode, data);
        // 1: camera, 2: gallery
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The camera puts its bitmap in the "data" extra.
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                lastBitmap = (Bitmap) bundle.get("data");
            }
            // scaleBitmap is shared with Act_Send_Tikets and called with 700, so camera and
            // gallery images go through the same resize.
            pictures.add(new ImageItem(Act_Send_Tikets.scaleBitmap(lastBitmap, 700), "", ""));

            pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures,pictureRemoveListener);
            picRecycler.setAdapter(pictureAdapter);
        }

        else if (requestCode == 2 && resultCode == RESULT_OK) {
            // As in the add click, a missing or non-integer option leaves the limit at 0.
            int maxPictures = 0;

            // With no data the strip is rebuilt from the unchanged list and nothing is added.
            if (data == null ) {
                pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures,pictureRemoveListener);
                picRecycler.setAdapter(pictureAdapter);
                return;
            }
            Uri uri;
            // A multi-item pick arrives as ClipData, a single pick as the data Uri.
            if (data.getClipData() != null) {
                try {
                    maxPictures = Integer.parseInt(ticketSettings.getOption(AdOptions.MAX_PICS_KEY));
                }catch (Exception err){}
                // The whole selection is rejected when it would pass the limit: 3 shown plus 4
                // picked with a limit of 6 gives 7 > 6, so nothing is added.
                if (pictures.size() + data.getClipData().getItemCount() > maxPictures ) {
                    String maxWarning = languageHelper.translate(getResources().getString(R.string.act_send_tickets_str_ToastMaxPic)).replace("#", String.valueOf(maxPictures));
                    Toast.makeText(context, maxWarning,Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uri = data.getClipData().getItemAt(i).getUri();
                    // An item that fails to decode is logged and skipped; the others are still
                    // added.
                    try {
                        lastBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        pictures.add(new ImageItem(Act_Send_Tikets.scaleBitmap(lastBitmap, 700), "", ""));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // The single-Uri path has no limit check here; the add click already checked the
                // count before the picker opened.
                uri = data.getData();
                try {
                    lastBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    pictures.add(new ImageItem(Act_Send_Tikets.scaleBitmap(lastBitmap, 700), "", ""));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // This rebuild is followed by the common rebuild at the end of the method.
            pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures, pictureRemoveListener);
            picRecycler.setAdapter(pictureAdapter);
        }
        else if (requestCode == 4) {
            // Request code 4 fits the "data" bitmap into 512×512 with this class's scaleBitmap;
            // any exception skips the add and returns without a rebuild.
            try {
                Bundle extras = data.getExtras();
                lastBitmap = (Bitmap) extras.getParcelable("data");
                pictures.add(new ImageItem(scaleBitmap(lastBitmap, 512, 512), "", ""));
            } catch (Exception err) {
                err.printStackTrace();
                return;
            }
        } else if (requestCode == 6) {
            // Request code 6 stores the returned "state" string and returns without touching the
            // pictures.
            if (data == null) return;
            this.resultState = data.getExtras().getString("state");
            String colored = "<font color=\"#" + appSettings.getSetting(AppSettings.ACT_BG_KEY) + "\">" + resultState + "</font>";
            return;
        }
        else if (requestCode == 0) {
            // Request code 0 re-runs the permission check and map setup.
            checkPermissionsAndInitMap();
            return;
        }
        // Every branch that does not return ends here, including cancelled camera or gallery
        // results, which rebuild the strip from the unchanged list.
        pictureAdapter = new RemovableImageAdapter(context, R.layout.cell_adp_picticket,pictures, pictureRemoveListener);
        picRecycler.setAdapter(pictureAdapter);
    }

    /**
     * Adds nothing to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after googleApiClient connects: it places a marker at the saved position or the last
     * known location, then asks for location updates.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // With no last known location, no marker is placed here and the map waits for
        // onLocationChanged.
        if (lastLocation != null) {

            MarkerOptions markerOptions = new MarkerOptions();
            // With no saved position, the last location is used and written as the map answer;
            // latitude 12.5 and longitude 45.25 are stored as "12.5,45.25".
            if (selectedLatLng == null) {
                selectedLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                try {
                    answers.remove(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
                    answers.put(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), selectedLatLng.latitude + "," + selectedLatLng.longitude);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            markerOptions.position(selectedLatLng);
            markerOptions.title(languageHelper.translate(currentField.getLabel()));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            selectedMarker = googleMap.addMarker(markerOptions);
        }
        // Updates every 5000 ms, no faster than 3000 ms, at balanced power; onLocationChanged
        // removes them after its first call.
        locationRequest = new LocationRequest();

        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

    }

    /**
     * Connection problems only raise a toast with the callback's name.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Toast.makeText(this, "onConnectionFailed", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "onConnectionSuspended", Toast.LENGTH_SHORT).show();

    }


    /**
     * Locks the screen to portrait, loads settings and colours, then calls the setup steps in an
     * order that matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        prefManager = new PrefManager(context);
        rtlHelper = new RtlHelper(this );
        // Direction comes from pref_direction, with RtlHelper.DEFAULT_DIRECTION when unset.
        rtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        languageHelper = new Translator(this, prefManager.getInt("pref_language", 1));
        appSettings = new AppSettings(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        String btnBgColor = appSettings.getSetting(AppSettings.ACT_BG_KEY);
        String btnTextColor = appSettings.getSetting(AppSettings.ACT_TEXT_KEY);
        // bgColor and textColor must be set here, before initViews and the row builders parse
        // them.
        bgColor = appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY);
        textColor = appSettings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY);
        actBgColor = appSettings.getSettingOrDefault(AppSettings.ACT_SEND_BG_KEY, AppSettings.DEFAULT_ACT_SEND_BG);
        // The status bar colour can only be set on API 21 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // The edit screen reuses the act_send_tikets layout, whose extra sections initViews hides.
        setContentView(R.layout.act_send_tikets);

        // initViews parses ticketInfo and finds the views that loadTickets' callbacks and the
        // listeners use; setupListeners must create pictureRemoveListener before
        // setupPictureAdapter builds the adapter.
        initViews();
        loadTickets();
        setupListeners();
        applyThemeColors();
        setupPictureAdapter();
        // Translates the static views now; the rows added after the fetch are translated in
        // bindTicketFields.
        languageHelper.translateView(getWindow().getDecorView().getRootView());
    }
    @Override
    protected void onDestroy() {
        // Updates are removed and the client disconnected only when it exists and is connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }
    /**
     * Moves the marker to the first location fix unless a position is already set, writes it as
     * the map answer, zooms the camera to level 14, and stops further updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (selectedMarker != null) selectedMarker.remove();
        MarkerOptions markerOptions = new MarkerOptions();
        // A saved or earlier position is kept, so a fix never overrides it.
        if (selectedLatLng == null )
            selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        markerOptions.position(selectedLatLng);
        markerOptions.title(languageHelper.translate(currentField.getLabel()));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        // The old answer is removed before the "lat,lng" string is put under the map field key.
        answers.remove(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
        try {
            answers.put(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), selectedLatLng.latitude + "," + selectedLatLng.longitude);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        selectedMarker = googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 14));
        // Updates stop after this first fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

    }

    /**
     * Stores the map, wires tap and my-location handlers, enables the location layer, and only
     * then builds and connects the location client.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap gooleMap) {
        googleMap = gooleMap;
        if (googleMap == null) return;
        // A tap moves the marker and writes the tapped "lat,lng" as the answer; selectedLatLng is
        // left unchanged.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null)
                    selectedMarker.remove();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                selectedMarker = Act_Edit_Tikets.this.googleMap.addMarker(markerOptions);
                try {
                    answers.remove(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
                    answers.put(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), latLng.latitude + "," + latLng.longitude);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The my-location button moves the marker to the map's current location and stores it both
        // in selectedLatLng and as the answer; any exception is only logged.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                try {
                    if (selectedMarker != null) {
                        selectedMarker.remove();
                    }
                    selectedLatLng = new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(selectedLatLng);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                    selectedMarker = googleMap.addMarker(markerOptions);
                    try {
                        answers.remove(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""));
                        answers.put(appSettings.getSettingNonEmpty(AppSettings.MAP_FIELD_KEY, ""), selectedLatLng.latitude + "," + selectedLatLng.longitude);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                // Returning false lets the map run its default my-location camera move as well.
                return false;
            }
        });
        // Turns on the map's location layer.
        googleMap.setMyLocationEnabled(true);

        // The client is built here, so onConnected can use googleMap.
        buildGoogleApiClient();
        googleApiClient.connect();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 124 is handled; other codes go to the superclass.
        switch (requestCode) {
            case 124: {
                // Coarse location starts as denied. An empty result, such as a cancelled request,
                // therefore does not start the map.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // A grant starts the map; a denial shows a long toast with a fixed message and the
                // map stays uninitialised.
                if ((perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    initMap();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "برای استفاده بهتر از نقشه در این بخش نیاز به دسترسی مکانیابی حدودی می باشد.", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Fits the bitmap inside the wanted box while keeping its aspect ratio: ScaleToFit.CENTER
     * takes the smaller scale, so 1024×768 into 512×512 scales by 0.5 to give 512×384.
     */
    public Bitmap scaleBitmap(Bitmap bitmap,int wantedWidth,int wantedHeight){
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0,0,bitmap.getWidth(),bitmap.getHeight()),new RectF(0,0,wantedWidth,wantedHeight), Matrix.ScaleToFit.CENTER);
        // The matrix is applied while copying the whole source, with filtering on.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
        return scaledBitmap;
    }
    /**
     * Shows the map section for the given field, restores a saved position from the ticket meta,
     * sizes the map and starts the permission and map setup.
     */
    public void showMapField(CustomField field) {
        currentField = field;
        LinearLayout lnMap = (LinearLayout) findViewById(R.id.ln_map);
        lnMap.setBackgroundColor(Color.parseColor("#" + bgColor));
        lnMap.setVisibility(View.VISIBLE);
        String latlng = CustomField.getFirstString(ticketInfo.meta, field.getName());
        // The saved value is expected as "lat,lng"; only exactly two parts set selectedLatLng, so
        // "12.5,45.25" gives latitude 12.5 and longitude 45.25, and anything else leaves the
        // position unset.
        String[] split = latlng.split(",");
        if (split.length == 2)
            selectedLatLng = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));
        // The map's height is half the screen width.
        mapLayout.getLayoutParams().height = getHalfScreenWidth();
        TextView title = (TextView) this.findViewById(R.id.act_send_title_map);
        title.setTypeface(textTypeface, Typeface.BOLD);
        title.setText(field.getLabel());
        title.setTextColor(Color.parseColor("#" + textColor));

        TextView txtDes = (TextView) findViewById(R.id.txtdes_map);
        txtDes.setTypeface(textTypeface);
        txtDes.setText(field.getDescription());
        txtDes.setTextColor(Color.parseColor("#" + textColor));
        if (rtlHelper.isRtl()) {
            title.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            title.setTextDirection(View.TEXT_DIRECTION_RTL);
            txtDes.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            txtDes.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            title.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            title.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtDes.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            txtDes.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // keep the scroll view from stealing touches while the map is dragged
        mapLayout.touchListener = new MapRelativeLayout.MapTouchListener() {
            @Override
            public void onTouchStart() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        };
        // The map is created here or, when permission is missing, after the permission result.
        checkPermissionsAndInitMap();
    }
    /**
     * Builds a single-line edit row for text fields; price fields take numbers only and are
     * reformatted as the user types, and every change is written into answers under the field's
     * name.
     */
    public void addEditField(final CustomField field) {
        View view = getLayoutInflater().inflate(R.layout.lay_edittext_singleline_2, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) Post.dpToPx(context, 10), 0, 0);
        view.setLayoutParams(layoutParams);
        RoundRectView roundRectView = (RoundRectView) view.findViewById(R.id.roundview_edt);
        roundRectView.setBorderColor(Color.parseColor("#" + textColor));
        LinearLayout ln = (LinearLayout) view.findViewById(R.id.ln_main);
        TextView des = (TextView) view.findViewById(R.id.txtdes);
        des.setTypeface(textTypeface);
        des.setText(field.getDescription());
        des.setTextColor(Color.parseColor("#" + textColor));

        // A blank description hides its text view.
        if (field.getDescription().trim().equals(""))
            des.setVisibility(View.GONE);

        TextView title = (TextView) view.findViewById(R.id.txtfiald);
        title.setTypeface(textTypeface, Typeface.BOLD);
        title.setText(field.getLabel());

        ImageView txtClear = (ImageView) view.findViewById(R.id.txtclear);
        txtClear.setVisibility(View.GONE);
        // The icon starts hidden; ImageLoader shows it once a non-null bitmap arrives.
        ImageView icon = (ImageView) view.findViewById(R.id.iconfiald);
        icon.setVisibility(View.GONE);
        TextView txtReq = (TextView) view.findViewById(R.id.txtreq);
        // The required marker shows when the field's required value is "1".
        if (field.required.equals("1"))
            txtReq.setVisibility(View.VISIBLE);
        else
            txtReq.setVisibility(View.GONE);

        final EditText value = (EditText) view.findViewById(R.id.edt);
        value.setTypeface(textTypeface);
        value.setSingleLine(true);
        ln.setBackgroundColor(Color.parseColor("#" + bgColor));
        value.setBackgroundColor(Color.parseColor("#" + bgColor));
        value.setTextColor(Color.parseColor("#" + textColor));
        title.setTextColor(Color.parseColor("#" + textColor));
        new ImageLoader(context, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, View v, String id, String url) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    imageView.setImageBitmap(bitmap);
                    if (bitmap == null) imageView.setVisibility(View.GONE);
                    else
                        imageView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onImageFailed(View v, String text, String url) {
            }
        }, icon, field.getLabel(), "").load(SettingFields.getIcon(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"), field.getName()));

        // The settings JSON gives each field a type; "price" switches this row to numeric input
        // with separators.
        if (SettingFields.getType(prefManager.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"), field.getName()).equals("price")) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER);

            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Commas are stripped before storing, so "1,250" is saved as "1250".
                    try {
                        answers.remove(field.getName());
                        answers.put(field.getName(), s.toString().replaceAll(",", ""));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    {
                        // reformat with thousands separators without re-triggering this watcher
                        value.removeTextChangedListener(this);
                        String str = value.getText().toString();
                        if (str != null && !str.equals("")) {
                            str = str.replace(",", "");
                            str = Post.formatPrice(str);
                            value.setText(str);
                            // Moves the cursor to the end after the text is replaced.
                            value.setSelection(value.getText().toString().length());
                        }
                        value.addTextChangedListener(this);
                    }
                }
            });
            // Set after the watcher is attached, so the saved meta value also passes through
            // onTextChanged and is written into answers without commas.
            value.setText(Post.formatPrice(CustomField.getFirstString(ticketInfo.meta, field.getName())));
        } else {
            // Plain text rows store the text unchanged on every edit.
            value.setInputType(InputType.TYPE_CLASS_TEXT);
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        answers.remove(field.getName());
                        answers.put(field.getName(), s.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // As with price rows, setting the saved value after attaching the watcher puts it into
            // answers.
            value.setText(CustomField.getFirstString(ticketInfo.meta, field.getName()) );
        }
        // The row is appended after any rows added before it.
        mainLayout.addView(view);
    }

    /**
     * Opens a single-choice dialog with the field's split values, preselecting the row's current
     * text; a choice updates the row and replaces the answer.
     */
    public void showTextPickerDialog(final CustomField field, final View view) {
        SingleSelectDialog dialog = new SingleSelectDialog(
                field.getLabel(),
                getResources().getString(R.string.alert_del_ok),
                getResources().getString(R.string.alert_del_cancle),
                CustomField.splitValues(field.getValues()),
                new SingleSelectDialog.Listener() {
                    @Override
                    public void onSelect(String value) {
                        // An empty choice shows the field label and stores "", which
                        // findMissingRequiredField reports when the field is required.
                        if (value.equals(""))
                            ((TextView) view).setText(languageHelper.translate(field.getLabel()));
                        else
                            ((TextView) view).setText(value);
                        try {
                            answers.remove(field.getName());
                            answers.put(field.getName(), value);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    public void onCancel() {}
                },
                ((TextView) view).getText().toString()
        );
        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * Opens a multi-choice dialog; the row shows the choices joined by commas, and the answer is
     * stored as a JSONArray of them.
     */
    public void showChoicePickerDialog(final CustomField field, final View view) {
        MultiSelectDialog dialog = new MultiSelectDialog(
                field.getLabel(),
                getResources().getString(R.string.alert_del_ok),
                getResources().getString(R.string.alert_del_cancle),
                CustomField.splitValues(field.getValues()),
                new MultiSelectDialog.Listener() {

                    @Override
                    public void onSelect(List<String> values) {
                        // Example: choices "a" and "b" build the display text "a,b," and the array
                        // ["a","b"]; the trailing comma is cut below.
                        String str = "";
                        JSONArray jsonValues = new JSONArray();
                        for (String value: values) {
                            str = str + value + ",";
                            jsonValues.put(value);
                        }
                        answers.remove(field.getName());
                        // No choices shows the field label and stores an empty array.
                        if (str.length() > 0) {
                            str = str.substring(0, str.length() - 1);
                            ((TextView) view).setText(str);
                        }
                        else
                            ((TextView) view).setText(languageHelper.translate(field.getLabel()));
                        try {
                            answers.put(field.getName(), jsonValues);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                ((TextView) view).getText().toString()
        );
        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * On API 23 and above, adds the permission to the list when it is not granted; returns false
     * when it is missing and no rationale should be shown, and true otherwise.
     */
    private boolean addPermissionIfNeeded(List<String> permList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }
}
