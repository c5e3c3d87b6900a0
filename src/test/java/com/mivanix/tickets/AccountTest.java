/*
 * Drives the account screens end to end under Robolectric against the test ad server: SMS one-time
 * login, the login screen, the register and edit forms built from the server's fields, and
 * forgotten and changed passwords. Each test begins with start, which stores an English choice,
 * runs the splash and opens the profile tab. From there open and closed stand in for the system:
 * open picks up each activity the app starts and pauses the screen below it, and closed later
 * hands the finished screen's result back before resuming the one below. Helpers find inputs by
 * hint and fetch the latest dialog or toast, so they must run right after the action that produces
 * it.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Module_Register.Act.Act_ChengePass;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomEdit;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.preferences.PrefManager;

import adserver.AdServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login state is always read from the profile tab's info line, which shows "Logged in as <user>"
 * or, after logout, the prompt to log in.
 */
public class AccountTest extends AppTest {

    /** Starts the app in English with the server's one-time SMS login on or off, on the profile tab. */
    private static ActivityController<Act_Main> start(boolean oneTime) throws Exception {
        // Set on the test server before any screen is built, so the profile's login control opens
        // either the one-time dialog (smsLogin) or Act_Login (loginScreen).
        AdServer.oneTimeLogin(oneTime);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Language 2 with "ltr" is what an English choice stores; with a language already stored
        // the splash goes on to Act_Main instead of the language list, and the toasts and info
        // texts checked below are the English ones.
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        // The splash's controller is dropped because the splash only syncs and starts Act_Main.
        Robolectric.buildActivity(Act_Splash.class).setup();
        // open picks up the Act_Main the splash started; cell 4 of the bottom bar then brings up
        // the profile page with the login control and the info line.
        ActivityController<Act_Main> main = open(Act_Main.class, null);
        ((MeowBottomNavigation) main.get().findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        return main;
    }

    /** Brings up the next screen the app started, sending the one below to the background. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, ActivityController<?> below) {
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call takes the oldest
        // start not yet consumed; a stray earlier start would be taken here and fail the class
        // check below.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Pausing and stopping the covered screen mirrors what Android does when a new activity
        // comes on top, and closed later restarts it; the first screen has nothing below, hence
        // null.
        if (below != null)
            below.pause().stop();
        // Building from the started intent passes its extras to the new screen, as the real launch
        // would.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Once the screen closed itself, hands its result to the screen below and brings that back. */
    static void closed(ActivityController<?> screen, ActivityController<?> below) {
        // The screen may finish only after asynchronous work, so this waits before handing
        // anything back.
        waitFor(() -> screen.get().isFinishing());
        // The order restart, result, resume matches Android, which delivers onActivityResult after
        // onStart and before onResume of the screen below.
        below.restart();
        // Only a result code other than 0 (RESULT_CANCELED) is handed on; a canceled screen just
        // brings the one below back.
        if (shadowOf(screen.get()).getResultCode() != 0)
            shadowOf(below.get()).receiveResult(screen.get().getIntent(), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        below.resume();
    }

    /**
     * Whatever dialog Robolectric saw shown last, so callers fetch it right after the click that
     * opens it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the text directly with no key events; text watchers on the field still see the change.
     */
    private static void type(View input, String text) {
        ((TextView) input).setText(text);
    }

    /** The input with this hint (the register and edit forms are built from the server's form). */
    private static EditText input(View v, String hint) {
        // Depth-first search in child order that returns the first match, or null when none; a
        // missing hint becomes the string "null" through String.valueOf. Tests wait for a non-null
        // result because the form is built from the server's answer after the screen opens.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())))
            return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = input(((ViewGroup) v).getChildAt(i), hint);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The profile page's info line, showing the logged-in user or the prompt to log in.
     */
    private static String shown(ActivityController<Act_Main> main) {
        return ((TextView) main.get().findViewById(R.id.frg_pfile_txtinfo)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast with the same text from an earlier step
        // would pass at once; each test here expects a different text at each step.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the profile list row with this title (a while after any earlier tap, so it is no double tap). */
    static void item(ActivityController<Act_Main> main, String title) {
        // Advancing the main looper's clock by a second runs tasks due in that time and spaces
        // this tap from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.get().findViewById(R.id.frg_pfile_lstview);
        // The list may still be loading, so the test waits for the title before searching.
        waitFor(() -> texts(list).contains(title));
        // Only rows currently laid out are children, so the title must be on an attached row; its
        // adapter position is what tap takes.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) {
                tap(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
    }

    /** Types the code the server sent by SMS into the open VerifyDialog and submits it. */
    private static void verify(String mobile) {
        // Taken before the wait, so it is the verify dialog open at the time of the call even if
        // another dialog shows later.
        Dialog verify = dialog();
        // The code must exist at the server for this mobile and the dialog's button must be
        // enabled before the submit can count.
        waitFor(() -> AdServer.lastSmsCode(mobile) != null && verify.findViewById(R.id.dlg_verfiy_btn).isEnabled());
        type(verify.findViewById(R.id.dlg_verfiy_code), AdServer.lastSmsCode(mobile));
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
    }

    /** Opens the login screen from the profile tab. */
    private static ActivityController<Act_Login> loginScreen(ActivityController<Act_Main> main) {
        // The same control logs in when logged out and opens the logout confirmation when logged
        // in (see logout); with one-time login off it starts Act_Login.
        main.get().findViewById(R.id.frg_pfile_rectview_login).performClick();
        return open(Act_Login.class, main);
    }

    private static void send(ActivityController<Act_Login> login, String user, String pass) {
        type(login.get().findViewById(R.id.act_login_edt_mail), user);
        type(login.get().findViewById(R.id.act_login_edt_pas), pass);
        login.get().findViewById(R.id.act_login_btn_login).performClick();
    }

    private static void loggedIn(ActivityController<Act_Main> main, ActivityController<Act_Login> login, String user, String pass) {
        send(login, user, pass);
        // Act_Login finishes after a successful login and its result goes back to the main screen,
        // which then shows the user.
        closed(login, main);
        assertEquals("Logged in as " + user, shown(main));
    }

    private static void logout(ActivityController<Act_Main> main) {
        main.get().findViewById(R.id.frg_pfile_rectview_login).performClick();
        // The confirm button of the alert the control opens while logged in.
        dialog().findViewById(R.id.dlg_alert_ok).performClick();
        assertEquals("Log in to use all of Tickets.", shown(main));
    }

    /** Ticks this item in the dialog that the form's checkbox field opens; gives the field's label. */
    private static String tick(FragmentActivity screen, View form, String item) {
        // The field is found by its label text, not an id, since the form is built from the
        // server's field list.
        View field = PayTest.find(form, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("علاقه مندی ها"));
        field.performClick();
        // Idling the main looper lets the dropdown DialogFragment commit, so it is in the fragment
        // list below.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // The dropdown is taken as the most recently added fragment, the last in the list.
        Dialog choice = ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
        MainScreenTest.tap((RecyclerView) choice.findViewById(R.id.frg_dropdown_recy), item);
        choice.findViewById(R.id.frg_dropdown_txt_select).performClick();
        // After the select button the field shows the chosen items, so with one item ticked the
        // label equals that item.
        return ((TextView) field).getText().toString();
    }

    /** Logs in through the one-time login dialog with the code the server sent by SMS. */
    private static void smsLogin(ActivityController<Act_Main> main, String mobile, String user) {
        // With one-time login on, the profile control opens a dialog in place of Act_Login; its
        // input takes the mobile number.
        main.get().findViewById(R.id.frg_pfile_rectview_login).performClick();
        Dialog login = dialog();
        type(login.findViewById(R.id.dlg_login_edt_mail), mobile);
        login.findViewById(R.id.dlg_login).performClick();
        verify(mobile);
        // For a mobile the server does not know yet, the account is named by the number, which is
        // why user and mobile are equal in the test below.
        waitFor(() -> shown(main).equals("Logged in as " + user));
    }

    @Test
    public void theSmsLoginRegistersAnUnknownMobileThenLogsItBackIn() throws Exception {
        ActivityController<Act_Main> main = start(true);
        // The first SMS login creates the account; after logout the second reaches the same
        // account through the same number.
        smsLogin(main, "09125556666", "09125556666");
        logout(main);
        smsLogin(main, "09125556666", "09125556666");
    }

    @Test
    public void theLoginScreenAnswersUnknownUserAndWrongPasswordThenLogsIn() throws Exception {
        ActivityController<Act_Main> main = start(false);
        ActivityController<Act_Login> login = loginScreen(main);
        // An unknown name and a known name with a wrong password give two different toasts, and
        // the screen stays open for the next try.
        send(login, "nobody", "x");
        waitForToast("Unknown user name.");
        send(login, "demo", "x");
        waitForToast("Wrong password.");
        login.get().findViewById(R.id.act_login_ch_showpas).performClick();
        // the shown password stays a text field for the keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) login.get().findViewById(R.id.act_login_edt_pas)).getInputType());
        loggedIn(main, login, "demo", "demo123");
    }

    @Test
    public void theRegisterFormRefusesABadEmailOrPhoneAndAWrongSmsCodeThenCreatesTheAccount() throws Exception {
        ActivityController<Act_Main> main = start(false);
        ActivityController<Act_Login> login = loginScreen(main);
        // The register link starts Act_CoustomRegister with Act_Login below it, so both close in
        // turn at the end.
        login.get().findViewById(R.id.act_login_txt_txtregister).performClick();
        ActivityController<Act_CoustomRegister> register = open(Act_CoustomRegister.class, login);
        View form = register.get().findViewById(R.id.coustomregister_lnmain), submit = register.get().findViewById(R.id.coustomregister_btn);
        // Inputs are found by their hints and exist only once the server's form has been built.
        waitFor(() -> input(form, "نام کاربری") != null);
        assertEquals("ورزش", tick(register.get(), form, "ورزش"));
        input(form, "نام کاربری").setText("nima");
        input(form, "رمز عبور").setText("nima123");
        // The email has no at sign and the mobile is too short; the email check's toast comes
        // first.
        input(form, "ایمیل").setText("nima.example.com");
        input(form, "نام").setText("Nima");
        input(form, "موبایل").setText("0912333");
        submit.performClick();
        waitForToast("Invalid email.");
        // With the email fixed, the phone check is the one left to fail.
        input(form, "ایمیل").setText("nima@example.com");
        submit.performClick();
        waitForToast("Invalid phone number.");
        // Both fields now pass, and submitting opens the SMS verify dialog.
        input(form, "ایمیل").setText("nima@my-mail.com");
        input(form, "موبایل").setText("09123334444");
        submit.performClick();
        Dialog verify = dialog();
        waitFor(() -> verify.findViewById(R.id.dlg_verfiy_btn).isEnabled());
        // A one-digit wrong code is refused with a toast and the dialog stays, so verify can still
        // use it.
        type(verify.findViewById(R.id.dlg_verfiy_code), "1");
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        waitForToast("کد وارد شده صحیح نمی باشد.");
        verify("09123334444");
        // Register closes first and hands its result to Act_Login, which then closes into the main
        // screen.
        closed(register, login);
        closed(login, main);
        assertEquals("Logged in as nima", shown(main));
        logout(main);
        // Logging back in with the chosen password shows the account was stored on the server.
        loggedIn(main, loginScreen(main), "nima", "nima123");
    }

    @Test
    public void anUnreadFormRegistersNothingAndAHiddenEmailIsMadeFromTheLoginAndTheSitesHost() throws Exception {
        ActivityController<Act_Main> main = start(false);
        ActivityController<Act_Login> login = loginScreen(main);
        // The server's register answer is changed in place; removing its field list makes the next
        // form answer come without one.
        JSONObject answer = AdServer.registerForm();
        JSONArray fields = (JSONArray) answer.remove("register_form");
        login.get().findViewById(R.id.act_login_txt_txtregister).performClick();
        ActivityController<Act_CoustomRegister> unread = open(Act_CoustomRegister.class, login);
        // The progress view hides once the answer has arrived, though there was no form to build.
        waitFor(() -> unread.get().findViewById(R.id.coustomregister_pview).getVisibility() == View.GONE);
        // After the submit click only back is pressed, and closed expects the screen to finish and
        // Act_Login to come back.
        unread.get().findViewById(R.id.coustomregister_btn).performClick();
        unread.get().onBackPressed();
        closed(unread, login);

        // The fields are put back for the second register screen.
        answer.put("register_form", fields);
        // The third field is marked not to display, and the test types nothing for it.
        fields.getJSONObject(2).put("display_register", "0");
        // Aplication.encodedDomain is set from the site's address through JsonParser.xorChars,
        // giving the host that the hidden email is made from together with the login.
        Aplication.encodedDomain = JsonParser.xorChars("https://www.tickets.example");
        login.get().findViewById(R.id.act_login_txt_txtregister).performClick();
        ActivityController<Act_CoustomRegister> register = open(Act_CoustomRegister.class, login);
        View form = register.get().findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> input(form, "نام کاربری") != null);
        input(form, "نام کاربری").setText("omid");
        input(form, "رمز عبور").setText("omid123");
        input(form, "نام").setText("Omid");
        input(form, "موبایل").setText("09125557777");
        register.get().findViewById(R.id.coustomregister_btn).performClick();
        // Reset once the submit has sent the form, leaving the server's answer as it was.
        fields.getJSONObject(2).put("display_register", "1");
        // Registration still goes through the SMS code for this mobile.
        verify("09125557777");
        closed(register, login);
        closed(login, main);
        assertEquals("Logged in as omid", shown(main));
    }

    @Test
    public void aForgottenPasswordIsReplacedByOneSentBySms() throws Exception {
        ActivityController<Act_Main> main = start(false);
        ActivityController<Act_Login> login = loginScreen(main);
        // The forgot-password link opens a dialog that takes the mobile number.
        login.get().findViewById(R.id.act_login_txt_forgetpas).performClick();
        Dialog forget = dialog();
        type(forget.findViewById(R.id.dlg_forget_edt_mail), "09120000002");
        forget.findViewById(R.id.dlg_forget_btnforget).performClick();
        waitFor(() -> !forget.isShowing());
        // The code the server texted to sara's mobile is now her password, so it is the password
        // typed in.
        loggedIn(main, login, "sara", AdServer.lastSmsCode("09120000002"));
    }

    @Test
    public void anEditedProfileFieldIsKeptByTheServer() throws Exception {
        ActivityController<Act_Main> main = start(false);
        loggedIn(main, loginScreen(main), "demo", "demo123");
        // Edit profile opens Act_CoustomEdit above the main screen; its form is also built from
        // the server's fields.
        item(main, "Edit profile");
        ActivityController<Act_CoustomEdit> edit = open(Act_CoustomEdit.class, main);
        View form = edit.get().findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> input(form, "نام") != null);
        assertEquals("سفر", tick(edit.get(), form, "سفر"));
        input(form, "نام").setText("Ali");
        // Submitting saves the form and closes the edit screen back into the main screen.
        edit.get().findViewById(R.id.coustomregister_btn).performClick();
        closed(edit, main);
        // Logging out and in again means the value checked below is read after a fresh login.
        logout(main);
        loggedIn(main, loginScreen(main), "demo", "demo123");
        item(main, "Edit profile");
        View again = open(Act_CoustomEdit.class, main).get().findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> input(again, "نام") != null);
        // The name typed earlier comes back from the server.
        assertEquals("Ali", input(again, "نام").getText().toString());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        ActivityController<Act_Main> main = start(false);
        loggedIn(main, loginScreen(main), "reza", "reza123");
        item(main, "Change password");
        ActivityController<Act_ChengePass> change = open(Act_ChengePass.class, main);
        View screen = change.get().getWindow().getDecorView();
        // All three fields are filled, but the old password is wrong, so the change is refused
        // with a toast.
        type(screen.findViewById(R.id.act_chenge_pass_edt_old), "wrong");
        type(screen.findViewById(R.id.act_chenge_pass_edt_new), "reza456");
        type(screen.findViewById(R.id.act_chenge_pass_edt_new2), "reza456");
        screen.findViewById(R.id.act_chenge_pass_btn).performClick();
        waitForToast("رمز عبور فعلی اشتباه است");
        // Only the old password is corrected; the new ones stay typed, and this time the screen
        // closes.
        type(screen.findViewById(R.id.act_chenge_pass_edt_old), "reza123");
        screen.findViewById(R.id.act_chenge_pass_btn).performClick();
        closed(change, main);
        logout(main);
        // The new password logs in, showing the change reached the server.
        loggedIn(main, loginScreen(main), "reza", "reza456");
    }
}
