/*
 * Drives the app's paid-posting, ad-extension, ladder-bump and store-purchase flows end to end
 * under Robolectric, against a freshly started AdServer on a local port. freshServer restarts that
 * server before each test so orders and settings changed by one test never reach the next. start
 * logs in through the real login screen, and the static helpers walk views, dialogs and screens
 * the way a person would. No payment completes inside the app: payOnline captures the gateway page
 * that the app hands to the browser, read fetches that page over HTTP, AdServer.markOrderPaid pays
 * the order, and comeBack pauses and resumes a screen so its onResume work runs again.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import adserver.AdServer;

import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MainAds;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_OrderAds;
import com.mivanix.tickets.Act.Act_PayMarket;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Send_Tikets;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.adapters.PayOptionAdapter;
import com.mivanix.tickets.exception.BillingHelper;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

/** Paying for and promoting one's own ads, logged in. */
public class PayTest extends AppTest {

    /** Each test starts from the seed data: a fresh server, which the app's start then points at. */
    @Before
    public void freshServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL differs on every test. The property
        // must be set before onCreate reruns, or the app would keep the old address of the socket
        // just closed.
        server.stop();
        server = AdServer.start(0);
        System.setProperty("server.url", server.url());
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Starts the app as a returning Persian user and logs in through the app's login screen. */
    static Act_Main start(String user, String pass) {
        // Preferences are written before the splash screen starts, so every screen built
        // afterwards uses language 1 and right-to-left, which give the Persian labels the
        // assertions compare against.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.putInt("pref_language", 1);
        prefs.putString("pref_direction", "rtl");
        Robolectric.buildActivity(Act_Splash.class).setup();
        Act_Main main = next(Act_Main.class);
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        ((TextView) login.findViewById(R.id.act_login_edt_mail)).setText(user);
        ((TextView) login.findViewById(R.id.act_login_edt_pas)).setText(pass);
        login.findViewById(R.id.act_login_btn_login).performClick();
        // Login completes asynchronously; a non-empty pref_info_login shows that the session is
        // stored, so callers can open account screens right after this returns.
        waitFor(() -> !prefs.getString("pref_info_login", "").isEmpty());
        return main;
    }

    /**
     * Depth-first pre-order search: the view itself is tested before its children, so the first
     * match in layout order wins. Only ViewGroups are descended into, and the result is null when
     * nothing in the subtree matches.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Waits until a row whose text starts with s is bound, then maps the matched TextView to its
     * item view and adapter position so that tap acts on the whole row. Because matching is by
     * prefix, the first row starting with s is chosen.
     */
    static void tapText(RecyclerView list, String s) {
        Predicate<View> p = v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(s);
        waitFor(() -> find(list, p) != null);
        tap(list, list.getChildAdapterPosition(list.findContainingItemView(find(list, p))));
    }

    /** The latest dialog, once it holds this view. */
    static Dialog dialog(int id) {
        // Both conditions are needed: a dialog from an earlier step may still be the latest, so
        // waiting for the id ensures the wanted dialog has replaced it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The person leaves the screen (e.g. for the browser) and comes back to it. */
    static void comeBack(Activity a) {
        // Pause followed by resume replays the lifecycle without recreating the activity, so any
        // refresh the screen does in onResume runs again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Opens the post form in the category reached through these names, and fills it. */
    static Act_Send_Tikets post(Act_Main main, String title, String[] cats, String... choices) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(2).performClick();
        Act_Select_Cat picker = next(Act_Select_Cat.class);
        // Each name is tapped in order, one level of the category tree per tap, e.g. {"املاک",
        // "آپارتمان"} picks the parent and then the child.
        for (String c : cats) tapText(picker.findViewById(R.id.select_cat_lstview), c);
        Act_Send_Tikets send = next(Act_Send_Tikets.class);
        // The form's custom fields are added after the screen opens, each tagged with its
        // CustomField; waiting for any tagged view ensures the fields exist before they are
        // clicked.
        waitFor(() -> find(root(send), v -> v.getTag() instanceof CustomField) != null);
        ((TextView) send.findViewById(R.id.act_send_tickets_edt_title)).setText(title);
        ((TextView) send.findViewById(R.id.act_send_tickets_edt_des)).setText("Good as new");
        // choices is read as name/value pairs: with "cp_state", "تهران", the view tagged with the
        // cp_state field is clicked, and the dropdown row starting with the value is tapped. An
        // odd count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < choices.length; i += 2) {
            String field = choices[i];
            find(root(send), v -> v.getTag() instanceof CustomField && ((CustomField) v.getTag()).getName().equals(field)).performClick();
            tapText(dialog(R.id.frg_dropdown_recy).findViewById(R.id.frg_dropdown_recy), choices[i + 1]);
        }
        // The act_send_tickets_icrule view is clicked last, and the form is returned unsent, so
        // each test decides what to check before pressing send.
        send.findViewById(R.id.act_send_tickets_icrule).performClick();
        return send;
    }

    /** Opens My ads from the profile tab. */
    static Act_MyTicket myAds(Act_Main main) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(4).performClick();
        // The profile row is matched by its localized string, so it follows the language set in
        // start.
        tapText(main.findViewById(R.id.frg_pfile_lstview), main.getString(R.string.frg_pfile_myticket));
        return next(Act_MyTicket.class);
    }

    /** The row of My ads that shows this ad, once loaded. */
    static View row(Act_MyTicket mine, String title) {
        RecyclerView list = mine.findViewById(R.id.myticket_lstview);
        Predicate<View> ad = v -> v.getTag() instanceof Post && ((Post) v.getTag()).getTitle().equals(title);
        // Waiting for a non-empty adapter keeps the scroll loop below from starting before the
        // list is loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Only laid-out rows can be found, so the loop scrolls one position further and drains the
        // main looper each pass until a row tagged with a Post of this title is bound.
        for (int i = 0; find(list, ad) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return find(list, ad);
    }

    static Act_MainAds openMyAd(Act_Main main, String title) {
        row(myAds(main), title).performClick();
        return next(Act_MainAds.class);
    }

    /** Picks the web gateway and pays: the app opens Act_Webview, which hands the page to the browser. */
    static Uri payOnline(Dialog pay) {
        // The order checked here is what makes child 1 below the second option; the gateway=webpay
        // check afterwards confirms that it is the web gateway.
        assertEquals(Arrays.asList("واریز به حساب", "پرداخت اینترنتی"), texts(pay.findViewById(R.id.dlg_pay_lst)));
        ((ViewGroup) pay.findViewById(R.id.dlg_pay_lst)).getChildAt(1).performClick();
        pay.findViewById(R.id.dlg_pay_btn).performClick();
        next(Act_Webview.class);
        // The activity started after Act_Webview carries the page Uri; its gateway and order_id
        // query parameters are what the tests use to identify and pay the order.
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("webpay", page.getQueryParameter("gateway"));
        return page;
    }

    /** The page as the browser shows it. */
    static String read(Uri page) throws Exception {
        // A plain HTTP GET made outside the app, so each read shows the order's current state,
        // e.g. unpaid before markOrderPaid and (paid) after.
        return new String(new URL(page.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void postingInAPaidCategoryAsksForPaymentWhichOnlyTheGatewayMakes() throws Exception {
        Act_Main main = start("demo", "demo123");
        Act_Send_Tikets send = post(main, "Flat for rent", new String[]{"املاک", "آپارتمان"}, "cp_state", "تهران", "cp_deal", "اجاره");
        // The category label shows the price 20,000; the gateway page must show the same amount
        // without separators.
        assertTrue(texts(root(send)).contains("آپارتمان (20,000 تومان)"));
        send.findViewById(R.id.act_send_tickets_btnsend).performClick();
        Uri page = payOnline(dialog(R.id.dlg_pay_lst));
        assertTrue(read(page).contains("مبلغ: 20000 تومان"));
        // Submitting closes the form even though payment is still pending; the ad is listed as
        // awaiting payment until its order is paid.
        assertTrue(send.isFinishing());
        Act_MyTicket mine = myAds(main);
        waitFor(() -> texts(row(mine, "Flat for rent")).contains("Awaiting payment"));
        assertTrue(read(page).contains("unpaid"));
        // markOrderPaid returns false when there is no such unpaid order, so true proves this
        // order was still open.
        assertTrue(AdServer.markOrderPaid(Integer.parseInt(page.getQueryParameter("order_id"))));
        assertTrue(read(page).contains("(paid)"));
        // The row changes to Published only after the screen is resumed.
        comeBack(mine);
        waitFor(() -> texts(row(mine, "Flat for rent")).contains("Published"));
    }

    @Test
    public void republishingAnExpiredAdAsVipOrdersTheTotalOfThePriceSettings() throws Exception {
        openMyAd(start("demo", "demo123"), "iPhone 11 کارکرده").findViewById(R.id.ln_update).performClick();
        // The screen is built through a controller so that it can be recreated at the end of the
        // test.
        ActivityController<Act_OrderAds> screen = AccountTest.open(Act_OrderAds.class, null);
        Act_OrderAds promote = screen.get();
        waitFor(() -> promote.findViewById(R.id.rl_loder).getVisibility() == View.GONE);
        assertTrue(texts(root(promote)).contains("5,000 تومان"));
        promote.findViewById(R.id.txt_ext_btnbuy).performClick();
        Dialog extend = dialog(R.id.lay_dlg_expireads_btn);
        // The extension costs 5,000 and the mobile option 0; with ch_spical ticked the order
        // totals 5,000 plus 0, the 5000 the page shows.
        assertEquals(Arrays.asList("Extend the ad", "5,000 تومان", "موبایل", "0 تومان", "Confirm"), texts(extend.getWindow().getDecorView()));
        extend.findViewById(R.id.ch_spical).performClick();
        extend.findViewById(R.id.lay_dlg_expireads_btn).performClick();
        String page = read(payOnline(dialog(R.id.dlg_pay_lst)));
        assertFalse(extend.isShowing());
        assertTrue(page.contains("iPhone 11 کارکرده") && page.contains("مبلغ: 5000 تومان") && page.contains("unpaid"));
        // recreated by the system, the screen closes the dialog, which lost its ad
        promote.findViewById(R.id.txt_ext_btnbuy).performClick();
        // A second extend dialog is opened and the looper drained so the dialog is attached; after
        // recreate the fragment manager is empty, meaning the restored screen dismissed it.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The store switches ship off, so no store entry is listed: the test picks it as the switch would. */
    @Test
    public void aStorePurchaseIsReportedOnlyWhenTheStoreSoldIt() throws Exception {
        Act_MainAds ad = openMyAd(start("demo", "demo123"), "آپارتمان اجاره ای");
        ad.findViewById(R.id.ln_pay).performClick();
        Dialog pay = dialog(R.id.dlg_pay_lst);
        ((PayOptionAdapter) ((RecyclerView) pay.findViewById(R.id.dlg_pay_lst)).getAdapter()).selectedValue = "pay_bazar";
        pay.findViewById(R.id.dlg_pay_btn).performClick();
        Act_PayMarket market = next(Act_PayMarket.class);
        assertEquals("pay_20000", market.getIntent().getStringExtra("ext_sku"));
        ShadowToast.reset();
        market.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no purchase recorded by BillingHelper, buying shows no toast after the looper
        // drains.
        assertNull(ShadowToast.getTextOfLatestToast());
        BillingHelper.payForTest("pay_20000", "tx-1");
        market.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A store purchase is refused with this toast while the server still holds the order as
        // unpaid.
        assertEquals("پرداخت تایید نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(AdServer.markOrderPaid(1));
        // After order 1 is marked paid, a new purchase token lets the screen finish with
        // RESULT_OK.
        BillingHelper.payForTest("pay_20000", "tx-2");
        market.findViewById(R.id.btn_buy).performClick();
        waitFor(market::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());
    }

    @Test
    public void withoutBumpsTheLadderSellsThePackagesOfTheSettings() throws Exception {
        openMyAd(start("sara", "sara123"), "Samsung Galaxy A52").findViewById(R.id.ln_update).performClick();
        Act_OrderAds promote = next(Act_OrderAds.class);
        waitFor(() -> promote.findViewById(R.id.rl_loder).getVisibility() == View.GONE);
        promote.findViewById(R.id.txt_ladder_btnbuy).performClick();
        Dialog ladder = dialog(R.id.lay_dlg_ladder_recy);
        // The packages come from the settings; position 1 picks the ten-bump pack, whose 8000 then
        // appears on the gateway page.
        assertEquals(Arrays.asList("۳ نردبان (3000 تومان)", "۱۰ نردبان (8000 تومان)"), texts(ladder.findViewById(R.id.lay_dlg_ladder_recy)));
        tap(ladder.findViewById(R.id.lay_dlg_ladder_recy), 1);
        ladder.findViewById(R.id.lay_dlg_ladder_txt_select).performClick();
        Uri page = payOnline(dialog(R.id.dlg_pay_lst));
        assertTrue(read(page).contains("مبلغ: 8000 تومان"));
        assertTrue(AdServer.markOrderPaid(Integer.parseInt(page.getQueryParameter("order_id"))));
        comeBack(promote);
        waitFor(() -> texts(root(promote)).contains("Bumps left: 10"));
        // After payment and resume, the bump button uses one of the ten bumps and reports success
        // in a toast.
        promote.findViewById(R.id.txt_ladder_btndon).performClick();
        waitFor(() -> "آگهی نردبان شد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSinglePriceSchemeChargesThePackAndACancelledPaymentWaits() throws Exception {
        // The setting is changed before start, so the settings the app fetches already use the
        // single price scheme.
        AdServer.settings().getJSONObject("cp_options").put("price_scheme", "single");
        Act_Main main = start("demo", "demo123");
        Act_Send_Tikets send = post(main, "Galaxy S9", new String[]{"موبایل"}, "cp_state", "تهران", "cp_brand", "Samsung");
        assertTrue(texts(root(send)).contains("موبایل"));
        ((Spinner) send.findViewById(R.id.act_send_tickets_spn_siprice)).setSelection(1);
        send.findViewById(R.id.act_send_tickets_btnsend).performClick();
        // Cancelling the pay dialog still closes the form with the cancellation toast, and the ad
        // can be paid later from its detail screen.
        dialog(R.id.dlg_pay_lst).cancel();
        waitFor(() -> send.getString(R.string.alert_tickets_str_cancle_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isFinishing());
        Act_MyTicket mine = myAds(main);
        waitFor(() -> texts(row(mine, "Galaxy S9")).contains("Awaiting payment"));
        row(mine, "Galaxy S9").performClick();
        next(Act_MainAds.class).findViewById(R.id.ln_pay).performClick();
        assertTrue(read(payOnline(dialog(R.id.dlg_pay_lst))).contains("مبلغ: 25000 تومان"));
    }
}
