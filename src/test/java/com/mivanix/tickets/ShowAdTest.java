/*
 * Opens ads from the app's main list and checks what their page shows and starts: the details
 * loaded into the WebView, the map and its link, call and SMS, share, reports, favourites, similar
 * ads, and an ad with no pictures or phone. start, open, tapRow, details and ShadowSpinner are
 * static and package-visible, so ScreenRulesTest reuses them. open finds the TicketsFragment's
 * list, taps the row with the title, takes the Act_ShowTickets that starts and waits until its
 * WebView has been given data. Ids such as 101 and the picture URL come from AdServer and the base
 * class's server field.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_FavTicket;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Pgallery;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.fragment.CallChoiceDialog;
import com.mivanix.tickets.fragment.TicketsFragment;
import com.mivanix.tickets.preferences.PrefManager;

import adserver.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ShowAdTest extends AppTest {

    /** Starts the app with English chosen (as Act_Lang stores it) and waits for the main screen. */
    static Act_Main start() {
        // With a language and direction already stored, the splash leads to the main screen
        // instead of the language list that StartTest meets.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        return next(Act_Main.class);
    }

    /** Taps the row of the list that shows this title. */
    static void tapRow(RecyclerView list, String title) {
        // Waits first because the list fills only after the server answers. The search then covers
        // only attached children, so a title with no view yet is not found, and the method returns
        // without tapping.
        waitFor(() -> texts(list).contains(title));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) {
                // tap takes an adapter position, so the child's position is looked up instead of
                // using the child index i.
                tap(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
    }

    /** Opens the ad with this title from the main list, and waits for its details. */
    static Act_ShowTickets open(Act_Main main, String title) {
        // the blog's category page has a list under the same id
        Fragment list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TicketsFragment).findFirst().get();
        tapRow(list.getView().findViewById(R.id.frg_tickets_lstview), title);
        Act_ShowTickets ad = next(Act_ShowTickets.class);
        // The returned screen therefore always has its details in place.
        waitFor(() -> details(ad) != null);
        return ad;
    }

    /**
     * Reads back the HTML that Robolectric's WebView shadow recorded from the last
     * loadDataWithBaseURL. The result is null when nothing has been loaded yet.
     */
    static String details(Act_ShowTickets ad) {
        WebView web = ad.findViewById(R.id.content_act_show_tickets_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tappingAnAdShowsItsTitlePriceDescriptionFieldsAndAdvertiser() {
        Act_ShowTickets ad = open(start(), "Peugeot 206 تمیز");
        // The title, age and category are plain views on the page, so they are read from the whole
        // window and not from the HTML.
        assertTrue(texts(ad.getWindow().getDecorView()).containsAll(List.of("Peugeot 206 تمیز", "1 days ago", "Car")));
        // This ad has no place, so its map block stays hidden. Compare the apartment ad in the map
        // test.
        assertEquals(View.GONE, ad.findViewById(R.id.content_act_show_rl_map).getVisibility());
        String html = details(ad);
        // The description, the price with thousands separators, field lines in the form "name :
        // value" and the advertiser's name must all appear in the WebView's HTML.
        for (String shown : new String[]{"خودرو بدون رنگ، بیمه کامل", "350,000,000", "برند : Peugeot", "سال ساخت : 1398", "علی"})
            assertTrue(shown, html.contains(shown));
    }

    /** Robolectric's AbsSpinner tells its listener of every setSelection; Android only of a change (the gallery would loop). */
    @Implements(AbsSpinner.class)
    public static class ShadowSpinner extends ShadowAdapterView {
    }

    @Test
    @Config(shadows = ShadowSpinner.class)
    public void tappingAPictureOpensTheGalleryWhereASwipeShowsTheNext() {
        Act_ShowTickets ad = open(start(), "آپارتمان ۸۵ متری");
        // The apartment ad has two pictures, so both the page's pager and, later, the gallery's
        // pager hold two items.
        assertEquals(2, ((ViewPager) ad.findViewById(R.id.act_show_tickets_pager)).getAdapter().getCount());
        ad.findViewById(R.id.iv_icon).performClick();
        Act_Pgallery gallery = next(Act_Pgallery.class);
        ViewPager pager = gallery.findViewById(R.id.actgallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // A hand-made swipe from 90% to 10% of the width, in steps of 10% every 10 ms, ending with
        // ACTION_UP at 90 ms. For a width of 1000, the moves go 800, 700 … 100, a right-to-left
        // swipe that should page forward.
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // The Gallery strip must follow the pager to item 1, and the pager must stay there.
        Gallery strip = gallery.findViewById(R.id.actgallery_gallery);
        waitFor(() -> strip.getSelectedItemPosition() == 1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theMapShowsTheAdsPlaceAndItsLinkOpensIt() {
        Act_ShowTickets ad = open(start(), "آپارتمان ۸۵ متری");
        // Waits for the map block to turn visible, then lets one more pass run before clicking the
        // link.
        waitFor(() -> ad.findViewById(R.id.content_act_show_rl_map).getVisibility() == View.VISIBLE);
        waitFor(() -> true);
        ad.findViewById(R.id.content_act_show_txt_maplink).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the URL is fixed: the query carries the ad's two coordinates.
        assertTrue(view.getDataString(), view.getDataString().endsWith("query=35.7,51.4"));
    }

    /** Taps the ad's call button, then this row of the dialog that opens; returns what the app starts. */
    static Intent callChoice(Act_ShowTickets ad, int row) {
        // The call button opens CallChoiceDialog as a fragment, so its rows are found through the
        // fragment manager and not through ShadowDialog.
        ad.findViewById(R.id.content_act_show_tickets_txtcall).performClick();
        waitFor(() -> true);
        ad.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CallChoiceDialog)
                .findFirst().get().getView().findViewById(row).performClick();
        waitFor(() -> true);
        // getNextStartedActivity removes the intent it returns, so a second callChoice sees only
        // the intent its own click started.
        return shadowOf(ad).getNextStartedActivity();
    }

    @Test
    public void callAndSmsDialTheAdsPhone() {
        Act_ShowTickets ad = open(start(), "Peugeot 206 تمیز");
        Intent call = callChoice(ad, R.id.frg_choice_call_rlcall);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Both intents carry the number the ad lists, with the tel: and smsto: schemes.
        assertEquals("tel:09120000001", call.getDataString());
        Intent sms = callChoice(ad, R.id.frg_choice_call_rlsms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:09120000001", sms.getDataString());
    }

    @Test
    public void shareSendsTheAdsTitleAndLink() {
        Act_ShowTickets ad = open(start(), "Peugeot 206 تمیز");
        ad.findViewById(R.id.content_act_show_tickets_imgshare).performClick();
        Intent chooser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Peugeot 206 تمیز", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is the server root plus ?p= and the ad id, 101 for this ad. server.url() holds
        // the port chosen at start, so the expected link is built from it.
        assertEquals(server.url() + "/?p=101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Fills in the report dialog that the toolbar's report opens, sends it, and returns it. */
    static Dialog report(Act_ShowTickets ad) {
        // The report dialog is a plain Dialog, so ShadowDialog.getLatestDialog finds it. It is
        // returned whether or not it is still showing, and the caller checks which.
        ad.findViewById(R.id.toolbar_ln_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_subject)).setText("Spam");
        ((EditText) dialog.findViewById(R.id.dlg_des)).setText("Posted twice");
        dialog.findViewById(R.id.dlg_send).performClick();
        return dialog;
    }

    @Test
    public void aReportReachesTheServerAndItsAnswerIsShown() {
        Dialog dialog = report(open(start(), "Peugeot 206 تمیز"));
        waitFor(() -> !dialog.isShowing());
        // AdServer.reports keeps one "title: note" entry per report, so the subject and note
        // arrive joined on ad 101.
        assertEquals(List.of("Spam: Posted twice"), AdServer.reports(101));
        assertEquals("گزارش شما ثبت شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportTheServerDoesNotGetKeepsItsDialogOpen() throws Exception {
        Act_ShowTickets ad = open(start(), "Peugeot 206 تمیز");
        // Stopping the server makes the send fail. The finally block restarts it, so later tests
        // find a server running.
        server.stop();
        try {
            Dialog dialog = report(ad);
            // The failure shows up as the server_error toast, and the dialog must then still be
            // open.
            waitFor(() -> ad.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(dialog.isShowing());
        } finally {
            startServer();
        }
    }

    @Test
    public void favouritesAreAddedRemovedListedWithTheSoldMarkAndDeleted() {
        Act_Main main = start();
        Act_ShowTickets ad = open(main, "Peugeot 206 تمیز");
        TextView fav = ad.findViewById(R.id.content_act_show_tickets_imgfav);
        // Three clicks: on, off, on. The glyph switches between font_awesome_fav and
        // font_awesome_fav_O, and after the off click pref_info_fav no longer holds the Peugeot
        // ad.
        fav.performClick();
        assertEquals(ad.getString(R.string.font_awesome_fav), fav.getText().toString());
        fav.performClick();
        assertEquals(ad.getString(R.string.font_awesome_fav_O), fav.getText().toString());
        assertFalse(new PrefManager(ad).getString("pref_info_fav", "").contains("Peugeot"));
        fav.performClick();
        ad.finish();
        // A second ad is saved so that the list holds two: the Peugeot first, then the land ad,
        // which must show the sold mark.
        ad = open(main, "زمین کشاورزی");
        ad.findViewById(R.id.content_act_show_tickets_imgfav).performClick();
        ad.finish();
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(3).performClick();
        waitFor(() -> true);
        tapRow(main.findViewById(R.id.frg_pfile_lstview), "Favourites");
        Act_FavTicket favs = next(Act_FavTicket.class);
        RecyclerView list = favs.findViewById(R.id.myticket_lstview);
        waitFor(() -> list.getChildCount() == 2);
        // Child 0 is expected to be the Peugeot ad and child 1 the land ad, the order in which
        // they were saved.
        View peugeot = list.getChildAt(0), land = list.getChildAt(1);
        assertEquals("Peugeot 206 تمیز", ((TextView) peugeot.findViewById(R.id.cell_ticket_txt_tickets)).getText().toString());
        assertEquals(View.GONE, peugeot.findViewById(R.id.rectview_sold).getVisibility());
        assertEquals(View.VISIBLE, land.findViewById(R.id.rectview_sold).getVisibility());
        // Deleting a row must remove it both from the list and from pref_info_fav.
        peugeot.findViewById(R.id.cell_adp_favticket_rldel).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("زمین کشاورزی"));
        assertFalse(new PrefManager(favs).getString("pref_info_fav", "").contains("Peugeot"));
        // The saved entry still opens the full ad, checked by a phrase from its description.
        list.getChildAt(0).findViewById(R.id.cell_ticket_rectview).performClick();
        Act_ShowTickets saved = next(Act_ShowTickets.class);
        waitFor(() -> details(saved) != null);
        assertTrue(details(saved).contains("۵۰۰ متر با آب"));
    }

    @Test
    public void aSimilarAdOpensFromTheAdsPage() {
        Act_ShowTickets ad = open(start(), "Peugeot 206 تمیز");
        // The similar ads list is inflated later, so it is looked up by id only once it exists.
        waitFor(() -> ad.findViewById(R.id.inflate_recyclerview_reclist) != null);
        tapRow(ad.findViewById(R.id.inflate_recyclerview_reclist), "Toyota Corolla 2015");
        Act_ShowTickets similar = next(Act_ShowTickets.class);
        waitFor(() -> details(similar) != null);
        assertTrue(details(similar).contains("Very clean, one owner"));
    }

    @Test
    public void anAdWithoutPicturesShowsTheDefaultOneAndWithoutPhoneNoCall() {
        // This ad has no phone, so the call button is gone. With no pictures, the gallery is
        // handed a single image, noimage.png under the server's /img/ path.
        Act_ShowTickets ad = open(start(), "Samsung Galaxy A52");
        assertEquals(View.GONE, ad.findViewById(R.id.content_act_show_tickets_txtcall).getVisibility());
        ad.findViewById(R.id.iv_icon).performClick();
        assertEquals(List.of(server.url() + "/img/noimage.png"), shadowOf(ad).getNextStartedActivity().getStringArrayListExtra("images"));
    }
}
