/*
 * Exercises extra screens reachable from the profile tab and the ad form: server content pages,
 * the map picker for the profile and for a new ad, and sharing the app's APK. Each profile-based
 * test starts from profile, which stores an English choice, runs the splash and opens the profile
 * tab, then moves between screens with AccountTest's open, closed and item, which stand in for the
 * system's launches and results. Places are chosen by a synthetic tap north-east of the map's
 * middle, so their coordinates are expected to be positive.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Send_Tikets;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomEdit;
import com.mivanix.tickets.Module_Register.Act_Map;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.preferences.PrefManager;

import adserver.AdServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen moves go through AccountTest's and PostAdTest's helpers, so their order of calls applies
 * here too.
 */
public class ExtrasTest extends AppTest {

    /** Starts the app in English, on the profile tab. */
    private static ActivityController<Act_Main> profile() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Language 2 with "ltr" is the stored English choice, letting the splash go straight to
        // the main screen; unlike AccountTest.start this leaves the server's login mode as it is.
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        ActivityController<Act_Main> main = AccountTest.open(Act_Main.class, null);
        ((MeowBottomNavigation) main.get().findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        return main;
    }

    @Test
    public void theRulesAndAboutItemsShowTheServersContent() {
        ActivityController<Act_Main> main = profile();
        // Each list title opens Act_ShowContent, whose bar carries the same title and whose web
        // view receives the server's page through loadDataWithBaseURL.
        AccountTest.item(main, "Rules");
        Act_ShowContent rules = next(Act_ShowContent.class);
        assertEquals("Rules", ((TextView) rules.findViewById(R.id.bar_txt_title)).getText().toString());
        WebView page = rules.findViewById(R.id.act_show_content_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("قوانین ارسال آگهی: آگهی باید واقعی باشد."));
        AccountTest.item(main, "About");
        Act_ShowContent about = next(Act_ShowContent.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.bar_txt_title)).getText().toString());
        page = about.findViewById(R.id.act_show_content_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("درباره ما: نمونه سرور آگهی."));
    }

    /** Opens the map picker from the profile form's map field. */
    private static ActivityController<Act_Map> map(ActivityController<?> form) {
        // The profile form's root; the map button belongs to a field built from the server's form
        // and exists only once that field is drawn, hence the wait.
        View button = form.get().findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> button.findViewById(R.id.lay_location_btn_map) != null);
        button.findViewById(R.id.lay_location_btn_map).performClick();
        // The form stays below the picker, so closed can hand it the chosen place.
        return AccountTest.open(Act_Map.class, form);
    }

    /** Taps the map a little up and right of its middle (the camera starts at 0,0: north-east). */
    private static void tapMap(View map) {
        waitFor(() -> true);
        long now = SystemClock.uptimeMillis();
        // 40 px right and 30 px up of the middle, so on a 400 by 300 view the tap lands at (240,
        // 120); with the camera at 0,0 that point lies north-east, making both coordinates
        // positive.
        float x = map.getWidth() / 2f + 40, y = map.getHeight() / 2f - 30;
        // A down and an up at the same point 50 ms apart form a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPlaceTappedOnTheMapIsKeptInTheProfile() throws Exception {
        // One-time login off, so the profile control opens Act_Login.
        AdServer.oneTimeLogin(false);
        // Fine location is granted before the map screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Act_Main> main = profile();
        main.get().findViewById(R.id.frg_pfile_rectview_login).performClick();
        ActivityController<Act_Login> login = AccountTest.open(Act_Login.class, main);
        ((TextView) login.get().findViewById(R.id.act_login_edt_mail)).setText("demo");
        ((TextView) login.get().findViewById(R.id.act_login_edt_pas)).setText("demo123");
        login.get().findViewById(R.id.act_login_btn_login).performClick();
        AccountTest.closed(login, main);
        AccountTest.item(main, "Edit profile");
        ActivityController<Act_CoustomEdit> edit = AccountTest.open(Act_CoustomEdit.class, main);
        ActivityController<Act_Map> picker = map(edit);
        // The map's own view is the first child of the map fragment's root, and the touches go to
        // it.
        View map = ((ViewGroup) picker.get().getSupportFragmentManager().findFragmentById(R.id.act_map_map).getView()).getChildAt(0);
        // no place tapped yet: the picker says so and stays
        waitFor(() -> true);
        // Confirming before any tap gives a toast and the picker stays open.
        picker.get().findViewById(R.id.act_map_btn).performClick();
        assertEquals("موقعیت انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.get().isFinishing());
        tapMap(map);
        picker.get().findViewById(R.id.act_map_btn).performClick();
        // The picked place comes back as lat and lng extras; a missing extra reads as 0 and fails
        // the check.
        Intent picked = shadowOf(picker.get()).getResultIntent();
        double lat = picked.getDoubleExtra("lat", 0), lng = picked.getDoubleExtra("lng", 0);
        assertTrue(lat > 0 && lng > 0);
        // closed hands the result to the edit screen, which keeps the place in its form.
        AccountTest.closed(picker, edit);
        // Submitting sends the form, place included, to the server.
        edit.get().findViewById(R.id.coustomregister_btn).performClick();
        AccountTest.closed(edit, main);
        AccountTest.item(main, "Edit profile");
        // From a fresh edit form the picker's intent carries the saved place; 1e-9 allows for
        // rounding on the round trip.
        Intent again = map(AccountTest.open(Act_CoustomEdit.class, main)).get().getIntent();
        assertEquals(lat, again.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(lng, again.getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void aPlaceTappedOnThePostingMapGoesWithTheAd() throws Exception {
        AdServer.oneTimeLogin(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Act_Main main = PostAdTest.start();
        Act_Select_Cat cats = PostAdTest.categories(main);
        Act_Send_Tikets send = PostAdTest.form(cats, "Real estate", "زمین", "باغ");
        PostAdTest.type(send, "Land with a place", "Near the road");
        PostAdTest.choose(send, 0, "فارس");
        PostAdTest.choose(send, 4, "فروش");
        // A tap on the ad form's own map sets the ad's place north-east of the middle.
        tapMap(((ViewGroup) send.getSupportFragmentManager().findFragmentById(R.id.act_send_tickets_map).getView()).getChildAt(0));
        // The rules box is ticked before sending.
        send.findViewById(R.id.act_send_tickets_icrule).performClick();
        send.findViewById(R.id.act_send_tickets_btnsend).performClick();
        waitFor(send::isFinishing);
        PostAdTest.back(send, cats);
        PostAdTest.back(cats, main);
        // After posting, the app starts the user's ad list.
        next(Act_MyTicket.class);
        Act_ShowTickets ad = ShowAdTest.open(main, "Land with a place");
        waitFor(() -> ad.findViewById(R.id.content_act_show_rl_map).getVisibility() == View.VISIBLE);
        ad.findViewById(R.id.content_act_show_txt_maplink).performClick();
        // The map link starts an activity whose data carries the place as "lat,lng" in its query
        // parameter; splitting on the comma gives both numbers.
        String[] place = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getQueryParameter("query").split(",");
        assertTrue(Double.parseDouble(place[0]) > 0 && Double.parseDouble(place[1]) > 0);
    }

    @Test
    public void sharingTheAppHandsItsApkToBluetoothInAFormItCanOpen() throws Exception {
        Act_Main main = profile().get();
        // The self-share action starts a chooser, and the intent it wraps is its EXTRA_INTENT.
        new ActionHandler(main).handleAction("self-share", "Share", "");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", send.getPackage());
        // The streamed content must be exactly as long as the installed APK at sourceDir, so the
        // whole file is handed over.
        assertEquals(new File(main.getApplicationInfo().sourceDir).length(),
                main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes().length);
    }
}
