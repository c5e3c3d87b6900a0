package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Module_Register.form.FormField;
import com.mivanix.tickets.blog.ActBlog;
import com.mivanix.tickets.fragment.PostListFragment;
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

    /** With the server down the blog tab's refresh spinner and the blog's loading spinner stop once the request failed. */
    @Test
    public void withTheServerDownTheBlogStopsLoading() throws Exception {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // the blog tab without categories is the plain post list
        prefs.putString("pref_setting", prefs.getString("pref_setting", "").replace("\"blog_tab_catid_child\":true", "\"blog_tab_catid_child\":false"));
        server.stop();
        try {
            Act_Main main = Robolectric.buildActivity(Act_Main.class, started[0]).setup().get();
            MeowBottomNavigation bar = main.findViewById(R.id.bottomNavigation);
            bar.getCells().get(3).performClick();
            SwipeRefreshLayout refresh = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PostListFragment).findFirst().get().getView().findViewById(R.id.frg_blog_sw);
            waitFor(() -> !refresh.isRefreshing());

            bar.getCells().get(4).performClick();
            RecyclerView list = main.findViewById(R.id.frg_pfile_lstview);
            waitFor(() -> texts(list).contains("Blog"));
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains("Blog"))
                    tap(list, i);
            Animatable spinner = (Animatable) next(ActBlog.class).findViewById(R.id.pbar_post).getBackground();
            waitFor(() -> !spinner.isRunning());
        } finally {
            server = AdServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
        }
    }

    /** An email field gets a text keyboard for addresses; a site with "http://www." gives "@domain". */
    @Test
    public void theRegisterFormsEmailFieldAndDomain() {
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FormField.getInputType(FormField.typeEmail));
        assertEquals("@example.com", FormField.normalizeEmailDomain("http://www.example.com"));
    }
}
