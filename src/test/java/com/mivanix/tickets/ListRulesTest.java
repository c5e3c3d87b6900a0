package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.preferences.PrefManager;

import adserver.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the lists, the profile tab and the register form that the other tests pass by. */
public class ListRulesTest extends AppTest {

    /** In Persian the logged-out profile text is translated, then the app name put in; the SMS countdown shows m:ss. */
    @Test
    public void theProfileTabTranslatesItsTextAndTheSmsCountdownShowsTwoDigitSeconds() throws Exception {
        AdServer.oneTimeLogin(true);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 1);
        prefs.putString("pref_direction", "rtl");
        Robolectric.buildActivity(Act_Splash.class).setup();
        Act_Main main = next(Act_Main.class);
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        TextView info = main.findViewById(R.id.frg_pfile_txtinfo);
        waitFor(() -> info.getText().length() > 0);
        assertEquals("برای استفاده از همه امکانات Tickets وارد شوید.", info.getText().toString());

        main.findViewById(R.id.frg_pfile_rectview_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dlg_login_edt_mail)).setText("09121112222");
        login.findViewById(R.id.dlg_login).performClick();
        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_txt_send);
        waitFor(() -> resend.getText().toString().contains(":"));
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("[0-2]:[0-5][0-9]"));
    }

    /** An email field gets a text keyboard for addresses; a site with "http://www." gives "@domain". */
    @Test
    public void theRegisterFormsEmailFieldAndDomain() {
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FormField.getInputType(FormField.typeEmail));
        assertEquals("@example.com", FormField.normalizeEmailDomain("http://www.example.com"));
    }
}
