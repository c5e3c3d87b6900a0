package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.blog.ActBlog;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.ActViewPost;
import com.mivanix.tickets.blog.CommentActivity;
import com.mivanix.tickets.fragment.CategoryFragment2;
import com.mivanix.tickets.fragment.HomeFragment;
import com.mivanix.tickets.fragment.PostListFragment;
import com.mivanix.tickets.preferences.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BlogTest extends AppTest {
    /**
     * Titles of three posts the server holds. The tests check the order in which these appear in a
     * list's joined text.
     */
    static final String FLAT = "قبل از خرید آپارتمان", MARKET = "بازار امسال", CAR = "Buying a used car";

    /** Starts the app in English; the settings the server sent may be edited before the main screen reads them. */
    static Act_Main start(String from, String to) {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        // The splash screen starts the main screen itself, but its intent is only taken here, not
        // run. This lets the stored settings be rewritten before Act_Main is built from that
        // intent. When from and to are both empty, the replace leaves the settings unchanged.
        Robolectric.buildActivity(Act_Splash.class).setup();
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        prefs.putString("pref_setting", prefs.getString("pref_setting", "").replace(from, to));
        return Robolectric.buildActivity(Act_Main.class, main[0]).setup().get();
    }

    /** Opens the blog from the account page's menu of the main screen. */
    static RecyclerView openBlog() {
        Act_Main main = start("", "");
        // Child 4 of the bottom navigation opens the page of HomeFragment, whose list holds the
        // Blog entry.
        click(((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(4));
        tapText(page(main, HomeFragment.class).findViewById(R.id.frg_pfile_lstview), "Blog");
        return next(ActBlog.class).findViewById(R.id.recyclerview_main_post);
    }

    static ActViewPost openPost(String title) {
        tapText(openBlog(), title);
        ActViewPost post = next(ActViewPost.class);
        CollapsingToolbarLayout bar = post.findViewById(R.id._CollapsingToolbarLayout_act_view2);
        // The toolbar gets the title only once the post has loaded, so waiting for it keeps the
        // checks from reading an empty screen.
        waitFor(() -> title.equals(String.valueOf(bar.getTitle())));
        return post;
    }

    static RecyclerView openComments(ActViewPost post) {
        click(post.findViewById(R.id.fab_sendcomment_actview2));
        RecyclerView list = next(CommentActivity.class).findViewById(R.id.recyclerview_comment);
        // This waits for at least one comment, so it only works for posts that already have
        // comments.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Presses the control as a finger would: only when it is on the screen. */
    static void click(View control) {
        assertTrue(control.isShown());
        control.performClick();
        // The condition already holds, so waitFor only idles the main looper once, running
        // whatever the click posted.
        waitFor(() -> true);
    }

    static View page(Act_Main main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of each row of the list, once it has loaded, scrolled through. */
    static List<String> rows(RecyclerView list) {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int row = i;
            View[] shown = new View[1];
            list.scrollToPosition(row);
            // scrollToPosition only requests the row. The layout that binds it runs on the main
            // looper, so the row view has to be waited for. Each entry is that row's texts joined
            // as a list string, such as "[title, Comments: 2]".
            waitFor(() -> (shown[0] = list.getLayoutManager().findViewByPosition(row)) != null);
            rows.add(texts(shown[0]).toString());
        }
        return rows;
    }

    static void tapText(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                // Rows were gathered by adapter position, so the index i is the position tap
                // needs. The first matching row wins.
                tap(list, i);
                return;
            }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Fills the comment dialog that is showing and presses send. */
    static Dialog send(String name, String email, String text) {
        // The dialog returned is the one shown most recently. It is handed back so a caller can
        // check that a refused send leaves it open.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText_comment_dialog_name)).setText(name);
        ((EditText) d.findViewById(R.id.editText_comment_dialog_email)).setText(email);
        ((EditText) d.findViewById(R.id.editText_comment_dialog_commentContent)).setText(text);
        click(d.findViewById(R.id.button_comment_send));
        return d;
    }

    @Test
    public void theBlogOpensFromTheMainScreenWithTheServersPostsNewestFirst() {
        String rows = rows(openBlog()).toString();
        // Newest first means MARKET, then FLAT, then CAR. The >= 0 check stops a missing MARKET,
        // whose index would be -1, from passing the order test.
        assertTrue(rows, rows.indexOf(MARKET) >= 0 && rows.indexOf(MARKET) < rows.indexOf(FLAT) && rows.indexOf(FLAT) < rows.indexOf(CAR));
        assertTrue(rows, rows.contains("Comments: 2") && rows.contains("No comments"));
    }

    @Test
    public void aCategoryOfTheBlogTabShowsOnlyItsPosts() {
        Act_Main main = start("", "");
        // Child 3 of the bottom navigation is the blog tab, which lists categories while the
        // settings ask for them.
        click(((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(3));
        tapText(page(main, CategoryFragment2.class).findViewById(R.id.frg_tickets_lstview), "راهنمای خرید خانه");
        ActFilter filter = next(ActFilter.class);
        String rows = rows(filter.findViewById(R.id.recyclerview_act_filter)).toString();
        assertTrue(rows, rows.contains(FLAT) && rows.contains(MARKET));
        assertFalse(rows, rows.contains(CAR));
        assertTrue(texts(filter.getWindow().getDecorView()).contains("راهنمای خرید خانه"));
    }

    @Test
    public void aPostOpensWithItsTextPicturesAndShares() {
        ActViewPost post = openPost(FLAT);
        String shown = texts(post.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("راهنمای خرید خانه\nDate: ") && shown.contains("Author: admin"));
        WebView body = post.findViewById(R.id.webView_post_content2);
        // The post body is loaded into the WebView as data, so its HTML is checked through the
        // shadow's last loaded data.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("سند و پایان کار را بررسی کنید."));
        ImageView picture = post.findViewById(R.id.img_post_pic_actview2);
        waitFor(() -> picture.getDrawable() != null);
        ViewPager gallery = post.findViewById(R.id.view_pager_actview);
        assertTrue(gallery.isShown() && gallery.getAdapter().getCount() == 2);
        click(post.findViewById(R.id.act_view_floatbtn_share));
        // The share button starts a chooser. The intent it wraps carries the post's address on the
        // server as its text.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/?p=201", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPostsCommentsAreRead() {
        String rows = rows(openComments(openPost(FLAT))).toString();
        assertTrue(rows, rows.contains("Reza") && rows.contains("ممنون، مفید بود"));
        assertTrue(rows, rows.contains("Reply to : Reza") && rows.contains("خواهش می کنم"));
    }

    @Test
    public void anAddedCommentIsHeldByTheServerAndListed() {
        ActViewPost post = openPost(FLAT);
        // The add button sits beside the list, in the list's parent view.
        click(((View) openComments(post).getParent()).findViewById(R.id.fab_sendcomment_act_comment));
        // The text mixes &, +, # and %, so it only comes back unchanged if both sending and
        // reading keep these characters.
        send("Sara", "sara@example.com", "Tom & Jerry + #1 100%");
        waitFor(() -> "Sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Opening the comments again builds a new screen that loads the list from the server. The
        // new comment therefore shows only if the server kept it.
        String rows = rows(openComments(post)).toString();
        assertTrue(rows, rows.contains("Sara") && rows.contains("Tom & Jerry + #1 100%"));
    }

    @Test
    public void theCommentFormRefusesAShortNameAnEmailWithoutAtAndAShortText() {
        ActViewPost post = openPost(FLAT);
        RecyclerView comments = openComments(post);
        int held = comments.getAdapter().getItemCount();
        click(((View) comments.getParent()).findViewById(R.id.fab_sendcomment_act_comment));
        // Each send leaves the dialog open and tests one rule: first an empty name, then an email
        // without @, then a two-letter text.
        send("", "", "");
        assertEquals("Enter your name.", ShadowToast.getTextOfLatestToast());
        send("Sara", "sara.example.com", "Very useful");
        assertEquals("Enter a valid email.", ShadowToast.getTextOfLatestToast());
        assertTrue(send("Sara", "sara@example.com", "ok").isShowing());
        assertEquals("Enter a comment.", ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the server, so a fresh load lists as many comments as
        // before.
        assertEquals(held, openComments(post).getAdapter().getItemCount());
    }

    @Test
    public void aPostClosedToCommentsRefusesOne() {
        // The form is filled validly, so the failure toast comes from MARKET being closed to
        // comments.
        click(openPost(MARKET).findViewById(R.id.fab_sendcomment_actview2));
        send("Sara", "sara@example.com", "Very useful");
        waitFor(() -> "Sending failed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mostVisitedPostsComeFirst() {
        Act_Main main = start("", "");
        // The handler is called directly with the most-visited action, which opens ActFilter.
        new ActionHandler(main).handleAction("most-visit-post", "Most read", "");
        String rows = rows(next(ActFilter.class).findViewById(R.id.recyclerview_act_filter)).toString();
        // Most visited first reverses the newest-first order: CAR, then FLAT, then MARKET.
        assertTrue(rows, rows.indexOf(CAR) >= 0 && rows.indexOf(CAR) < rows.indexOf(FLAT) && rows.indexOf(FLAT) < rows.indexOf(MARKET));
    }

    @Test
    public void withoutCategoriesTheBlogTabListsThePosts() {
        // Rewriting the stored setting to false makes the blog tab list posts in PostListFragment
        // instead of showing categories.
        Act_Main main = start("\"blog_tab_catid_child\":true", "\"blog_tab_catid_child\":false");
        click(((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(3));
        String rows = rows(page(main, PostListFragment.class).findViewById(R.id.frg_tickets_lstview)).toString();
        assertTrue(rows, rows.contains(MARKET) && rows.contains(FLAT) && rows.contains(CAR));
    }
}
