/*
 * Drives the app under Robolectric to four screens and checks text the user sees there: the title
 * of both category pickers going down a level and back, the toast of an empty register form, the
 * toast of the edit form's picture limit, and the gallery's title. Each test first stores a
 * language and direction in PrefManager and runs the splash screen to the main screen. Later
 * screens are reached only by the taps a user would make, in that order.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Edit_Tikets;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MainAds;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Pgallery;
import com.mivanix.tickets.Act.Act_Register;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.preferences.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;

/** Rules of the category pickers, the register and edit forms and the gallery that a slip had broken. */
public class ScreenRulesTest extends AppTest {

    /** Starts the app in this language and waits for the main screen, so the server's categories and words are synced. */
    private static Act_Main start(int language, String direction) {
        // The language and direction are written before the splash activity is built, so its first
        // run reads them. StartTest shows that a start with nothing stored opens the language list
        // instead.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", language);
        prefs.putString("pref_direction", direction);
        Robolectric.buildActivity(Act_Splash.class).setup();
        return next(Act_Main.class);
    }

    /** Opens a screen with the plain Intent the app opens it with. */
    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Scrolls row by row instead of reading child views, because a RecyclerView keeps views only
     * for rows on screen. A row matches when the joined text of its views contains text anywhere,
     * so the first partial match is the one tapped.
     */
    private static void tapText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The condition is already true. The call comes after the scroll so that row i has a
            // view before findViewByPosition reads it, since that method gives null for a row with
            // no view.
            waitFor(() -> true);
            if (texts(list.getLayoutManager().findViewByPosition(i)).toString().contains(text)) {
                tap(list, i);
                return;
            }
        }
        // Reached only when no row matched. The message lists what the list shows.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void theCategoryPickersTitleEachLevelWithItsTranslatedParent() {
        // Language 2 with ltr is the same pair that ShowAdTest.start stores for English. The top
        // level reads "Real estate" while the rows below it are in Persian, and the title must
        // show the tapped row's own text.
        start(2, "ltr");
        // Both picker screens use the same list and title ids, so one loop checks both with the
        // same taps.
        for (Class<? extends Activity> type : new Class[]{Act_Filter_Cat.class, Act_Select_Cat.class}) {
            Activity cats = open(type);
            RecyclerView list = cats.findViewById(R.id.select_cat_lstview);
            TextView title = cats.findViewById(R.id.bar_txt_title);
            tapText(list, "Real estate");
            assertEquals("Real estate", title.getText().toString());
            tapText(list, "زمین");
            assertEquals("زمین", title.getText().toString());
            // Going back one level must restore the parent's title. Waiting for the row آپارتمان
            // shows that the list is back at the Real estate level before the title is read.
            cats.onBackPressed();
            waitFor(() -> texts(list).toString().contains("آپارتمان"));
            assertEquals("Real estate", title.getText().toString());
        }
    }

    @Test
    public void theRegisterFormTellsOfAMissingUserNameInTheChosenLanguage() {
        // Language 1 with rtl, so the toast is expected in Persian. No field is filled before the
        // register click.
        start(1, "rtl");
        Activity register = open(Act_Register.class);
        register.findViewById(R.id.act_register_btn_register).performClick();
        assertEquals("نام کاربری را وارد کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditFormTellsOfThePictureLimitInTheChosenLanguage() throws Exception {
        // Setting num_images to "0" in the settings the server answers, before start syncs them,
        // makes the limit zero. The first tap on the picture area then already hits it, and the
        // expected toast carries that 0.
        AdServer.settings().getJSONObject("cp_options").put("num_images", "0");
        Act_Main main = start(1, "rtl");
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        // With no one logged in, the profile screen shows a login row. Login goes by mobile number
        // first and then a code sent by SMS.
        main.findViewById(R.id.frg_pfile_rectview_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dlg_login_edt_mail)).setText("09120000001");
        login.findViewById(R.id.dlg_login).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        // Waits until the verify dialog's button is enabled before the code is filled in.
        waitFor(() -> verify.findViewById(R.id.dlg_verfiy_btn).isEnabled());
        ((EditText) verify.findViewById(R.id.dlg_verfiy_code)).setText(AdServer.lastSmsCode("09120000001"));
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        // Login counts as done once pref_info_login holds anything.
        waitFor(() -> !new PrefManager(main).getString("pref_info_login", "").isEmpty());
        tapText(main.findViewById(R.id.frg_pfile_lstview), "My ads");
        RecyclerView mine = next(Act_MyTicket.class).findViewById(R.id.myticket_lstview);
        waitFor(() -> mine.getAdapter().getItemCount() > 0);
        tapText(mine, "آپارتمان ۸۵ متری");
        // The edit link on the ad's own page opens the edit form for that ad.
        next(Act_MainAds.class).findViewById(R.id.ln_edit).performClick();
        Act_Edit_Tikets edit = next(Act_Edit_Tikets.class);
        edit.findViewById(R.id.act_send_tickets_rlpic).performClick();
        // Expected in Persian for language 1, with the limit from the settings written in Latin
        // digits.
        assertEquals("حداکثر 0 تصویر می توانید اضافه کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShowAdTest.ShadowSpinner.class)
    public void theGalleryIsTitledWithTheAdItShows() {
        // Reuses ShowAdTest's start and open, so this runs in English. The gallery title must be
        // the ad's own title as the list shows it.
        ShowAdTest.open(ShowAdTest.start(), "آپارتمان ۸۵ متری").findViewById(R.id.iv_icon).performClick();
        TextView title = next(Act_Pgallery.class).findViewById(R.id.bar_txt_gallery);
        assertEquals("آپارتمان ۸۵ متری", title.getText().toString());
    }
}
