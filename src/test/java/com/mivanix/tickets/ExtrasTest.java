package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.preferences.PrefManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExtrasTest extends AppTest {

    /** Starts the app in English, on the profile tab. */
    private static Act_Main profile() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 2);
        prefs.putString("pref_direction", "ltr");
        Robolectric.buildActivity(Act_Splash.class).setup();
        Act_Main main = next(Act_Main.class);
        ((MeowBottomNavigation) main.findViewById(R.id.bottomNavigation)).getCells().get(4).performClick();
        return main;
    }

    /** Taps the profile list row with this title. */
    private static void item(Act_Main main, String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.findViewById(R.id.frg_pfile_lstview);
        waitFor(() -> texts(list).contains(title));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) {
                tap(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
    }

    @Test
    public void theRulesAndAboutItemsShowTheServersContent() {
        Act_Main main = profile();
        item(main, "Rules");
        Act_ShowContent rules = next(Act_ShowContent.class);
        assertEquals("Rules", ((TextView) rules.findViewById(R.id.bar_txt_title)).getText().toString());
        WebView page = rules.findViewById(R.id.act_show_content_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("قوانین ارسال آگهی: آگهی باید واقعی باشد."));
        item(main, "About");
        Act_ShowContent about = next(Act_ShowContent.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.bar_txt_title)).getText().toString());
        page = about.findViewById(R.id.act_show_content_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("درباره ما: نمونه سرور آگهی."));
    }
}
