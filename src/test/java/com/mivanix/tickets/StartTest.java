/*
 * Runs the app from a fresh start with nothing stored. The splash screen must lead to Act_Lang,
 * whose list offers English; tapping row 1 must lead to Act_Main, which must come to show the
 * Peugeot ad.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertTrue;

import com.mivanix.tickets.Act.Act_Lang;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void aFreshStartSyncsThenAsksForTheLanguageThenShowsTheMainScreen() {
        Robolectric.buildActivity(Act_Splash.class).setup();
        Act_Lang lang = next(Act_Lang.class);
        assertTrue(texts(lang.getWindow().getDecorView()).contains("English"));
        tap(lang.findViewById(R.id.select_cat_lstview), 1);
        Act_Main main = next(Act_Main.class);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Peugeot 206 تمیز"));
    }
}
