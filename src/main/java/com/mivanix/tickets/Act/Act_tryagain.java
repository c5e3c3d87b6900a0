/*
 * Builds the retry screen and translates its texts into the stored language. Its button starts the
 * splash screen anew and finishes this one.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

/**
 * Shown by Act_Splash when the server cannot be reached; the button goes through the splash again.
 */
public class Act_tryagain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tryagain);
        // Translation runs after setContentView so it reaches every view inflated from the layout;
        // the language is the stored "pref_language" value, -1 when none is stored.
        new Translator(this, new PrefManager(this).getInt("pref_language", -1)).translateView(findViewById(android.R.id.content));
        findViewById(R.id.act_tryagain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Act_tryagain.this, Act_Splash.class));
                // finish() takes this screen off the back stack, so Back from the new splash does
                // not land here again.
                finish();
            }
        });
    }
}
