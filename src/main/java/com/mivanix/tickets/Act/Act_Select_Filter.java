/*
 * Builds a search-filter form for one category and hands the chosen values back. onCreate reads
 * any earlier selection and the launch mode from the intent extras. It then fetches the category's
 * field definitions and adds one input row per searchable field: a text box, a range slider or a
 * row that opens a selection dialog. Every row's listeners write into the shared filterValues
 * JSON, keyed by field name. The filter button adds the category id and either returns the JSON to
 * the calling activity or opens Act_Ads with it. Colours, fonts and per-field options (range
 * limits, units, icons, price formatting) come from the stored settings JSON.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.fragment.MultiSelectDialog;
import com.mivanix.tickets.fragment.SingleSelectDialog;
import com.mivanix.tickets.image.ImageLoader;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.model.SettingFields;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.jaygoo.widget.RangeSeekBar;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field rows are created at runtime, so filterValues, not the views, is the only record of what
 * the user chose.
 */
public class Act_Select_Filter extends AppCompatActivity {

     // fallback used when no settings have been stored yet
     private static final String DEFAULT_SETTING = "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}";

     RelativeLayout loaderLayout;
     ProgressView progressView;
     Context context;
     Typeface typeface, iconTypeface;
     /**
      * Parsed once in onCreate; its colour values are hex digits without a leading '#', which
      * every caller adds before Color.parseColor.
      */
     AppSettings settings;
     PrefManager prefs;
     Translator translator;

     LinearLayout backButton;
     TextView titleText, backText, backIcon;

     Button filterButton;
     LinearLayout filterContainer;

     /**
      * Hex colours, without '#', for the dropdown and text rows; the range rows use the PBTN
      * settings instead.
      */
     String bgColor = "", accentColor = "";
     /**
      * Replaced with the parsed server fields in the fetch success callback; empty until then, so
      * buildFilterViews adds nothing before that.
      */
     List<CustomField> filters = new ArrayList<>();
     RtlHelper rtlHelper;
     /**
      * Result object: text and single-choice rows store a string, checkbox rows a JSONArray, and
      * range rows an object with "min" and "max" in real units. "category" is added on submit.
      */
     JSONObject filterValues = new JSONObject();
     /**
      * Earlier selection passed in as ext_f_selected; it stays an empty object when the extra is
      * missing or does not parse, and then no row is prefilled.
      */
     JSONObject initialValues = new JSONObject();
     /**
      * Raw fetch response, returned to the caller as ext_result_field; it stays empty if the
      * response is not a JSON object.
      */
     JSONObject resultFields = new JSONObject();
     /**
      * True when launched with ext_actmain set; then submitting opens Act_Ads instead of returning
      * a result.
      */
     boolean fromMain = false;
     @SuppressLint("SourceLockedOrientationActivity")
     @Override
     protected void onCreate(Bundle savedInstanceState) {

          super.onCreate(savedInstanceState);
          // The layout is portrait-only, hence the lint suppression on this method.
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          context = this;
          prefs = new PrefManager(context);
          // Settings must be loaded before the status bar colour below and before any field row
          // reads colours.
          settings = new AppSettings(prefs.getString("pref_setting", DEFAULT_SETTING));
          rtlHelper = new RtlHelper(this);
          // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
          // status bar.
          if (Build.VERSION.SDK_INT >= 21) {
               Window window = this.getWindow();
               window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
               window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
          }
          setContentView(R.layout.lay_select_filter);
          // The language id comes from preferences and defaults to 1; the translator is used both
          // for whole views and for single strings.
          translator = new Translator(this, prefs.getInt("pref_language", 1));

          bgColor = settings.getSetting(AppSettings.ACT_BG_KEY);
          accentColor = settings.getSetting(AppSettings.ACT_TEXT_KEY);
          // These two assignments replace the pair just above, so rows use the send-ads field
          // colours, not the action bar ones.
          bgColor = settings.getSetting(AppSettings.SEND_ADS_FIELDS_BG_KEY);
          accentColor = settings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY);
          settings.getSettingOrDefault(AppSettings.ACT_SEND_BG_KEY, AppSettings.DEFAULT_ACT_SEND_BG);

          // A malformed JSON extra is logged and ignored, leaving initialValues as the empty
          // object set at declaration.
          if (getIntent().hasExtra("ext_f_selected")) {
               try {
                    initialValues = new JSONObject(getIntent().getExtras().getString("ext_f_selected"));
               } catch (JSONException e) {
                    e.printStackTrace();
               }
          }
          // Without the extra, fromMain keeps its false default and the screen behaves as a
          // result-returning picker.
          if (getIntent().hasExtra("ext_actmain")) {
               fromMain = getIntent().getExtras().getBoolean("ext_actmain");
          }
          // Order matters: bindViews assigns the views that loadFilters' callbacks, setListeners
          // and applyColors use, and each of those would throw NullPointerException against
          // unbound fields.
          bindViews();
          loadFilters();
          setListeners();
          applyColors();
          // Translates every text already in the view tree; rows added later translate their own
          // strings through translator.translate.
          translator.translateView(getWindow().getDecorView().getRootView());

     }

     private void bindViews() {

          // The icon font draws the back arrow as a glyph in a TextView instead of an image.
          typeface = PrefManager.getTypeface(context);
          iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
          titleText = findViewById(R.id.bar_txt_title);
          backText = findViewById(R.id.bar_txt_back);
          backIcon = findViewById(R.id.bar_img_back);
          titleText.setTypeface(typeface);
          backText.setTypeface(typeface);
          backIcon.setTypeface(iconTypeface);
          backIcon.setText(getResources().getString(R.string.font_awesome_back));
          loaderLayout = findViewById(R.id.select_filter_rl_loader);
          progressView = findViewById(R.id.select_filter_pview);
          // The spinner runs until the fetch reports success or error, and both callbacks stop it
          // and hide its overlay.
          progressView.start();

          // The glyph chosen here replaces the one set a few lines above, so the arrow points the
          // right way for the layout direction.
          if (new RtlHelper(this).isRtl()) {
               backIcon.setText(getResources().getString(R.string.font_awesome_back));
          } else {
               backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
          }


          backButton = findViewById(R.id.bar_rl_back);
          filterButton = findViewById(R.id.lay_sel_filter_btnfilter);
          filterButton.setTypeface(typeface);
          // Submission stays disabled until fields load; if the fetch fails it is never enabled,
          // so no empty filter can be sent.
          filterButton.setEnabled(false);
          filterContainer = findViewById(R.id.lay_sel_filter_lnmain);
     }

     private void loadFilters() {
          // The category id must be present in the extras; it selects which form definition the
          // request asks for.
          String category = getIntent().getExtras().getString("ext_catid");
          SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, ApiRequests.formCategoryUrl(category));
          fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
               @Override
               public void onSuccess(String output, int status_code) {
                    // Only the success path enables the button, after which buildFilterViews fills
                    // the container.
                    filterButton.setEnabled(true);
                    progressView.stop();
                    loaderLayout.setVisibility(View.GONE);
                    try {
                         // Keeps the whole response, not just the parsed fields, so the caller
                         // gets it back untouched on submit.
                         resultFields = new JSONObject(output);
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
                    // CustomField.parseFields reads the same output string again; resultFields is
                    // kept only for returning to the caller.
                    filters = CustomField.parseFields(output);
                    buildFilterViews();
               }

               @Override
               public void onError(Exception e, int status_code) {
                    // On error the loader is hidden and the filter button stays disabled.
                    progressView.stop();
                    loaderLayout.setVisibility(View.GONE);
               }
          });
          fetcher.start();
     }

     private void buildFilterViews() {
          // Rows are appended to the container in the order the server lists the fields.
          for (CustomField field : filters) {
               // only fields marked as searchable get a filter view
               if (field.getSearch().equals("1")) {
                    String field_type = field.getType();
                    // Both free-text types become a range slider when the settings turn range on
                    // for that field name; radio, checkbox and drop-down share one row builder,
                    // and any other type gets no row.
                    switch (field_type) {
                         case "text box":
                              // Minimum, maximum, unit and step all come from the settings JSON
                              // entry for this field's name.
                              if (SettingFields.isRangeEnabled(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName())) {
                                   addRangeField(field,
                                           SettingFields.getMin(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getMax(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getUnit(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getStep(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()));
                              } else {
                                   addEditTextField(field);
                              }
                              break;
                         case "text area":
                              // Same choice as for "text box": range slider if enabled for this
                              // name, otherwise a plain text input.
                              if (SettingFields.isRangeEnabled(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName())) {
                                   addRangeField(field,
                                           SettingFields.getMin(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getMax(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getUnit(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()),
                                           SettingFields.getStep(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()));
                              } else {
                                   addEditTextField(field);
                              }
                              break;
                         // The type is checked again in the row's click handler to choose between
                         // the single-choice and multi-choice dialog.
                         case "radio":
                         case "checkbox":
                         case "drop-down":
                              addDropdownField(field);
                              break;
                    }
               }
          }
     }

     private void setListeners() {
          backButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    onBackPressed();
               }
          });
          // Writing "category" into filterValues before both branches means the receiver always
          // gets the category along with the field values.
          filterButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    try {
                         filterValues.put("category", getIntent().getExtras().getString("ext_catid"));
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
                    // Reuses the launching intent as the result carrier, so its original extras
                    // travel back along with meta_filter and ext_result_field.
                    if (fromMain == false) {
                         Intent intent = getIntent();
                         intent.putExtra("meta_filter", filterValues.toString());
                         intent.putExtra("ext_result_field", resultFields.toString());
                         setResult(RESULT_OK, intent);
                         onBackPressed();
                    } else {
                         // This screen is not finished here, so pressing back from Act_Ads returns
                         // to the filled-in form.
                         startActivity(new Intent(Act_Select_Filter.this, Act_Ads.class).putExtra(Act_Ads.EXT_FILTER, filterValues.toString())
                                 .putExtra(Act_Ads.EXT_CAT_ID, getIntent().getExtras().getString("ext_catid")));
                    }

               }
          });
     }

     /**
      * Color.parseColor throws IllegalArgumentException if a stored value is not valid hex; six
      * digits give an opaque colour.
      */
     private void applyColors() {
          ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
          ((RelativeLayout) findViewById(R.id.rl_main)).setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.MAIN_BG_KEY)));
          loaderLayout.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.MAIN_BG_KEY)));
          filterButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
          filterButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
          backText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
          backIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
          titleText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
     }

     /**
      * Builds one tappable row for a choice field; the field is stored as the row's tag so that
      * the clear handler and the click handler can recover it from the views alone.
      */
     public void addDropdownField(final CustomField field) {

          final View inflatedView = getLayoutInflater().inflate(R.layout.lay_textview_1, null);
          // The clear handler later gets the field back by reading this tag from the row.
          inflatedView.setTag(field);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT
          );
          // 10dp top margin, converted to pixels, spaces the rows apart in the vertical container.
          params.setMargins(0, (int) Post.dpToPx(context, 10), 0, 0);

          inflatedView.setLayoutParams(params);
          ((LinearLayout) inflatedView.findViewById(R.id.ln_main)).setBackgroundColor(Color.parseColor("#" + bgColor));
          RoundRectView roundview = inflatedView.findViewById(R.id.roundview_txt);
          roundview.setBorderColor(Color.parseColor("#" + accentColor));
          TextView txtdes = inflatedView.findViewById(R.id.txtdes);
          txtdes.setVisibility(View.GONE);
          TextView txt = inflatedView.findViewById(R.id.txt);
          txt.setTypeface(typeface);
          txt.setTag(field);
          txt.setTextColor(Color.parseColor("#" + accentColor));
          txt.setText(translator.translate(getResources().getString(R.string.select_item)));

          // The drop-down arrow is tinted with the accent colour so it matches the row text.
          final IconBuilder ib = IconBuilder.create(context);
          ib.setColor("#" + accentColor);
          ib.setIcon(R.drawable.ic_arrow_drop_down_black_24dp);
          ib.build();
          Drawable d = ib.getDrawable();
          int h = d.getIntrinsicHeight();
          // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is
          // set here.
          d.setBounds(0, 0, d.getIntrinsicWidth(), h);
          // In right-to-left layouts the arrow and the 30dp rounded corners go on the left edge;
          // left-to-right mirrors both to the right.
          if (rtlHelper.isRtl()) {
               txt.setCompoundDrawables(d, null, null, null);
               roundview.setBottomLeftRadius((int) Post.dpToPx(context, 30));
               roundview.setTopLeftRadius((int) Post.dpToPx(context, 30));
               roundview.setBottomRightRadius((int) Post.dpToPx(context, 0));
               roundview.setTopRightRadius((int) Post.dpToPx(context, 0));
          } else {
               txt.setCompoundDrawables(null, null, d, null);
               roundview.setBottomLeftRadius((int) Post.dpToPx(context, 0));
               roundview.setTopLeftRadius((int) Post.dpToPx(context, 0));
               roundview.setBottomRightRadius((int) Post.dpToPx(context, 30));
               roundview.setTopRightRadius((int) Post.dpToPx(context, 30));
          }
          TextView txtfiald = (TextView) inflatedView.findViewById(R.id.txtfiald);
          txtfiald.setTypeface(typeface, Typeface.BOLD);
          txtfiald.setText(field.getLabel());

          txtfiald.setTextColor(Color.parseColor("#" + accentColor));
          final ImageView txtclear = (ImageView) inflatedView.findViewById(R.id.txtclear);
          IconBuilder ibclear = IconBuilder.create(context);
          ibclear.setColor("#" + accentColor);
          ibclear.setIcon(R.drawable.ic_close_black_24dp);
          ibclear.build();
          txtclear.setImageDrawable(ibclear.getDrawable());
          // The clear icon carries the whole row as its tag, which its click handler unwraps to
          // find the field and the text view.
          txtclear.setTag(inflatedView);
          txtclear.setVisibility(View.GONE);
          // A saved value copies its original JSON form (string or array) into filterValues and
          // shows the clear icon; an absent value leaves the key unset.
          String curval = getSavedValue(field.getName());
          if (!curval.equals("")) {
               try {
                    filterValues.put(field.getName(), initialValues.opt(field.getName()));
                    txtclear.setVisibility(View.VISIBLE);
               } catch (JSONException e) {
                    e.printStackTrace();
               }
          }
          final ImageView iconfiald = (ImageView) inflatedView.findViewById(R.id.iconfiald);
          iconfiald.setVisibility(View.GONE);
          // Clearing removes the key from filterValues, restores the placeholder text and hides
          // the icon itself.
          txtclear.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    View parent = (View) v.getTag();
                    CustomField field = (CustomField) parent.getTag();
                    filterValues.remove(field.getName());
                    TextView txt = (TextView) parent.findViewById(R.id.txt);
                    txt.setText(translator.translate(getResources().getString(R.string.select_item)));
                    v.setVisibility(View.GONE);
                    ((LinearLayout) parent.findViewById(R.id.ln_main)).invalidate();
               }
          });
          TextView txtreq = (TextView) inflatedView.findViewById(R.id.txtreq);
          // The marker is shown only when the field's required flag is the string "1".
          if (field.required.equals("1"))
               txtreq.setVisibility(View.VISIBLE);
          else
               txtreq.setVisibility(View.GONE);

          // The field's icon URL comes from the settings; a null bitmap hides the icon view, so
          // fields without an icon take no space.
          ImageLoader imageLoader = new ImageLoader(context, new ImageLoader.ImageLoadListener() {
               @Override
               public void onImageLoaded(Bitmap bitmap, View container, String url, String unique_tag) {
                    if (container instanceof ImageView) {
                         ImageView view = (ImageView) container;
                         if (bitmap == null)
                              view.setVisibility(View.GONE);
                         else
                              view.setVisibility(View.VISIBLE);
                         view.setImageBitmap(bitmap);
                    }
               }

               @Override
               public void onImageFailed(View placeholder, String url, String unique_tag) {
               }
          }, iconfiald, field.getLabel(), "");
          imageLoader.load(SettingFields.getIcon(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()));

          // Drop-down and radio open the single-choice dialog and checkbox opens the multi-choice
          // one; the dialogs update this row and filterValues through the row passed in.
          txt.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    CustomField field = (CustomField) v.getTag();

                    switch (field.getType()) {
                         case "drop-down":
                         case "radio":
                              showTextInputDialog(field, inflatedView);
                              break;
                         case "checkbox":
                              showMultiChoiceDialog(field, inflatedView);
                              break;
                         default:
                              break;
                    }
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);

               }
          });
          // Rows are added in call order, which follows the order of the server's fields.
          filterContainer.addView(inflatedView);
     }

     /**
      * Builds a single-line text filter row; each edit writes the current text into filterValues
      * under the field's name.
      */
     public void addEditTextField(final CustomField field) {
          final View inflatedView = getLayoutInflater().inflate(R.layout.lay_edittext_singleline_2, null);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT
          );
          params.setMargins(0, (int) Post.dpToPx(context, 10), 0, 0);
          inflatedView.setLayoutParams(params);
          RoundRectView roundview = inflatedView.findViewById(R.id.roundview_edt);
          roundview.setBorderColor(Color.parseColor("#" + accentColor));
          final LinearLayout ln_mail = (LinearLayout) inflatedView.findViewById(R.id.ln_main);
          TextView txtdes = (TextView) inflatedView.findViewById(R.id.txtdes);
          txtdes.setTypeface(typeface);
          txtdes.setText(field.getDescription());
          txtdes.setTextColor(Color.parseColor("#" + accentColor));
          // The description text is filled in but the view is hidden in every case.
          txtdes.setVisibility(View.GONE);
          if (field.getDescription().trim().equals(""))
               txtdes.setVisibility(View.GONE);
          TextView txtfiald = (TextView) inflatedView.findViewById(R.id.txtfiald);
          txtfiald.setTypeface(typeface, Typeface.BOLD);
          final ImageView txtclear = (ImageView) inflatedView.findViewById(R.id.txtclear);
          final IconBuilder ibclear = IconBuilder.create(context);
          ibclear.setColor("#" + accentColor);
          ibclear.setIcon(R.drawable.ic_close_black_24dp);
          ibclear.build();
          txtclear.setImageDrawable(ibclear.getDrawable());
          final ImageView iconfiald = (ImageView) inflatedView.findViewById(R.id.iconfiald);
          iconfiald.setVisibility(View.GONE);
          TextView txtreq = (TextView) inflatedView.findViewById(R.id.txtreq);
          // Text filter rows never show the required marker.
          txtreq.setVisibility(View.GONE);
          final EditText edt = (EditText) inflatedView.findViewById(R.id.edt);
          edt.setTypeface(typeface);
          edt.setSingleLine(true);
          // Order matters: setText("") fires onTextChanged, which stores an empty value and shows
          // the icon, so the key is removed and the icon hidden after that call.
          txtclear.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    edt.setText("");
                    filterValues.remove(field.getName());
                    v.setVisibility(View.GONE);
               }
          });
          txtfiald.setText(field.getLabel());
          // The settings type for this field name decides whether the row behaves as a formatted
          // price input.
          String type = SettingFields.getType(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName());
          ln_mail.setBackgroundColor(Color.parseColor("#" + bgColor));
          edt.setBackgroundColor(Color.parseColor("#" + bgColor));
          edt.setTextColor(Color.parseColor("#" + accentColor));
          txtfiald.setTextColor(Color.parseColor("#" + accentColor));

          ImageLoader imageLoader = new ImageLoader(context, new ImageLoader.ImageLoadListener() {
               @Override
               public void onImageLoaded(Bitmap bitmap, View container, String url, String unique_tag) {
                    if (container instanceof ImageView) {
                         ImageView iv = (ImageView) container;
                         iv.setImageBitmap(bitmap);
                         if (bitmap == null)
                              iv.setVisibility(View.GONE);
                         else
                              iv.setVisibility(View.VISIBLE);
                    }
               }

               @Override
               public void onImageFailed(View placeholder, String url, String unique_tag) {
               }
          }, iconfiald, field.getLabel(), "");
          imageLoader.load(SettingFields.getIcon(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()));
          // Price rows take digits only and store the number with any commas removed.
          if (type.equals("price")) {
               edt.setInputType(InputType.TYPE_CLASS_NUMBER);
               edt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                         txtclear.setVisibility(View.VISIBLE);
                         try {
                              filterValues.remove(field.getName());
                              // Example: the display "1,250" is stored as "1250", so the stored
                              // value never depends on the display formatting.
                              filterValues.put(field.getName(), s.toString().replaceAll(",", ""));
                         } catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }

                    @Override
                    public void afterTextChanged(Editable edt_value) {
                         // detach while reformatting so setText does not re-trigger this watcher
                         edt.removeTextChangedListener(this);
                         // Reads the live text, not the Editable argument; the commas are stripped
                         // before formatting so the value is never formatted twice.
                         String s = edt.getText().toString();
                         if (s != null && !s.equals("")) {
                              s = s.replace(",", "");
                              edt.setText(Post.formatPrice(s));
                              // setText moves the cursor back to the start, so it is placed after
                              // the last character again for continued typing.
                              edt.setSelection(edt.getText().toString().length());
                         }
                         // Reattached only after setText, so the reformatting itself is not stored
                         // as a user edit.
                         edt.addTextChangedListener(this);
                    }
               });
          } else {
               // Plain text rows store the raw text; deleting everything leaves the key set to an
               // empty string, which only the clear icon removes.
               edt.setInputType(InputType.TYPE_CLASS_TEXT);
               edt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                         txtclear.setVisibility(View.VISIBLE);
                         try {
                              filterValues.remove(field.getName());
                              filterValues.put(field.getName(), s.toString());
                         } catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
               });
          }

          // Text rows always start empty with the clear icon hidden; this method reads nothing
          // from initialValues.
          txtclear.setVisibility(View.GONE);
          filterContainer.addView(inflatedView);

     }

     /**
      * min, max and steps arrive in real units; the slider works in whole steps, and values are
      * multiplied back by steps whenever they are shown or stored.
      */
     public void addRangeField(final CustomField field, long min, long max, String unit, long steps) {

          final View inflatedView = getLayoutInflater().inflate(R.layout.inflate_seekrang, null);
          LinearLayout ln_mail = (LinearLayout) inflatedView.findViewById(R.id.inflate_liner_rlmain);
          ln_mail.setBackgroundColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_BG_KEY))));
          final RangeSeekBar seekbarRange = (RangeSeekBar) inflatedView.findViewById(R.id.seekbar);
          JSONObject minmax = new JSONObject();
          // Example: min 0, max 1000000 and steps 1000 give a slider from 0 to 1000; long division
          // truncates, so a max of 1500 becomes 1, and steps of zero throws ArithmeticException.
          long max_c = Long.valueOf(max);
          long min_c = Long.valueOf(min);

          // the slider works in units of steps
          max_c = max_c / steps;
          min_c = min_c / steps;
          min = min_c;
          max = max_c;
          try {
               // A saved entry is an object with "min" and "max" in real units; an empty saved
               // string makes the constructor throw, so both thumbs stay at the full range and no
               // key is set.
               minmax = new JSONObject(getSavedValue(field.getName()));
               if (!minmax.isNull("min")) {
                    min = minmax.getLong("min");
                    min = min / steps;
               }
               if (!minmax.isNull("max")) {
                    max = minmax.getLong("max");
                    max = max / steps;
               }
               // A saved range is put back into filterValues as it was received, so submitting
               // without touching the slider keeps the earlier filter.
               filterValues.put(field.getName(), minmax);
          } catch (JSONException e) {
               e.printStackTrace();
          }

          try {
               // Any exception from the slider library is swallowed, leaving its default range and
               // thumbs in place.
               seekbarRange.setRange((float) min_c, (float) max_c);
               seekbarRange.setValue((float) min, (float) max);
          } catch (Exception e) {
          }

          seekbarRange.setBackgroundColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_BG_KEY))));

          TextView txt = (TextView) inflatedView.findViewById(R.id.txt);
          txt.setText(field.getLabel());
          txt.setTypeface(typeface);
          translator.translateView(txt);

          final TextView txtmin = (TextView) inflatedView.findViewById(R.id.inflate_txt_min);
          String minstr = translator.translate(getResources().getString(R.string.title_min_limeted));
          // The labels show the real value, the thumb position times steps, followed by the unit.
          txtmin.setText(formatRangeValue(minstr, min, unit, steps));
          txtmin.setTypeface(typeface);

          final TextView txtmax = (TextView) inflatedView.findViewById(R.id.inflate_txt_max);
          String maxstr = translator.translate(getResources().getString(R.string.title_max_limeted));
          txtmax.setText(formatRangeValue(maxstr, max, unit, steps));
          txtmax.setTypeface(typeface);

          txt.setBackgroundColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_BG_KEY))));
          txt.setTextColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_TEXT_KEY))));

          // On a loaded icon the label gets a 24dp drawable at its start side; the direction is
          // read from the "pref_direction" preference, not from the activity's helper.
          ImageLoader imageLoader = new ImageLoader(context, new ImageLoader.ImageLoadListener() {
               @Override
               public void onImageLoaded(Bitmap bitmap, View container, String url, String unique_tag) {
                    if (container instanceof TextView) {
                         TextView view = (TextView) container;
                         Drawable d = new BitmapDrawable(getResources(), bitmap);
                         float w = Post.dpToPx(context, 24);
                         float h = Post.dpToPx(context, 24);
                         d.setBounds(0, 0, (int) w, (int) h);
                         // Without a bitmap the drawable is set to null, so the label shows no
                         // icon.
                         if (bitmap == null)
                              d = null;
                         RtlHelper rtlHelper = new RtlHelper(context);
                         rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
                         if (rtlHelper.isRtl()) {
                              view.setCompoundDrawables(null, null, d, null);
                         } else {
                              view.setCompoundDrawables(d, null, null, null);
                         }
                         view.setText(url);
                         translator.translateView(view);
                         view.setBackgroundColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_BG_KEY))));
                         view.setTextColor(Color.parseColor("#" + (settings.getSetting(AppSettings.PBTN_TEXT_KEY))));
                    }
               }

               @Override
               public void onImageFailed(View placeholder, String url, String unique_tag) {
                    TextView view = (TextView) placeholder;
                    view.setText(url);
               }
          }, txt, field.getLabel(), "");
          imageLoader.load(SettingFields.getIcon(prefs.getString("pref_setting", DEFAULT_SETTING), field.getName()));


          // The listener multiplies slider values by this copy of steps to convert them back to
          // real units.
          long finalSteps = steps;
          seekbarRange.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
               @Override
               public void onRangeChanged(RangeSeekBar view, float minValue, float maxValue, boolean isFromUser) {
                    // Only user drags are recorded, so the programmatic setValue above never
                    // overwrites the saved range.
                    if (isFromUser) {
                         txtmin.setText(formatRangeValue(translator.translate(getResources().getString(R.string.title_min_limeted)), Long.valueOf((long) minValue), unit, finalSteps));
                         txtmax.setText(formatRangeValue(translator.translate(getResources().getString(R.string.title_max_limeted)), Long.valueOf((long) maxValue), unit, finalSteps));
                         try {
                              JSONObject minmax = new JSONObject();
                              // Example: thumbs at 2 and 7 with steps 1000 store
                              // {"min":2000,"max":7000}; float thumb values are truncated by the
                              // long cast.
                              minmax.put("min", finalSteps * Long.valueOf((long) minValue));
                              minmax.put("max", finalSteps * Long.valueOf((long) maxValue));

                              // a range covering the whole slider means no filter
                              filterValues.remove(field.getName());
                              // Compared with the slider's own bounds, so returning both thumbs to
                              // the ends removes the filter again.
                              if (!(minValue == view.getMin() && maxValue == view.getMax())) {
                                   filterValues.put(field.getName(), minmax);
                              }
                         } catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }
               }

               @Override
               public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

               }

               @Override
               public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

               }
          });

          filterContainer.addView(inflatedView);

     }

     /**
      * Shows a single-choice dialog over the field's split option list and passes it the row's
      * current text; picking an option updates the row and filterValues.
      */
     public void showTextInputDialog(final CustomField field, final View parent) {
          SingleSelectDialog dialog = new SingleSelectDialog(
                  field.getLabel(),
                  getResources().getString(R.string.alert_del_ok),
                  getResources().getString(R.string.alert_del_cancle),
                  CustomField.splitValues(field.getValues()),
                  new SingleSelectDialog.Listener() {
                       @Override
                       public void onSelect(String result) {
                            TextView txt = parent.findViewById(R.id.txt);
                            ImageView txtclear = parent.findViewById(R.id.txtclear);
                            // An empty result, or one equal to the field label, counts as no
                            // selection: the row shows the label and the key is removed.
                            if ((result.equals("") || result.equals(field.getLabel()))) {
                                 txt.setText(field.getLabel());
                                 txtclear.setVisibility(View.GONE);
                                 filterValues.remove(field.getName());
                            } else {
                                 txt.setText(result);
                                 txtclear.setVisibility(View.VISIBLE);
                                 try {
                                      // Removing before putting keeps exactly one value for the
                                      // field name.
                                      filterValues.remove(field.getName());
                                      filterValues.put(field.getName(), result);
                                 } catch (JSONException e) {
                                      e.printStackTrace();
                                 }
                            }
                       }

                       // Cancelling leaves the row text and filterValues unchanged.
                       @Override
                       public void onCancel() {

                       }
                  },
                  ((TextView) parent.findViewById(R.id.txt)).getText().toString()
          );
          dialog.show(getSupportFragmentManager(), null);

     }

     /**
      * Shows a multi-choice dialog; the chosen options are stored as a JSONArray and shown
      * comma-joined in the row.
      */
     public void showMultiChoiceDialog(final CustomField field, final View parent) {
          TextView txt = (TextView) parent.findViewById(R.id.txt);

          MultiSelectDialog dialog = new MultiSelectDialog(
                  field.getLabel(),
                  getResources().getString(R.string.alert_del_ok),
                  getResources().getString(R.string.alert_del_cancle),
                  CustomField.splitValues(field.getValues()),
                  new MultiSelectDialog.Listener() {
                       @Override
                       public void onSelect(List<String> result) {
                            TextView txt = (TextView) parent.findViewById(R.id.txt);
                            ImageView txtclear = (ImageView) parent.findViewById(R.id.txtclear);
                            String selected = "";
                            JSONArray selected_array = new JSONArray();
                            // Example: choosing Red and Blue builds the text "Red,Blue," and the
                            // array ["Red","Blue"].
                            for (String r : result) {
                                 selected += r + ",";
                                 selected_array.put(r);
                            }
                            filterValues.remove(field.getName());
                            if (selected.length() > 0) {
                                 // The last character is dropped to cut the trailing comma, so the
                                 // row shows "Red,Blue".
                                 txt.setText(selected.substring(0, selected.length() - 1));
                                 filterValues.remove(field.getName());
                                 try {
                                      filterValues.put(field.getName(), selected_array);
                                 } catch (JSONException e) {
                                      e.printStackTrace();
                                 }
                                 txtclear.setVisibility(View.VISIBLE);
                            } else {
                                 // An empty choice resets the row to the field label, removes the
                                 // key and hides the clear icon.
                                 txt.setText(field.getLabel());
                                 filterValues.remove(field.getName());
                                 txtclear.setVisibility(View.GONE);
                            }
                       }

                       // Cancelling changes nothing.
                       @Override
                       public void onCancel() {

                       }
                  },
                  txt.getText().toString()
          );
          dialog.show(getSupportFragmentManager(), null);


     }

     /**
      * Returns the earlier value for a field name from initialValues, or "" when the key is
      * missing or JSON null; Android's getString turns non-string values into their JSON text,
      * which addRangeField parses again as an object.
      */
     public String getSavedValue(String key) {
          String result = "";
          if (!initialValues.isNull(key)) {
               try {
                    result = initialValues.getString(key);
               } catch (JSONException e) {
                    e.printStackTrace();
               }
          }
          return result;
     }

     /**
      * Turns a slider position back into a labelled real value; example: title "Min", raw 25,
      * steps 1000 and unit "km" give "Min", then on a new line "25,000 km".
      */
     public String formatRangeValue(String title, long rawValue, String unity, long steps) {
          Double actualValue = 0.0;
          try {
               actualValue = Double.valueOf(rawValue * steps);
          } catch (Exception e) {
          }
          String part1 = String.format("%s", translator.translate(title));
          // The US number format is used regardless of app language, so grouping always uses
          // commas.
          String part2 = String.format("%s", NumberFormat.getNumberInstance(Locale.US).format(actualValue));
          return String.format("%s\n%s %s", part1, part2, unity);
     }
}
