package com.mivanix.tickets.features;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.R;

import java.util.Arrays;

/**
 * The app's feature switches: a switch is on when res/values/features.xml lists it.
 */
public class FeatureChecker {
    public static boolean isEnabled(String name) {
        // The resource array is read again on each call. Aplication.context must be set first;
        // names must match exactly.
        return Arrays.asList(Aplication.context.getResources().getStringArray(R.array.features)).contains(name);
    }
}
