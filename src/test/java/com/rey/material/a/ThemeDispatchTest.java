/*
 * Checks the one-letter theme classes only through their results. After a.b(context, 3, 0, null),
 * the first a.a().b(2) must return true and the same call again false, a listener added twice must
 * get one event, and theme.pref must then hold 2 under "theme". Once the listener is removed it
 * must hear nothing more. A stored 5, after a.b with 3 and 1, must read back as 1.
 */
package com.rey.material.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// The library needs no app: a plain Application hosts it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeDispatchTest {

    @Test
    public void registeredListenersHearEachThemeChangeOnceAndTheThemeIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        a.b(context, 3, 0, null);
        List<a.b> events = new ArrayList<>();
        a.c_2 listener = events::add;
        a.a().a(listener);
        // The same listener is added a second time; the events.size() of 1 below shows it is not
        // heard twice.
        a.a().a(listener);

        assertTrue(a.a().b(2));
        assertFalse(a.a().b(2));
        assertEquals(1, events.size());
        assertEquals(2, context.getSharedPreferences("theme.pref", 0).getInt("theme", -1));

        a.a().b(listener);
        assertTrue(a.a().b(1));
        assertEquals(1, events.size());
    }

    @Test
    public void aSavedThemeAtOrPastTheLimitFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("theme.pref", 0).edit().putInt("theme", 5).commit();
        a.b(context, 3, 1, null);
        assertEquals(1, context.getSharedPreferences("theme.pref", 0).getInt("theme", -1));
    }
}
