/*
 * Checks the main screen and the app's start: the language choice and its layout direction, the
 * retry screen when the server is down, the bottom bar's pages, login before adding an ad, the
 * first-run state and category pickers, and back through the categories. splash and start set up
 * an English start and wait for a known ad on the ads page; next, nextMain and answer stand in for
 * the system, picking up started activities and returning a picker's result to its caller. Bar
 * cells 0, 1, 3 and 4 show pager pages 3, 2, 1 and 0, and page reads the pager's fragments by tag.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adserver.AdServer;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Lang;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Act.Act_tryagain;
import com.mivanix.tickets.Custom.LoginDialog;
import com.mivanix.tickets.preferences.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MainScreenTest extends AppTest {

    @After
    public void backToTheAdsTab() {
        // currentTab is static and survives from test to test in the same process; putting 5 back
        // keeps one test's tab from leaking into the next.
        Act_Main.currentTab = 5;
    }

    /** A start with English chosen as Act_Lang stores it; the splash syncs and opens the main screen. */
    static PrefManager splash() {
        // Language 2 with "ltr" is how Act_Lang stores English; the prefs are returned so a test
        // can edit stored settings before the main screen reads them.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        return prefs;
    }

    static Act_Main start() {
        splash();
        // next picks up the Act_Main the splash started, and shown waits for its ads.
        return shown(next(Act_Main.class));
    }

    static Act_Main shown(Act_Main main) {
        // Page 3 is the ads list the screen opens on; a known ad there shows the first load has
        // finished.
        waitFor(() -> page(main, 3).contains("Peugeot 206 تمیز"));
        return main;
    }

    static List<String> page(Act_Main main, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; a page
        // with no view yet gives an empty list, so callers keep waiting.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_content_pager + ":" + position).getView();
        return page == null ? List.of() : texts(page);
    }

    static void cell(Act_Main main, int index) {
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(index).performClick();
        waitFor(() -> true);
    }

    static int pageShown(Act_Main main) {
        return ((ViewPager) main.findViewById(R.id.main_content_pager)).getCurrentItem();
    }

    /** As next, for a main screen that the test later closes as Android would. */
    static ActivityController<Act_Main> nextMain() {
        // Unlike next this returns the controller, so the test can recreate or destroy the screen
        // later.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Act_Main.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(Act_Main.class, started[0]).setup();
    }

    /** Taps the row that shows this text. */
    static void tap(RecyclerView list, String text) {
        View[] row = new View[1];
        // The row is searched afresh on each poll, since rows appear as the list binds them; the
        // assignment inside the return hands the found row out.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) return (row[0] = list.getChildAt(i)) != null;
            return false;
        });
        // The tap goes by adapter position, which the index form of tap takes.
        tap(list, list.getChildAdapterPosition(row[0]));
    }

    /** Hands a finished picker's result back to the screen that asked for it. */
    static void answer(Activity picker, Activity caller) {
        // The picker must have finished; unlike AccountTest.closed, the result is passed whatever
        // its code and the caller is not restarted.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void theLanguageChoiceTranslatesTheScreensAndSetsTheirDirection() {
        // With no language stored, the splash opens the language list.
        Robolectric.buildActivity(Act_Splash.class).setup();
        tap(next(Act_Lang.class).findViewById(R.id.select_cat_lstview), "فارسی");
        Act_Main main = shown(next(Act_Main.class));
        // Choosing Persian turns the whole window right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals(List.of("All", "دسته بندی ها", "مجله", "Profile"), texts(main.findViewById(R.id.bottomNavigation)));

        cell(main, 4);
        // The profile list's Language row leads back to the picker, and a new main screen starts
        // after the choice.
        tap(main.findViewById(R.id.frg_pfile_lstview), "Language");
        tap(next(Act_Lang.class).findViewById(R.id.select_cat_lstview), "English");
        main = shown(next(Act_Main.class));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals(List.of("All", "Categories", "Blog", "Profile"), texts(main.findViewById(R.id.bottomNavigation)));
        // Page 2 is the categories list.
        assertTrue(page(main, 2).contains("Real estate"));
    }

    @Test
    public void aStartWithTheServerDownOffersARetryThroughTheSplash() throws Exception {
        // With the server stopped, the splash starts Act_tryagain.
        server.stop();
        Robolectric.buildActivity(Act_Splash.class).setup();
        Act_tryagain retry = next(Act_tryagain.class);
        assertTrue(texts(retry.getWindow().getDecorView()).contains("Could not connect to the server."));

        // The server comes back on its old port: replaceAll strips everything up to the last
        // colon, so an address ending in ":8080" leaves "8080".
        server = AdServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
        retry.findViewById(R.id.act_tryagain_btn).performClick();
        // Retry starts the splash again, and with no language stored it goes on to the language
        // list.
        next(Act_Splash.class);
        next(Act_Lang.class);
    }

    @Test
    public void theBottomBarShowsItsPages() {
        splash();
        ActivityController<Act_Main> screen = nextMain();
        Act_Main main = shown(screen.get());
        // Cells map to pages in reverse: 1 shows 2, 3 shows 1, 4 shows 0 and 0 brings back 3; cell
        // 2 adds an ad instead of turning a page.
        assertEquals(3, pageShown(main));
        cell(main, 1);
        assertEquals(2, pageShown(main));
        assertTrue(page(main, 2).containsAll(List.of("Real estate", "موبایل")));
        cell(main, 3);
        assertEquals(1, pageShown(main));
        assertTrue(page(main, 1).contains("اخبار"));
        cell(main, 4);
        assertEquals(0, pageShown(main));
        assertTrue(page(main, 0).contains("Log in"));
        cell(main, 0);
        assertEquals(3, pageShown(main));
        // recreated by the system, the screen brings back its pages, the profile page among them
        screen.recreate();
        assertEquals(3, pageShown(shown(screen.get())));
    }

    @Test
    public void theAddCellAsksForTheLoginFirstThenOpensTheCategories() {
        Act_Main main = start();
        cell(main, 2);
        // With nobody logged in, the add cell opens the login dialog first, and the texted code
        // verifies the number.
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dlg_login_edt_mail)).setText("09120000001");
        login.findViewById(R.id.dlg_login).performClick();
        waitFor(() -> AdServer.lastSmsCode("09120000001") != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_code)).setText(AdServer.lastSmsCode("09120000001"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_btn).performClick();
        // Once logged in, the categories open.
        next(Act_Select_Cat.class);

        cell(main, 2);
        // The second tap goes straight to the categories, started for a result.
        assertEquals(Act_Select_Cat.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theFirstRunAsksForTheStateAndTheCategoryWhereTheSettingsSaySo() {
        PrefManager prefs = splash();
        // settings as a server that asks for both on the first run sends them
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Every "_filter_display":false in the stored settings becomes true before the main screen
        // is built and reads them.
        prefs.putString("pref_setting", prefs.getString("pref_setting", "").replace("_filter_display\":false", "_filter_display\":true"));
        ActivityController<Act_Main> first = nextMain();
        // The state picker comes first.
        Act_Select_State state = next(Act_Select_State.class);
        tap(state.findViewById(R.id.select_cat_lstview), "اصفهان");
        answer(state, first.get());
        // Answering the state relaunches the main screen, and the first is destroyed as the system
        // would do it.
        ActivityController<Act_Main> second = nextMain();
        first.pause().stop().destroy();
        Act_Filter_Cat category = next(Act_Filter_Cat.class);
        // The category picker goes down to the parent first, then takes the child.
        tap(category.findViewById(R.id.select_cat_lstview), "وسایل نقلیه");
        tap(category.findViewById(R.id.select_cat_lstview), "Car");
        answer(category, second.get());
        Act_Main main = nextMain().get();
        // The third main screen lists only ads of the chosen state and category: the filter's ad
        // shows and the default first ad no longer does.
        waitFor(() -> page(main, 3).contains("Toyota Corolla 2015"));
        assertTrue(!page(main, 3).contains("Peugeot 206 تمیز"));
        // the relaunches leave the service that the main screen started running
        second.pause().stop().destroy();
        // No service stop is recorded when the second screen is destroyed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void backClimbsTheCategoriesAfterASwipeToThem() {
        Act_Main main = start();
        ((ViewPager) main.findViewById(R.id.main_content_pager)).setCurrentItem(2);
        // The categories page was reached by setCurrentItem, a swipe rather than a bar cell;
        // tapping a top-level category shows its subcategories in place.
        tap(main.findViewById(R.id.frg_cat_lstview_cat), "Real estate");
        waitFor(() -> page(main, 2).contains("آپارتمان"));
        // Back first climbs to the top-level list, and a second back returns to the ads page.
        main.onBackPressed();
        waitFor(() -> page(main, 2).contains("موبایل"));
        main.onBackPressed();
        assertEquals(3, pageShown(main));
    }
}
