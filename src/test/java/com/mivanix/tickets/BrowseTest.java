package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.tickets.Act.Act_Ads;
import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Act.Act_search;
import com.mivanix.tickets.home.picture.PictureListView;
import com.mivanix.tickets.preferences.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends AppTest {

    /** Starts the app with English chosen, and waits for the main list. */
    private static Act_Main start() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        // Act_Main is started by the splash screen. The main list is then waited for through an ad
        // title that the unfiltered list shows.
        Act_Main main = next(Act_Main.class);
        waitFor(() -> shows(main, "Peugeot 206 تمیز"));
        return main;
    }

    private static boolean shows(Activity screen, String text) {
        // Only whole texts match: a view whose text merely contains the given one does not count.
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** The child of the group that shows this text, once there is one. */
    private static View child(ViewGroup group, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < group.getChildCount(); i++)
                if (texts(group.getChildAt(i)).contains(text)) return (found[0] = group.getChildAt(i)) != null;
            return false;
        });
        return found[0];
    }

    private static void tap(RecyclerView list, String text) {
        // The row view is mapped back to its adapter position, which the shared tap expects.
        tap(list, list.getChildAdapterPosition(child(list, text)));
    }

    /** Hands a finished screen's result to the screen that asked for it, as Android does. */
    private static void giveBack(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        // The finished screen's own intent is passed as the request, and its result code and
        // result data reach the asking screen's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Sends a request to the server as the app does (the in JSON, form-encoded) and reads the answer. */
    private static JSONObject ask(String action, JSONObject in) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/?" + action).openConnection();
        c.setDoOutput(true);
        // The JSON is sent URL-encoded as the single form field in, in the request body.
        // setDoOutput makes the connection send a POST.
        c.getOutputStream().write(("in=" + URLEncoder.encode(in.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void search(Act_Main main, String words) {
        EditText find = main.findViewById(R.id.main_content_edt_find);
        find.setText(words);
        // Firing the search action runs the field's editor listener, and the test then expects
        // Act_search to start.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchingByWordsShowsTheMatchingAdsOnly() {
        search(start(), "corolla");
        Act_search found = next(Act_search.class);
        waitFor(() -> shows(found, "Toyota Corolla 2015"));
        assertFalse(shows(found, "Peugeot 206 تمیز"));
    }

    @Test
    public void choosingAStateFiltersTheMainList() {
        Act_Main main = start();
        main.findViewById(R.id.frg_tickets_txt_filter).performClick();
        Act_Select_State states = next(Act_Select_State.class);
        tap((RecyclerView) states.findViewById(R.id.select_cat_lstview), "Tehran");
        // After the result arrives the list reloads. The wait needs both the wanted ad to appear
        // and the other state's ad to disappear.
        giveBack(main, states);
        waitFor(() -> shows(main, "آپارتمان ۸۵ متری") && !shows(main, "Toyota Corolla 2015"));
        assertFalse(shows(main, "زمین کشاورزی"));
        // the first row takes the state filter off again
        main.findViewById(R.id.frg_tickets_txt_filter).performClick();
        Act_Select_State again = next(Act_Select_State.class);
        // Position 0 is the row that clears the state, so the other state's ads come back.
        tap((RecyclerView) again.findViewById(R.id.select_cat_lstview), 0);
        giveBack(main, again);
        waitFor(() -> shows(main, "Toyota Corolla 2015"));
    }

    /** Chooses Cars, under Vehicles, for the main list. */
    private static void chooseCars(Act_Main main) {
        main.findViewById(R.id.frg_tickets_txt_cat).performClick();
        Act_Filter_Cat cats = next(Act_Filter_Cat.class);
        RecyclerView list = cats.findViewById(R.id.select_cat_lstview);
        tap(list, "وسایل نقلیه");
        // Tapping the parent replaces the rows with its children, so the same list is tapped again
        // for the child.
        tap(list, "Car");
        giveBack(main, cats);
        waitFor(() -> shows(main, "Toyota Corolla 2015") && !shows(main, "آپارتمان ۸۵ متری"));
    }

    @Test
    public void choosingACategoryThroughItsParentFiltersTheMainList() {
        Act_Main main = start();
        chooseCars(main);
        assertTrue(shows(main, "Peugeot 206 تمیز"));
        assertTrue(shows(main, "350,000,000 تومان"));
        assertFalse(shows(main, "Samsung Galaxy A52"));
    }

    @Test
    public void aDropDownFieldFiltersACategorysAds() {
        Act_Main main = start();
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(1).performClick();
        RecyclerView list = main.findViewById(R.id.frg_cat_lstview_cat);
        tap(list, "وسایل نقلیه");
        tap(list, "Car");
        Act_FilterTicket cars = next(Act_FilterTicket.class);
        waitFor(() -> shows(cars, "Toyota Corolla 2015"));
        assertTrue(shows(cars, "Peugeot 206 تمیز"));
        assertFalse(shows(cars, "Samsung Galaxy A52"));
        cars.findViewById(R.id.filter_ticket_card_filter).performClick();
        Act_Select_Filter filter = next(Act_Select_Filter.class);
        // A dropdown field opens its options in a dialog from the field's txt view. Choosing one
        // option keeps only the ads that have that value.
        child(filter.findViewById(R.id.lay_sel_filter_lnmain), "برند").findViewById(R.id.txt).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        tap((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.frg_dropdown_recy), "Toyota");
        filter.findViewById(R.id.lay_sel_filter_btnfilter).performClick();
        giveBack(cars, filter);
        waitFor(() -> shows(cars, "Toyota Corolla 2015") && !shows(cars, "Peugeot 206 تمیز"));
    }

    @Test
    public void aRangeFieldFromTheMainListSendsAMinAndMaxThatTheServerReads() {
        Act_Main main = start();
        chooseCars(main);
        FloatingActionMenu menu = main.findViewById(R.id.frg_tickets_fab_menu);
        // The menu has to be opened before its items can be clicked. The filter item is found by
        // the app's own filter string, not by its position.
        menu.getMenuIconView().performClick();
        for (int i = 0; i < menu.getChildCount(); i++)
            if (texts(menu.getChildAt(i)).contains(main.getString(R.string.filter))) menu.getChildAt(i).performClick();
        Act_Select_Filter filter = next(Act_Select_Filter.class);
        // the year runs 1370..1404: the low thumb dragged to three quarters asks for about 1396 and on
        View year = child(filter.findViewById(R.id.lay_sel_filter_lnmain), "سال ساخت").findViewById(R.id.seekbar);
        waitFor(() -> year.getWidth() > 0);
        // The thumb is dragged from x 0 to three quarters of the width, at mid height. Over 1370
        // to 1404 that gives 1370 + 0.75 × 34 = 1395.5.
        drag(year, 0, year.getHeight() / 2f, year.getWidth() * 3 / 4f, year.getHeight() / 2f);
        filter.findViewById(R.id.lay_sel_filter_btnfilter).performClick();
        giveBack(main, filter);
        // Applying the filter from the main list opens Act_FilterTicket with the results.
        Act_FilterTicket found = next(Act_FilterTicket.class);
        waitFor(() -> shows(found, "Peugeot 206 تمیز"));
        assertFalse(shows(found, "Toyota Corolla 2015"));
    }

    /** A finger's slow drag, let go without a fling. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // There are 900 ms between the move and the lift, which keeps the measured speed low so
        // the release adds no fling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        List<Integer> phones = new ArrayList<>();
        try {
            for (int i = 1; i <= 51; i++)
                phones.add(ask("ad2app_send_ads_cf", new JSONObject().put("user", "1").put("cats", "6").put("title", "Phone " + i)).getInt("post_id"));
            Act_Main main = start();
            waitFor(() -> shows(main, "Phone 51"));
            // Phone 51 is on the first page but the older ad is not, so that ad can only arrive
            // with a later page.
            assertFalse(shows(main, "زمین کشاورزی"));
            NestedScrollView scroll = main.findViewById(R.id.scrollview);
            // Scrolling to the bottom of the content brings in the next page, and with it the
            // older ad.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            waitFor(() -> shows(main, "زمین کشاورزی"));
            // the search pages too: 50 a page, and the 51st phone comes with the swipe to the end
            search(main, "phone");
            RecyclerView found = next(Act_search.class).findViewById(R.id.filter_ticket_lstview);
            waitFor(() -> found.getAdapter().getItemCount() == 50);
            // Each drag moves the finger from near the bottom of the list to near the top. The
            // limit of 50 drags ends the loop even if row 49 never shows, and the wait below then
            // times out.
            for (int i = 0; i < 50 && ((LinearLayoutManager) found.getLayoutManager()).findLastVisibleItemPosition() < 49; i++)
                drag(found, 10, found.getHeight() - 10, 10, 10);
            waitFor(() -> found.getAdapter().getItemCount() == 51);
        } finally {
            // This runs even when an assertion fails, so the phones the test added are removed
            // from the server.
            for (int id : phones)
                ask("ad2app_delete_ads", new JSONObject().put("id", String.valueOf(id)));
        }
    }

    @Test
    public void theMostVisitedModuleListsAdsByVisits() {
        Act_Main main = start();
        tap((RecyclerView) main.findViewById(R.id.rv_cat), "پربازدیدترین ها");
        Act_Ads ads = next(Act_Ads.class);
        waitFor(() -> shows(ads, "Peugeot 206 تمیز"));
        List<String> shown = texts(ads.getWindow().getDecorView());
        int toyota = shown.indexOf("Toyota Corolla 2015");
        // The ad with more visits must come first on the screen. The >= 0 check stops a missing
        // ad, whose index is -1, from passing.
        assertTrue(toyota >= 0 && toyota < shown.indexOf("Peugeot 206 تمیز"));
    }

    @Test
    public void theHomeModulesOpenTheAdsTheyName() {
        Act_Main main = start();
        for (Fragment page : main.getSupportFragmentManager().getFragments())
            if (page.getArguments() != null && "آگهی های ویژه".equals(page.getArguments().getString("title")))
                page.getView().findViewById(R.id.iv_icon).performClick();
        Act_Ads vip = next(Act_Ads.class);
        waitFor(() -> shows(vip, "Peugeot 206 تمیز"));
        assertFalse(shows(vip, "Toyota Corolla 2015"));
        tap((RecyclerView) main.findViewById(R.id.rv_cat), "املاک");
        Act_Ads estate = next(Act_Ads.class);
        waitFor(() -> shows(estate, "آپارتمان ۸۵ متری"));
        assertTrue(shows(estate, "زمین کشاورزی"));
        assertFalse(shows(estate, "Peugeot 206 تمیز"));
        ViewGroup modules = main.findViewById(R.id.Ln_main);
        for (int i = 0; i < modules.getChildCount(); i++)
            if (modules.getChildAt(i) instanceof PictureListView) tap((RecyclerView) modules.getChildAt(i).findViewById(R.id.rv_cat), 0);
        Act_Ads mobiles = next(Act_Ads.class);
        waitFor(() -> shows(mobiles, "Samsung Galaxy A52"));
        assertFalse(shows(mobiles, "آپارتمان ۸۵ متری"));
    }

    @Test
    public void theFilterModuleFindsTheAdsWithACheckedFeature() {
        Act_Main main = start();
        tap((RecyclerView) main.findViewById(R.id.rv_cat), "جستجوی پیشرفته");
        Act_Select_Cat cats = next(Act_Select_Cat.class);
        tap((RecyclerView) cats.findViewById(R.id.select_cat_lstview), "وسایل نقلیه");
        tap((RecyclerView) cats.findViewById(R.id.select_cat_lstview), "Car");
        Act_Select_Filter filter = next(Act_Select_Filter.class);
        child(filter.findViewById(R.id.lay_sel_filter_lnmain), "امکانات").findViewById(R.id.txt).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog features = ShadowDialog.getLatestDialog();
        tap((RecyclerView) features.findViewById(R.id.frg_dropdown_recy), "ABS");
        // The tap only marks the option, and frg_dropdown_txt_select confirms the choice.
        features.findViewById(R.id.frg_dropdown_txt_select).performClick();
        filter.findViewById(R.id.lay_sel_filter_btnfilter).performClick();
        // Reached from a home module, the filter screen opens Act_Ads itself, so no result has to
        // be handed back.
        Act_Ads found = next(Act_Ads.class);
        waitFor(() -> shows(found, "Peugeot 206 تمیز"));
        assertFalse(shows(found, "Toyota Corolla 2015"));
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyText() {
        search(start(), "Lamborghini");
        Act_search found = next(Act_search.class);
        waitFor(() -> found.findViewById(R.id.filter_ticket_txtalarm).getVisibility() == View.VISIBLE);
        // The empty text must show, and the list must also have no rows.
        assertEquals(0, ((RecyclerView) found.findViewById(R.id.filter_ticket_lstview)).getAdapter().getItemCount());
    }
}
