package com.rey.material.a;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme dispatcher in short (an example, not one of the tests): starts it with three themes and
 * theme 0 as the default, registers a listener, changes the theme and prints what the listener heard
 * and the theme saved. Run: mvn -q verify -Dtest=ThemeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        a.b(context, 3, 0, null);
        List<a.b> heard = new ArrayList<>();
        a.c_2 listener = heard::add;
        a.a().a(listener);
        // Java evaluates the concatenation left to right, so the first change to 2 is made before
        // the repeat is tried.
        System.out.println("Theme changed to 2: " + a.a().b(2) + ", to 2 again: " + a.a().b(2));
        System.out.println("The listener heard " + heard.size() + " change");
        // A -1 here would mean that no theme was saved under "theme" in "theme.pref".
        System.out.println("Saved theme: " + context.getSharedPreferences("theme.pref", 0).getInt("theme", -1));
    }
}
