/*
 * Robolectric tests act as a logged-in user against the local AdServer: they post an ad with a
 * picture, then edit, delete and mark ads sold, and check that the post form rejects bad input.
 * Static helpers chain together. start writes prefs and runs the splash screen; categories and
 * myAds log in through the dialog only while stored is null. logIn copies the resulting login
 * prefs into stored, and later start calls write them back, so the first test that reaches a login
 * step logs in for all later tests in the same JVM. back and resume stand in for Android passing a
 * result to the starting screen and resuming the screen below. row scrolls a list position by
 * position so every row gets a view to read.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Edit_Tikets;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MainAds;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_Send_Tikets;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Act.Act_search;
import com.mivanix.tickets.fragment.TicketsFragment;
import com.mivanix.tickets.preferences.PrefManager;

import adserver.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Posting one's own ads and managing them (edit, delete, mark sold), logged in. */
public class PostAdTest extends AppTest {
    /**
     * The number whose SMS code logIn reads back from the server.
     */
    static final String MOBILE = "09120000001";
    /**
     * The three prefs the app's login writes; stored keeps their values in this same order.
     */
    static final String[] LOGIN = {"pref_info_login", "pref_passlogin", "pref_userlogin"};
    /** What the app's login stored, the first time a test logged in through its dialog. */
    static String[] stored;

    /** Starts the app in English (as Act_Lang leaves it), logged in if a test has logged in before. */
    static Act_Main start() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        // The stored != null check in the loop condition leaves the prefs unchanged before any
        // login has happened.
        for (int i = 0; stored != null && i < LOGIN.length; i++)
            prefs.putString(LOGIN[i], stored[i]);
        Robolectric.buildActivity(Act_Splash.class).setup();
        return next(Act_Main.class);
    }

    /** Logs in through the app's login dialog with the code the server sent by SMS. */
    static void logIn() {
        // The caller must already have opened the login dialog, from the add cell or the profile's
        // login view.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dlg_login_edt_mail)).setText(MOBILE);
        login.findViewById(R.id.dlg_login).performClick();
        // After the login tap, the latest dialog is the verification dialog.
        Dialog verify = ShadowDialog.getLatestDialog();
        // The test waits for the verify button to become enabled before reading the code the
        // server recorded for MOBILE.
        waitFor(() -> verify.findViewById(R.id.dlg_verfiy_btn).isEnabled());
        ((EditText) verify.findViewById(R.id.dlg_verfiy_code)).setText(AdServer.lastSmsCode(MOBILE));
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // A non-empty pref_info_login marks the login as finished, and all three values are then
        // copied.
        waitFor(() -> !prefs.getString(LOGIN[0], "").isEmpty());
        stored = new String[LOGIN.length];
        for (int i = 0; i < LOGIN.length; i++)
            stored[i] = prefs.getString(LOGIN[i], "");
    }

    /**
     * Bottom-bar cells as the tests use them: 2 adds an ad, 3 is the blog and 4 is the profile.
     */
    static View cell(Act_Main main, int i) {
        return ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(i);
    }

    /** The main screen's add cell: it asks for a login first, then for the category. */
    static Act_Select_Cat categories(Act_Main main) {
        cell(main, 2).performClick();
        // Once stored is set, start has already written the login back, so no login dialog appears
        // and logIn is skipped.
        if (stored == null)
            logIn();
        return next(Act_Select_Cat.class);
    }

    /** Walks the category tree down to a leaf; the app then opens its form. */
    static Act_Send_Tikets form(Act_Select_Cat cats, String... path) {
        // One name is tapped per level of the tree, in order; tapping a leaf opens
        // Act_Send_Tikets.
        for (String name : path)
            tapText(cats.findViewById(R.id.select_cat_lstview), name);
        Act_Send_Tikets send = next(Act_Send_Tikets.class);
        // The category's fields load after the form opens, so field indexes only work once the
        // loader is gone.
        waitFor(() -> send.findViewById(R.id.act_send_tickets_rl_loader).getVisibility() == View.GONE);
        return send;
    }

    /** The form's rows for the category's fields, in the server's order (title and text left out). */
    static View field(Activity form, int i) {
        // Indexes are used as in the tests: 0 is the state choice, 1 is the price text, and 3 is a
        // category-specific field.
        return ((LinearLayout) form.findViewById(R.id.act_send_tickets_Lnmain)).getChildAt(i);
    }

    static void type(Activity form, String title, String text) {
        ((EditText) form.findViewById(R.id.act_send_tickets_edt_title)).setText(title);
        ((EditText) form.findViewById(R.id.act_send_tickets_edt_des)).setText(text);
    }

    /** Picks this value in the choice field's dialog. */
    static void choose(FragmentActivity form, int field, String value) {
        field(form, field).findViewById(R.id.txt).performClick();
        // Idling runs the fragment transaction, so the dropdown DialogFragment becomes the last
        // fragment in the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fs = form.getSupportFragmentManager().getFragments();
        tapText(((DialogFragment) fs.get(fs.size() - 1)).getDialog().findViewById(R.id.frg_dropdown_recy), value);
    }

    /** What a gallery answers for n pictures (several as clip data): a small PNG file made here. */
    static Intent picked(int n) throws Exception {
        // One temp file holds a blank 8x6 PNG, and every returned item points to it.
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(f));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(f));
        // For n = 3, newRawUri makes one item and the loop adds two more, giving three; for n = 1
        // only the data URI is set, with no clip data.
        for (int i = 1; i < n; i++)
            clip.addItem(new ClipData.Item(Uri.fromFile(f)));
        if (n > 1)
            picked.setClipData(clip);
        return picked;
    }

    /** The add-picture button, its Gallery choice, and the gallery's answer to the app's request. */
    static void pick(Activity form, Intent picked) {
        form.findViewById(R.id.roundview_addpic).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery");
        // The Intent the app started for a result is answered with RESULT_OK and the picked
        // Intent, as a gallery app would answer.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    /** Opens my ads from the profile tab, logging in there the first time. */
    static Act_MyTicket myAds() {
        Act_Main main = start();
        cell(main, 4).performClick();
        // The profile tab shows its login view only while nobody is logged in, so it is tapped
        // only in that case.
        if (stored == null) {
            main.findViewById(R.id.frg_pfile_rectview_login).performClick();
            logIn();
        }
        tapText(main.findViewById(R.id.frg_pfile_lstview), "My ads");
        return next(Act_MyTicket.class);
    }

    /** Taps my ad with this title, which opens its manage screen. */
    static Act_MainAds manage(Act_MyTicket mine, String title) {
        RecyclerView list = mine.findViewById(R.id.myticket_lstview);
        // The test waits for the row first, because my ads load from the server after the screen
        // opens.
        waitFor(() -> row(list, title) >= 0);
        tapText(list, title);
        return next(Act_MainAds.class);
    }

    /** The main screen's list of ads (the blog and category pages use the same list id). */
    static RecyclerView adList(Act_Main main) {
        // The lookup goes by fragment type, because other pages use the same list id.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TicketsFragment)
                return f.getView().findViewById(R.id.frg_tickets_lstview);
        throw new AssertionError("no ads page");
    }

    /** The position of the list's row that shows a text starting with this one, or -1. */
    static int row(RecyclerView list, String text) {
        // The adapter is checked again on every pass, because it may still be null while the list
        // loads.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and idling lay out position i, so findViewByPosition can return its view;
            // it can still be null, so null is checked.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            // Matching is by prefix, and the first matching position wins.
            if (row != null && texts(row).stream().anyMatch(t -> t.startsWith(text)))
                return i;
        }
        return -1;
    }

    static void tapText(RecyclerView list, String text) {
        int i = row(list, text);
        // On failure the message lists the texts the list currently shows.
        assertTrue("no row " + text + " in " + texts(list), i >= 0);
        tap(list, i);
    }

    static void click(View root, String text) {
        // The match is exact. The search is depth first and keeps going after a click, so every
        // matching TextView is clicked.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            click(((ViewGroup) root).getChildAt(i), text);
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    static void back(Activity from, Activity to) {
        // The finished activity's result code and data are passed to the starting activity with
        // the finished one's Intent, because Robolectric does not do this on its own.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Android resumes the screen below when the one on top finishes. */
    static void resume(Activity a) {
        // Pausing before resuming runs the screen's onResume again, which the tests rely on to
        // reload the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    @Test
    public void postAFreeAdWithAPictureThenFindIt() throws Exception {
        Act_Main main = start();
        Act_Select_Cat cats = categories(main);
        Act_Send_Tikets send = form(cats, "موبایل");
        type(send, "Nokia 3310 test", "Never breaks");
        choose(send, 0, "اصفهان");
        ((EditText) field(send, 1).findViewById(R.id.edt)).setText("1500000");
        choose(send, 3, "Xiaomi");
        pick(send, picked(1));
        // Ticking the rules icon is needed, or the send is refused with the rules toast.
        send.findViewById(R.id.act_send_tickets_icrule).performClick();
        send.findViewById(R.id.act_send_tickets_btnsend).performClick();
        waitFor(send::isFinishing);
        assertEquals("آگهی شما منتشر شد", ShadowToast.getTextOfLatestToast());
        // Results go back one step at a time, from the form to the categories and then to the main
        // screen, which then opens my ads.
        back(send, cats);
        back(cats, main);

        // the app opens my ads: the ad, its price, and the picture as the server now serves it
        RecyclerView mine = next(Act_MyTicket.class).findViewById(R.id.myticket_lstview);
        // The new ad is expected at position 0, at the top of my ads.
        waitFor(() -> row(mine, "Nokia 3310 test") == 0);
        View ad = mine.getLayoutManager().findViewByPosition(0);
        assertTrue(texts(ad).toString(), texts(ad).contains("1,500,000 تومان"));
        ImageView img = ad.findViewById(R.id.cell_ticket_img_ticket);
        // A width of 700 rather than the uploaded 8 pixels shows that the picture is the server's
        // copy, not the local file.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 700);

        // the main list, its state filter and the search find it
        RecyclerView list = adList(main);
        waitFor(() -> row(list, "Nokia 3310 test") >= 0);
        main.findViewById(R.id.frg_tickets_txt_filter).performClick();
        Act_Select_State states = next(Act_Select_State.class);
        tapText(states.findViewById(R.id.select_cat_lstview), "اصفهان");
        back(states, main);
        // The new ad must stay in the list while another seeded ad drops out, which shows the
        // state filter took effect.
        waitFor(() -> row(list, "Nokia 3310 test") >= 0 && row(list, "Samsung Galaxy A52") < 0);
        EditText find = main.findViewById(R.id.main_content_edt_find);
        find.setText("nokia");
        // The search editor action starts Act_search with the typed text.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Act_search search = next(Act_search.class);
        waitFor(() -> row(search.findViewById(R.id.filter_ticket_lstview), "Nokia 3310 test") >= 0);
    }

    @Test
    public void editATitleAndAFieldThenSeeThemAgain() {
        Act_MyTicket mine = myAds();
        Act_MainAds ad = manage(mine, "آپارتمان ۸۵ متری");
        ad.findViewById(R.id.ln_edit).performClick();
        Act_Edit_Tikets edit = next(Act_Edit_Tikets.class);
        waitFor(() -> edit.findViewById(R.id.act_send_tickets_rl_loader).getVisibility() == View.GONE);
        // Field 3 of this category holds the seeded value 85.
        EditText area = field(edit, 3).findViewById(R.id.edt);
        assertEquals("85", area.getText().toString());
        ((EditText) edit.findViewById(R.id.act_send_tickets_edt_title)).setText("Flat 90 m2");
        area.setText("90");
        edit.findViewById(R.id.act_send_tickets_icrule).performClick();
        edit.findViewById(R.id.act_send_tickets_btnsend).performClick();
        waitFor(edit::isFinishing);
        // The toast is in English because start selects language 2.
        assertEquals("The ad was published.", ShadowToast.getTextOfLatestToast());
        back(edit, ad);
        // Receiving the edit result makes the manage screen finish.
        assertTrue(ad.isFinishing());
        // My ads must reload, or the new title would not be found in the next step.
        resume(mine);

        manage(mine, "Flat 90 m2").findViewById(R.id.ln_edit).performClick();
        Act_Edit_Tikets again = next(Act_Edit_Tikets.class);
        waitFor(() -> again.findViewById(R.id.act_send_tickets_rl_loader).getVisibility() == View.GONE);
        // The reopened form shows 90, so the edit reached the server.
        assertEquals("90", ((EditText) field(again, 3).findViewById(R.id.edt)).getText().toString());
    }

    @Test
    public void deleteOnlyOnceConfirmedThenItIsGoneFromMyAds() {
        Act_MyTicket mine = myAds();
        Act_MainAds ad = manage(mine, "iPhone 11 کارکرده");
        ad.findViewById(R.id.ln_del).performClick();
        // Cancel is tapped first; the screen must stay open until a second delete is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_alert_cancle).performClick();
        ad.findViewById(R.id.ln_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_alert_ok).performClick();
        waitFor(ad::isFinishing);
        assertEquals("The ad was deleted.", ShadowToast.getTextOfLatestToast());
        resume(mine);
        RecyclerView list = mine.findViewById(R.id.myticket_lstview);
        // Waiting for another ad shows that the list has reloaded, so the -1 below is not just an
        // empty list.
        waitFor(() -> row(list, "Peugeot 206 تمیز") >= 0);
        assertEquals(-1, row(list, "iPhone 11 کارکرده"));
    }

    @Test
    public void markSoldThenTheListShowsItSold() {
        Act_MainAds ad = manage(myAds(), "Peugeot 206 تمیز");
        TextView icon = ad.findViewById(R.id.ico_status_buy);
        // The status icon shows the close glyph until the ad is marked sold, then the ok glyph.
        assertEquals(ad.getString(R.string.font_awesome_close), icon.getText().toString());
        ad.findViewById(R.id.ln_status_buy).performClick();
        waitFor(() -> icon.getText().toString().equals(ad.getString(R.string.font_awesome_ok)));

        // A fresh main screen loads the ad list again from the server.
        RecyclerView list = adList(start());
        waitFor(() -> row(list, "Peugeot 206 تمیز") >= 0);
        View peugeot = list.getLayoutManager().findViewByPosition(row(list, "Peugeot 206 تمیز"));
        assertEquals(View.VISIBLE, peugeot.findViewById(R.id.rectview_sold).getVisibility());
    }

    @Test
    public void theFormRefusesAMissingFieldUnacceptedRulesAndTooManyPictures() throws Exception {
        Act_Send_Tikets send = form(categories(start()), "موبایل");
        View sendButton = send.findViewById(R.id.act_send_tickets_btnsend);
        type(send, "Nokia 3310 test 2", "Never breaks");
        sendButton.performClick();
        // With title and text filled in, the state field is the first one refused.
        assertEquals("State can not be empty", ShadowToast.getTextOfLatestToast());
        choose(send, 0, "اصفهان");
        choose(send, 3, "Xiaomi");
        sendButton.performClick();
        assertEquals("Accept the قوانین را می پذیرم.", ShadowToast.getTextOfLatestToast());

        // three pictures at most: a pick of four is refused whole, three fit, then the button refuses
        pick(send, picked(4));
        assertEquals("You can add at most 3 pictures.", ShadowToast.getTextOfLatestToast());
        RecyclerView pictures = send.findViewById(R.id.act_send_tickets_lstpic);
        // Before any picture is added the list may have no adapter, which counts as zero.
        assertEquals(0, pictures.getAdapter() == null ? 0 : pictures.getAdapter().getItemCount());
        pick(send, picked(3));
        assertEquals(3, pictures.getAdapter().getItemCount());
        // Toasts are cleared so the next assertion sees only a toast from the following click.
        ShadowToast.reset();
        Dialog picker = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.roundview_addpic).performClick();
        assertEquals("You can add at most 3 pictures.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one from before, so the button opened no new picker.
        assertSame(picker, ShadowDialog.getLatestDialog());
    }
}
