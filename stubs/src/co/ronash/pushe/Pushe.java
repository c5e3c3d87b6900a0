package co.ronash.pushe;

// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which cannot be had: no push
// service is reachable, so initialize registers nothing and shows no dialog.

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
