/*
 * Turns an action type string plus a title and a body into a screen or system intent, always
 * started from the context given to the constructor. The title becomes the opened screen's title
 * extra. The body carries whatever the action needs: a category or item id, a URL or a phone
 * number. The "filter" action takes two steps: openFilter registers catReceiver and opens the
 * category picker, and the receiver opens the filter screen once a category broadcast arrives.
 */
package com.mivanix.tickets.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mivanix.tickets.Act.Act_Ads;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Act.Act_search;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.ActViewPost;

import java.io.File;

public  class ActionHandler {
    Context context;

    public ActionHandler(Context context) {
        this.context = context;
    }

    /**
     * "ad-by-cat" and "all-ad-cat" share one branch, as do "post-by-cat" and "all-blog-cat".
     * "no-action", "post-by-tag" and any unknown type open nothing. A null actionType makes the
     * switch throw NullPointerException.
     */
    public void handleAction(String actionType, String actionTitle, String actionBody) {
        switch (actionType) {
            case "most-visit-ads":
                openMostVisitAds(actionTitle);
                break;
            case "vip-ads":
                openVipAds(actionTitle);
                break;
            case "new-ads":
                openNewestAds(actionTitle);
                break;
            case "ad-by-cat":
            case "all-ad-cat":
                openAdsByCategory(actionTitle, actionBody);
                break;
            case "ad-by-id":
                openTicketsActivity(actionBody);
                break;
            case "new-posts":
                openNewestPosts(actionTitle);
                break;
            case "most-visit-post":
                openMostVisitPosts(actionTitle);
                break;
            case "post-by-tag":
                openPostsByTag();
                break;
            case "post-by-cat":
            case "all-blog-cat":
                openPostsByCategory(actionTitle, actionBody);
                break;
            case "post-by-id":
                openPost(actionBody);
                break;
            case "link":
                openLink(actionBody);
                break;
            case "filter":
                openFilter();
                break;
            case "call":
                dialPhone(actionBody);
                break;
            case "sms":
                sendSms(actionBody);
                break;
            case "self-share":
                shareApp(actionTitle);
                break;
            case "serach":
                openSearch();
                break;
            case "no-action":
            default:
                break;
        }
    }

    /**
     * Values placed in the sort extra; the same two strings serve both the ads screen and the
     * posts screen.
     */
    public static String SORT_VISIT = "VISIT";
    public static String SORT_NEWEST = "NEWEST";

    /**
     * Answers the "action_filter_actmain" broadcast that openFilter listens for.
     */
    BroadcastReceiver catReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // The broadcast must carry extras; a missing "cat_id" reads as 0. The id is sent on as
            // text, so 12 becomes "12". Unregistering first means each registration leads to at
            // most one filter screen.
            int i = intent.getExtras().getInt("cat_id");
            context.unregisterReceiver(this);
            // the screen that registered the receiver starts the filter (receiverContext need not be an Activity)
            context.startActivity(new Intent(context, Act_Select_Filter.class)
                    .putExtra("ext_catid", String.valueOf(i))
                    .putExtra("ext_actmain", true));
        }
    };

    private void openLink(String link) {
        context.startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, link));
    }

    private void openNewestAds(String title) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_SORT, SORT_NEWEST);
        intent.putExtra(Act_Ads.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * The body is passed on unchanged as the category id string, with no sort extra, so ordering
     * is left to the ads screen.
     */
    private void openAdsByCategory(String title, String more) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_CAT_ID, more);
        intent.putExtra(Act_Ads.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    private void openNewestPosts(String title) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_SORT, SORT_NEWEST);
        intent.putExtra(ActFilter.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    private void openMostVisitPosts(String title) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_SORT, SORT_VISIT);
        intent.putExtra(ActFilter.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    private void openMostVisitAds(String title) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_SORT, SORT_VISIT);
        intent.putExtra(Act_Ads.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    private void openVipAds(String title) {
        Intent intent = new Intent(context, Act_Ads.class);
        // VIP lists are flagged by the string "1", and no sort extra is sent.
        intent.putExtra(Act_Ads.EXTRA_VIP, "1");
        intent.putExtra(Act_Ads.EXTRA_TITLE, title);
        context.startActivity(intent);
    }


    private void openSearch() {
        context.startActivity(new Intent(context, Act_search.class));
    }


    private void openPostsByTag() {
        // no action for this type
    }

    private void openPostsByCategory(String title, String more) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_CAT_ID, more);
        intent.putExtra(ActFilter.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    private void openPost(String more) {
        Intent intent = new Intent(context, ActViewPost.class);
        // The body must be a decimal post id, so "42" becomes 42. A null or non-numeric body
        // throws NumberFormatException before any screen opens. The parent list is always
        // "notification".
        intent.putExtra(ActViewPost.EXTRA_ID, Integer.parseInt(more));
        intent.putExtra(ActViewPost.EXTRA_PARENT_LIST, "notification");
        context.startActivity(intent);
    }

    private void openTicketsActivity(String more) {
        Intent intent = new Intent(context, Act_ShowTickets.class);
        intent.putExtra("ext_id_tickets", more);
        context.startActivity(intent);
    }

    /**
     * Sends the installed APK file itself, found at the app's sourceDir, with a wildcard MIME
     * type. setPackage limits the chooser to activities of the Bluetooth package, so without that
     * package the chooser has no targets.
     */
    public void shareApp(String title) {
        String sApkPath = this.context.getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.android.bluetooth");
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // APK; otherwise getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on a file:// stream may not leave the app, so the APK goes out as content://
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(sApkPath)));
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sApkPath)));
        }

        context.startActivity(Intent.createChooser(intent,title));
    }


    private void openFilter() {
        // The receiver is registered before the picker starts, so the picker's broadcast cannot
        // arrive unheard. The requestCode travels only as an extra because startActivity returns
        // no result; the chosen category comes back through catReceiver.
        context.registerReceiver(catReceiver, new IntentFilter(
                "action_filter_actmain"));
        context.startActivity(new Intent(context, Act_Select_Cat.class).putExtra(
                "requestCode", 17));
    }

    private void dialPhone(String phone) {
        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; no call is placed
        // here.
        Intent call = new Intent(Intent.ACTION_VIEW);
        call.setData(Uri.parse("tel:" + phone));
        context.startActivity(call);
    }

    private void sendSms(String phone) {
        // With ACTION_SENDTO and an smsto: URI only messaging apps match. The empty sms_body
        // starts a blank message to the number.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        context.startActivity(i);
    }
}
