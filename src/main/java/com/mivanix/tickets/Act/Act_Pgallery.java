/*
 * Full-screen image browser. onCreate reads an "images" URL list and a "title" from the launching
 * intent, styles the bar from AppSettings colours, and binds the same list to a HamiViewPager of
 * zoomable pages and to a thumbnail Gallery. The activity listens to both widgets. A selection in
 * either one goes through selectPage, which moves both to the same index so they stay in step.
 * selectPage relies on handler, which onCreate assigns as its last step. setupViews must run
 * before setupViewPager and setupGallery, because that is where viewPager and gallery are looked
 * up.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.View.HamiViewPager.HamiViewPager;
import com.mivanix.tickets.View.HamiViewPager.ZoomFrame;
import com.mivanix.tickets.View.TouchView.HamiTouchImageView;
import com.mivanix.tickets.adapters.GalleryAdapter;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Act_Pgallery extends FragmentActivity implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {
    private ArrayList<String> images=new ArrayList<>();
    private HamiViewPager viewPager;
    private Gallery gallery;
    private TextView galleryTitle;
    private LinearLayout backLayout;
    private Handler handler;
    private Context context;
    private Typeface textTypeface;
    private Typeface iconTypeface;
    PrefManager prefManager;
    RtlHelper directionHelper;
    AppSettings appSettings;

    /**
     * Posts to the handler rather than acting at once, so both widgets are repositioned after the
     * current selection callback returns. A Gallery pick of 3 sets the pager to page 3, and a
     * swipe to page 3 sets the gallery to 3, so either source ends on the same index.
     */
    private void selectPage(final int i2) {
        Act_Pgallery.this.handler.post(new Runnable() {

            @Override
            public void run() {
                Act_Pgallery.this.gallery.setSelection(i2);
                Act_Pgallery.this.viewPager.setCurrentItem(i2);
            }
        });
    }

    private void setupViews() {
        this.textTypeface = PrefManager.getTypeface(this.getBaseContext());
        // Bar icon glyphs come from this FontAwesome asset, while labels use the app typeface from
        // PrefManager.
        this.iconTypeface = Typeface.createFromAsset(this.getAssets(), "font/fontawesome-webfont.ttf");
        // applyTransition is also where viewPager gets assigned, so this call has to come before
        // setupViewPager.
        this.applyTransition(HamiViewPager.TransitionEffect.Tablet);
        this.gallery = (Gallery)this.findViewById(R.id.actgallery_gallery);
        this.galleryTitle = (TextView)this.findViewById(R.id.bar_txt_gallery);
        this.galleryTitle.setTypeface(this.textTypeface);
        TextView textView = (TextView)this.findViewById(R.id.bar_txt_back);
        textView.setTypeface(this.textTypeface);
        // textView is reused for each bar view in turn; here it becomes the back icon, whose glyph
        // is chosen by text direction.
        textView = (TextView)this.findViewById(R.id.bar_img_back);
        textView.setTypeface(this.iconTypeface);
        if(directionHelper.isRtl()) {
            textView.setText(getResources().getString(R.string.font_awesome_back));
        }else {
            textView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        textView = (TextView)this.findViewById(R.id.bar_img_gallery);
        textView.setTypeface(this.iconTypeface);
        this.backLayout = (LinearLayout)this.findViewById(R.id.bar_rl_back);
        RelativeLayout relativeLayout = (RelativeLayout)this.findViewById(R.id.actgallery_background);
        // Settings hold colours as bare hex such as "ffffff", so "#" is prefixed for
        // Color.parseColor, which throws IllegalArgumentException on anything that is not a valid
        // colour.
        relativeLayout.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting( appSettings.MAIN_BG_KEY)));
        RelativeLayout order = (RelativeLayout)this.findViewById(R.id.bar);
        order.setBackgroundColor(Color.parseColor("#"+appSettings.getSetting( appSettings.ACT_BG_KEY)));

    }

    private void applyTransition(HamiViewPager.TransitionEffect transitionEffect) {
        this.viewPager = (HamiViewPager) findViewById(R.id.actgallery_view_pager);
        this.viewPager.setTransitionEffect(transitionEffect);
        // Leaves a 30-pixel gap between neighbouring pages while swiping.
        this.viewPager.setPageMargin(30);
    }

    private void setupBackButton() {
        this.backLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The back bar hands off to the normal back behaviour, which closes this screen.
                Act_Pgallery.this.onBackPressed();
            }
        });
    }

    private void setupGallery() {
        // The thumbnail strip and the pager share one images list, so gallery position i and page
        // i show the same URL.
        this.gallery.setAdapter(new GalleryAdapter(this.context, this.images));
        this.gallery.setOnItemSelectedListener((AdapterView.OnItemSelectedListener)this);
    }

    private void setupViewPager() {
        this.viewPager.setAdapter(new ImagePagerAdapter(this.images));
        this.viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener)this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context=this;
        prefManager=new PrefManager(context);
        //zaban////////////
        directionHelper=new RtlHelper(context);
        // The direction is read from preferences before setupViews runs, so isRtl picks the
        // matching back glyph there.
        String str=prefManager.getString("pref_direction",RtlHelper.DEFAULT_DIRECTION);
        directionHelper.setDirection(str);

        // Falls back to a built-in default settings JSON when "pref_setting" is absent. Its
        // clr_main_bg and clr_act_bg supply the page and bar colours used below.
        appSettings=new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_pgallery);
        this.prefManager = new PrefManager(this.getBaseContext());
        //statusbar colored
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(-2147483648);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        this.context = this;
        // The URL list comes only from this intent extra; getCount returns its size, so its length
        // decides how many pages exist.
        this.images = this.getIntent().getStringArrayListExtra("images");
        this.setupViews();
        // Runs after setupViews because galleryTitle is assigned there.
        this.galleryTitle.setText(this.getIntent().getExtras().getString("title"));
        this.setupViewPager();
        this.setupGallery();
        this.setupBackButton();
        this.handler=new Handler();

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i2, long l2) {
        this.selectPage(i2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onPageScrollStateChanged(int n2) {
    }

    @Override
    public void onPageScrolled(int n2, float f2, int n3) {
    }

    @Override
    public void onPageSelected(int n2) {
        this.selectPage(n2);
    }

    /**
     * Builds pager pages on demand. Each position inflates fragment_main_zoom, loads its URL into
     * the zoomable image with Picasso, and registers the page with viewPager by position so
     * destroyItem can find it again.
     */
    private class ImagePagerAdapter
            extends PagerAdapter {
        /**
         * These hold only the most recently instantiated page and are overwritten on every
         * instantiateItem call.
         */
        View currentView;
        HamiTouchImageView currentImageView;
        List<String> images;
        LayoutInflater inflater;

        public ImagePagerAdapter(List<String> list) {
            this.images = list;
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater)Act_Pgallery.this.context.getSystemService("layout_inflater");
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int n2, Object object) {
            // Removes the view that instantiateItem registered for this position through
            // setObjectForPosition, rather than using the object argument.
            viewGroup.removeView(Act_Pgallery.this.viewPager.findViewFromObject(n2));
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int n2) {
            this.currentView = this.inflater.inflate(R.layout.fragment_main_zoom, null);
            this.currentImageView = (HamiTouchImageView)this.currentView.findViewById(R.id.imageView_zoomable);
            try {
                Picasso.with(Act_Pgallery.this.context).load(this.images.get(n2)).into(this.currentImageView);
            }
            catch (Exception exception) {
                // a failed image load leaves the page empty
            }
            // -1 for both sizes is MATCH_PARENT, so each page fills the pager.
            viewGroup.addView(this.currentView, -1, -1);
            Act_Pgallery.this.viewPager.setObjectForPosition(this.currentView, n2);
            return this.currentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager may pass a ZoomFrame that wraps the page. In that case the page matches
            // when it is the frame's first child; otherwise plain identity decides.
            if (view instanceof ZoomFrame) {
                if (((ZoomFrame)view).getChildAt(0) == object) {
                    return true;
                }
                return false;
            }
            if (view == object) {
                return true;
            }
            return false;
        }
    }

}
