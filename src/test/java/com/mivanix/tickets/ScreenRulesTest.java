package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Register;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.preferences.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules of the start-up, browse and login screens that a slip had broken. */
public class ScreenRulesTest extends AppTest {

    /** Starts the app in Persian and waits for the main screen, so the server's categories and words are synced. */
    private static void start() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 1);
        prefs.putString("pref_direction", "rtl");
        Robolectric.buildActivity(Act_Splash.class).setup();
        next(Act_Main.class);
    }

    /** Opens a screen with the plain Intent the app opens it with. */
    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void tapText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) {
                tap(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void backUpTheCategoryTreeTitlesTheLevelWithItsParent() {
        start();
        for (Class<? extends Activity> type : new Class[]{Act_Filter_Cat.class, Act_Select_Cat.class}) {
            Activity cats = open(type);
            RecyclerView list = cats.findViewById(R.id.select_cat_lstview);
            TextView title = cats.findViewById(R.id.bar_txt_title);
            tapText(list, "املاک");
            tapText(list, "زمین");
            assertEquals("زمین", title.getText().toString());
            cats.onBackPressed();
            waitFor(() -> texts(list).toString().contains("آپارتمان"));
            assertEquals("املاک", title.getText().toString());
        }
    }

    @Test
    public void theRegisterFormTellsOfAMissingUserNameInTheChosenLanguage() {
        start();
        Activity register = open(Act_Register.class);
        register.findViewById(R.id.act_register_btn_register).performClick();
        assertEquals("نام کاربری را وارد کنید", ShadowToast.getTextOfLatestToast());
    }
}
