package com.mivanix.tickets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.tickets.preferences.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (not one of the tests): starts the stand-in server, launches the launcher
 * Activity named in the manifest, brings up each Activity the app starts until the screen
 * settles, then prints that Activity and the texts on its screen and saves a picture of it in
 * target/app-start.png. Run: mvn -q verify -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the language chosen once, as Act_Lang stores it
        new PrefManager(app).putInt("pref_language", 2);
        new PrefManager(app).putString("pref_direction", "ltr");
        // The launcher Activity as the manifest names it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Follows the chain of Activities the app starts; it ends once one starts no other before
        // it settles.
        while (intent != null) {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            View screen = shown.getWindow().getDecorView();
            List<String> seen = texts(screen);
            // Each change of the screen's texts pushes this deadline 3 s further out.
            long quiet = System.currentTimeMillis() + 3000;
            // runs until the screen has not changed for 3 s, or the app starts another Activity
            while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < quiet) {
                // Only runs the main looper once, through waitFor's last idle.
                waitFor(() -> true);
                Thread.sleep(100);
                if (!texts(screen).equals(seen)) {
                    seen = texts(screen);
                    quiet = System.currentTimeMillis() + 3000;
                }
            }
        }
        View screen = shown.getWindow().getDecorView();
        System.out.println("Shown: " + shown.getClass().getName());
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/app-start.png");
    }

    /** Prints the texts of the views that are on the screen (not the pages beside it). */
    static void print(View view) {
        // getGlobalVisibleRect is false for views off the screen, such as the pages beside the one
        // shown.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Texts with no letter or digit, only spaces or symbols, are left out.
        if (view instanceof TextView && ((TextView) view).getText().codePoints().anyMatch(Character::isLetterOrDigit))
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
