/*
 * Robolectric tests start the app's screens and adapters against the local AdServer held in the
 * inherited server field, and check several behaviours. In Persian, the profile tab's text is
 * translated and the SMS countdown is formatted as m:ss. Loaders stop when the server is down.
 * Reused rows show their image again, the VIP badge shows, slide adapters keep separate colours,
 * and two register-form helpers give the expected results. The private start helper writes
 * language and direction prefs, runs the splash screen and returns the Intent it launched, and
 * tests build Act_Main from that Intent. Tests that stop the server restart it on the same port in
 * a finally block, so later tests can still reach it.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.adapters.CategoryAdapter2;
import com.mivanix.tickets.adapters.LanguageAdapter;
import com.mivanix.tickets.adapters.TicketAdapter;
import com.mivanix.tickets.adapters.TicketAdapter2;
import com.mivanix.tickets.blog.ActBlog;
import com.mivanix.tickets.blog.ActViewPost;
import com.mivanix.tickets.fragment.PostListFragment;
import com.mivanix.tickets.home.slide.SlideAdapter;
import com.mivanix.tickets.home.slide.SlideItem;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.database.LanguageDb;
import com.valreria.multilan.model.Language;
import com.valreria.multilan.model.LanguageParser;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Rules of the lists, the profile tab and the register form that the other tests pass by. */
public class ListRulesTest extends AppTest {

    /** In Persian the logged-out profile text is translated, then the app name put in; the SMS countdown shows m:ss. */
    @Test
    public void theProfileTabTranslatesItsTextAndTheSmsCountdownShowsTwoDigitSeconds() throws Exception {
        AdServer.oneTimeLogin(true);
        // Language id 1 with rtl direction is the Persian setup that the expected strings below
        // depend on.
        Act_Main main = Robolectric.buildActivity(Act_Main.class, start(1, "rtl")).setup().get();
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        TextView info = main.findViewById(R.id.frg_pfile_txtinfo);
        // The text is filled in after the tab opens, so the test polls until it is non-empty
        // before comparing it.
        waitFor(() -> info.getText().length() > 0);
        assertEquals("برای استفاده از همه امکانات Tickets وارد شوید.", info.getText().toString());

        main.findViewById(R.id.frg_pfile_rectview_login).performClick();
        // The login dialog is the latest dialog right after the login view's click.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dlg_login_edt_mail)).setText("09121112222");
        login.findViewById(R.id.dlg_login).performClick();
        // Tapping login replaces the latest dialog with the verification dialog, which holds the
        // resend countdown.
        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_txt_send);
        waitFor(() -> resend.getText().toString().contains(":"));
        // One minute digit from 0 to 2 and two second digits, so "1:05" passes and "1:5" fails;
        // the message argument shows the actual text on failure.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("[0-2]:[0-5][0-9]"));
    }

    /** With the server down the blog tab's refresh spinner and the blog's loading bar stop once the request failed. */
    @Test
    public void withTheServerDownTheBlogStopsLoading() throws Exception {
        // The splash runs while the server is up, so pref_setting already holds the settings JSON
        // that is edited below.
        Intent started = start(2, "ltr");
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // the blog tab without categories is the plain post list
        prefs.putString("pref_setting", prefs.getString("pref_setting", "").replace("\"blog_tab_catid_child\":true", "\"blog_tab_catid_child\":false"));
        // The server is stopped before Act_Main is built, so every request the main screen makes
        // fails.
        server.stop();
        try {
            Act_Main main = Robolectric.buildActivity(Act_Main.class, started).setup().get();
            MeowBottomNavigation bar = main.findViewById(R.id.bottomNavigation);
            bar.getCells().get(3).performClick();
            // The fragment is found by type because the refresh view lives in the
            // PostListFragment's own view, not in the activity layout.
            SwipeRefreshLayout refresh = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PostListFragment).findFirst().get().getView().findViewById(R.id.frg_blog_sw);
            waitFor(() -> !refresh.isRefreshing());

            // openBlog expects the profile tab to be showing.
            bar.getCells().get(4).performClick();
            View blog = openBlog(main).getWindow().getDecorView();
            // the loading bar slides away
            waitFor(() -> {
                // Each poll moves the main looper clock forward by 500 ms, so the slide-away
                // animation can finish under the paused looper.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return !texts(blog).contains("Loading…");
            });
        } finally {
            server = AdServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
        }
    }

    /** A post opened from the blog just before the server went down stops its loader. */
    @Test
    public void aPostThatCannotLoadStopsItsLoader() throws Exception {
        Act_Main main = Robolectric.buildActivity(Act_Main.class, start(2, "ltr")).setup().get();
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        RecyclerView posts = openBlog(main).findViewById(R.id.recyclerview_main_post);
        // Posts must be loaded while the server is still up, so a row exists to tap.
        waitFor(() -> posts.getAdapter().getItemCount() > 0);
        // Stopping the server only now makes the post's own request the one that fails.
        server.stop();
        try {
            tap(posts, 0);
            // The tap starts ActViewPost, and next returns that started activity.
            View loader = next(ActViewPost.class).findViewById(R.id.act_view_rlloader);
            waitFor(() -> loader.getVisibility() == View.GONE);
        } finally {
            server = AdServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
        }
    }

    /** Starts the app in this language; the Intent of the main screen that the splash started. */
    private static Intent start(int language, String direction) {
        // Prefs are written before the splash is built, so the splash reads this language and
        // direction.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", language);
        prefs.putString("pref_direction", direction);
        Robolectric.buildActivity(Act_Splash.class).setup();
        // A one-element array lets the lambda below store the Intent, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the queued Intent off the queue, so it is polled until the
        // splash has started the main screen.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps "Blog" on the profile tab. */
    private static ActBlog openBlog(Act_Main main) {
        RecyclerView list = main.findViewById(R.id.frg_pfile_lstview);
        // The profile list fills in asynchronously, so the test waits for a "Blog" row first.
        waitFor(() -> texts(list).contains("Blog"));
        // The child index is passed to tap as the position, which matches adapter positions while
        // the list shows its first rows.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Blog"))
                tap(list, i);
        return next(ActBlog.class);
    }

    /** A row without a picture hides its image; the row bound next into the same view shows its picture again. */
    @Test
    public void aRecycledRowShowsItsPictureAgain() throws Exception {
        // A built AppCompatActivity gives a themed context for inflating the row layouts.
        Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The icon comes from the local server, so the picture of the second row can load.
        String icon = server.url() + "/img/icon.png";
        // The JSON prefix ends at featured_src; it is completed twice below, once with an empty
        // picture and once with the icon URL.
        String ad = "{\"ID\":1,\"post_title\":\"t\",\"post_content\":\"\",\"post_date\":\"\",\"new_images\":[],\"cats\":\"\","
                + "\"post_meta\":{},\"sticky\":0,\"sold\":0,\"post_status\":\"publish\",\"guid\":\"\",\"featured_src\":";
        // Order matters: rebound binds position 0 (no picture) and then position 1 (icon) into one
        // holder.
        List<Post> ads = List.of(Post.fromJson(new JSONObject(ad + "\"\"}")), Post.fromJson(new JSONObject(ad + "\"" + icon + "\"}")));
        // Each adapter gets a row with an empty image, then a row with the icon, and is checked on
        // its own image view id.
        rebound(new CategoryAdapter2(context, R.layout.cell_adp_cats, List.of(
                new Category(1, "a", "a", 0, "", new JSONObject()), new Category(2, "b", "b", 0, icon, new JSONObject()))), R.id.cell_cats_imgcat);
        rebound(new LanguageAdapter(context, R.layout.cell_adp_lan, List.of(
                new Language(1, "a", "a", "", "fa_IR", "rtl", "show"), new Language(2, "b", "b", icon, "en_US", "ltr", "show"))), R.id.cell_lan_img);
        rebound(new TicketAdapter(context, R.layout.cell_adp_ticket, ads), R.id.cell_ticket_img_ticket);
        rebound(new TicketAdapter2(context, R.layout.cell_adp_myticket, ads), R.id.cell_ticket_img_ticket);
    }

    /** In Persian a sticky published ad of one's own still shows the VIP badge. */
    @Test
    public void myStickyPublishedAdShowsItsVipBadgeInPersian() throws Exception {
        Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrefManager prefs = new PrefManager(context);
        // Language 1 together with pref_is_multiLan makes the adapter look up its texts in
        // LanguageDb.
        prefs.putInt("pref_language", 1);
        prefs.setBoolean("pref_is_multiLan", true);
        LanguageDb words = new LanguageDb(context);
        words.open();
        // The Persian and English texts for "published" are stored before the adapter binds; the
        // database is opened before the write and closed after it.
        words.replaceWords(List.of(new LanguageParser(1, 1, "منتشر شده"), new LanguageParser(1, 2, "Published")));
        words.close();
        // sticky 1 and post_status publish are the conditions under which the test expects the
        // badge.
        Post ad = Post.fromJson(new JSONObject("{\"ID\":1,\"post_title\":\"t\",\"post_content\":\"\",\"post_date\":\"\",\"new_images\":[],\"cats\":\"\","
                + "\"post_meta\":{},\"sticky\":1,\"sold\":0,\"post_status\":\"publish\",\"guid\":\"\",\"featured_src\":\"\",\"expire_time\":4102444800}"));
        TicketAdapter2 adapter = new TicketAdapter2(context, R.layout.cell_adp_myticket, List.of(ad));
        // createViewHolder and bindViewHolder are called directly with a FrameLayout parent and
        // view type 0, so no RecyclerView layout pass is needed.
        TicketAdapter2.TicketViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.rectview_vip).getVisibility());
    }

    /** Two slide modules of the home page keep their own row colours. */
    @Test
    public void twoSlideModulesKeepTheirColours() {
        SlideItem item = new SlideItem();
        item.image = "";
        // Both adapters share the one item and the second colour, and differ only in the first
        // colour.
        SlideAdapter red = new SlideAdapter(List.of(item), RuntimeEnvironment.getApplication(), "#ff0000", "#000000");
        SlideAdapter blue = new SlideAdapter(List.of(item), RuntimeEnvironment.getApplication(), "#0000ff", "#000000");
        SlideAdapter.SlideHolder row = red.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        red.bindViewHolder(row, 0);
        // The blue adapter binds after the red row, so the assertion fails if the later adapter's
        // colour reaches the earlier row.
        blue.bindViewHolder(blue.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0), 0);
        // "#ff0000" parses to 0xFFFF0000, which equals Color.RED.
        assertEquals(Color.RED, ((GradientDrawable) row.itemView.findViewById(R.id.ln).getBackground()).getColor().getDefaultColor());
    }

    /**
     * The row is bound at position 0 and then again at position 1 in the same holder, as a
     * recycled view would be, so the image must go from GONE back to VISIBLE.
     */
    private static <H extends RecyclerView.ViewHolder> void rebound(RecyclerView.Adapter<H> adapter, int image) {
        H row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(image).getVisibility());
        adapter.bindViewHolder(row, 1);
        // The failure message names the adapter class, because four adapters share this check.
        assertEquals(adapter.getClass().getSimpleName(), View.VISIBLE, row.itemView.findViewById(image).getVisibility());
    }

    /** An email field gets a text keyboard for addresses; a site with "http://www." gives "@domain". */
    @Test
    public void theRegisterFormsEmailFieldAndDomain() {
        // The expected type is the text class combined with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FormField.getInputType(FormField.typeEmail));
        assertEquals("@example.com", FormField.normalizeEmailDomain("http://www.example.com"));
    }
}
