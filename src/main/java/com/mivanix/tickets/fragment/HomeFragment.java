package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.Act.Act_FavTicket;
import com.mivanix.tickets.Act.Act_Lang;
import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.Custom.ConfirmDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.LoginDialog;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Module_Register.Act.Act_ChengePass;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomEdit;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.InfoAdapter;
import com.mivanix.tickets.blog.ActBlog;
import com.mivanix.tickets.features.FeatureChecker;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.SortableItem;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {
    Context context;
    RecyclerView recyclerView;
    Typeface typeface;
    TextView infoText;
    TextView loginButton;
    RoundRectView loginRect;

    LinearLayoutManager layoutManager;
    InfoAdapter infoAdapter;
    /**
     * Shared with infoAdapter. loadProfile adds and removes entries in this same list and then
     * calls notifyDataSetChanged, so it must never be reassigned.
     */
    private List<SortableItem> items = new ArrayList<>();

    AppSettings settings;
    PrefManager prefManager;
    CustomerInfo customerInfo = null;
    Act_Main.TabCallback tabCallback;
    Translator translator;

    /**
     * Kept as fields so that loadProfile can remove these exact objects and re-add them later, and
     * can retitle stateItem.
     */
    SortableItem editItem,changePassItem,stateItem,languageItem;

    View rootView;


    /**
     * tabCallback is called from onActivityResult after a state is chosen. The no-argument
     * constructor leaves it null.
     */
    public HomeFragment(Act_Main.TabCallback tabCallback) {
        this.tabCallback = tabCallback;
    }

    public HomeFragment() {
    }

    @SuppressLint("WrongConstant")
    private void setupList() {
        typeface = PrefManager.getTypeface(context);

        /* setup list view*/
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_pfile_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16,8, 8));
        // Item count changes as loadProfile adds and removes entries, so the list is not declared
        // fixed-size. Nested scrolling is turned off for the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        /* setup login component*/
        infoText = (TextView) rootView.findViewById(R.id.frg_pfile_txtinfo);
        infoText.setTypeface(typeface);
        infoText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_PFILE_TXT_KEY,AppSettings.DEFAULT_BLACK_2)));

        loginButton = (TextView) rootView.findViewById(R.id.frg_pfile_btnlogin);
        loginButton.setTypeface(typeface);
        loginButton.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_PFILE_TXT_KEY,AppSettings.DEFAULT_BLACK_2)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Inter-word justification only exists from API 26 on.
            loginButton.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        loginRect = (RoundRectView) rootView.findViewById(R.id.frg_pfile_rectview_login);
        loginRect.setBorderColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_PFILE_TXT_KEY,AppSettings.DEFAULT_BLACK_2)));

        // The third argument is the priority. It is the key that onItemClick switches on (1 to 9),
        // so a new entry needs an unused number and a matching case.
        editItem=new SortableItem(getResources().getString(R.string.frg_pfile_edit),
                getResources().getString(R.string.font_awesome_edit),2);
        changePassItem=new SortableItem(getResources().getString(R.string.frg_pfile_changepass),
                getResources().getString(R.string.font_awesome_changepass),3);
        languageItem=new SortableItem(getResources().getString(R.string.frg_pfile_lan),
                getResources().getString(R.string.font_awesome_lan),7);
        stateItem=new SortableItem(getResources().getString(R.string.frg_pfile_select_state),
                getResources().getString(R.string.font_awesome_tickets),4);

        // items is a field, so clearing it keeps entries from being duplicated when onCreateView
        // runs again for the same fragment instance.
        items.clear();
        items.add(editItem);
        items.add(stateItem);
        items.add(changePassItem);
        items.add(new SortableItem(getResources().getString(R.string.frg_pfile_myticket),
                getResources().getString(R.string.font_awesome_myticket),1));
        items.add(new SortableItem(getResources().getString(R.string.frg_pfile_fav),
                getResources().getString(R.string.font_awesome_fav),5));
        items.add(new SortableItem(getResources().getString(R.string.frg_pfile_blog),
                getResources().getString(R.string.font_awesome_blog),6));
        items.add(new SortableItem(getResources().getString(R.string.frg_pfile_rule),
                getResources().getString(R.string.font_awesome_book),8));
        items.add(new SortableItem(getResources().getString(R.string.frg_pfile_info),
                getResources().getString(R.string.font_awesome_info),9));
        //lan
        if (FeatureChecker.isEnabled("F-multi-lang") &&
               !prefManager.getBoolean("pref_singel_language",false) ) {
            items.add(languageItem);
        }

        // Sorting uses SortableItem's natural ordering, so the order of the add calls above does
        // not decide the display order.
        Collections.sort(items);
        infoAdapter = new InfoAdapter(context, R.layout.cell_adp_itempfile, items);
        recyclerView.setAdapter(infoAdapter);
    }

    private void setupListeners() {
        loginRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged out, a one-time SMS setting of 1 shows an in-place LoginDialog; any
                // other value opens the full Act_Login screen. When logged in, the box offers
                // logout instead.
                if (prefManager.getString("pref_info_login", "").equals("")) {
                    if (new SmsSettings(prefManager.getString("pref_register_frm", "")).getOneTime() == 1) {
                        new LoginDialog(getActivity(), new LoginDialog.LoginListener() {
                            @Override
                            public void showError(String msg, LoadingDialog dialog) {
                                dialog.dismiss();
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoginSuccess(String msg, LoadingDialog dialog) {
                                // On success only the loading dialog is dismissed and the screen
                                // is refreshed from the newly stored login.
                                dialog.dismiss();
                                try {
                                    loadProfile();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).show();
                    } else {
                        startActivity(new Intent(context, Act_Login.class));
                    }
                } else {
                    showLogoutDialog();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The action is chosen by priority and not by position, because loadProfile adds
                // and removes entries and so shifts what each position holds.
                switch (items.get(position).getPriority()) {
                    case 1:
                        // My tickets needs a session; when logged out it asks for confirmation
                        // through showLoginDialog instead of opening the screen.
                        if (prefManager.getString("pref_info_login", "").equals("")) {
                            showLoginDialog();
                        } else {
                            startActivity(new Intent(context, Act_MyTicket.class));
                        }

                        break;
                    case 2:
                        Intent intent = new Intent(context, Act_CoustomEdit.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, Act_ChengePass.class);
                        startActivity(intent);
                        break;
                    case 4:
                        // Request code 6 must match the check in onActivityResult, which stores
                        // the chosen state.
                        startActivityForResult(new Intent(context, Act_Select_State.class), 6);
                        break;
                    case 5:
                        startActivity(new Intent(context, Act_FavTicket.class));
                        break;
                    case 6:
                        intent = new Intent(context, ActBlog.class);
                        startActivity(intent);
                        break;

                    case 7:
                        intent = new Intent(context, Act_Lang.class);
                        startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(context, Act_ShowContent.class);
                        // Terms and About (case 9) both open Act_ShowContent. They differ only in
                        // the settings key that supplies the content prefix and in the title
                        // string.
                        intent.putExtra(Act_ShowContent.EXTRA_PREFIX,
                                settings.getSettingNonEmpty(AppSettings.TOOLS_CONTENT_KEY,""));
                        intent.putExtra(Act_ShowContent.EXTRA_TITLE,
                                getActivity()
                                        .getResources()
                                        .getString(R.string.frg_pfile_rule));
                        startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(context, Act_ShowContent.class);
                        intent.putExtra(Act_ShowContent.EXTRA_PREFIX,
                                settings.getSettingNonEmpty(AppSettings.ABOUT_CONTENT_KEY,""));
                        intent.putExtra(Act_ShowContent.EXTRA_TITLE,
                                getActivity()
                                        .getResources()
                                        .getString(R.string.frg_pfile_info));
                        startActivity(intent);
                        break;

                }
            }
        }));
    }

    /**
     * Asks before starting a login. onConfirm checks the session again and then follows the same
     * one-time SMS branching as the login box.
     */
    void showLoginDialog() {
        new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (prefManager.getString("pref_info_login", "").equals("")) {
                    if (new SmsSettings(prefManager.getString("pref_register_frm", "")).getOneTime() == 1) {
                        new LoginDialog(getActivity(), new LoginDialog.LoginListener() {
                            @Override
                            public void showError(String msg, LoadingDialog dialog) {
                                dialog.dismiss();
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoginSuccess(String msg, LoadingDialog dialog) {
                                dialog.dismiss();
                                try {
                                    loadProfile();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    } else {
                        startActivity(new Intent(context, Act_Login.class));
                    }
                }

            }

            @Override
            public void onCancel() {
            }
        }, "",
                translator.translate(getResources().getString(R.string.frg_pfile_alert_deslogin)),
                translator.translate(getResources().getString(R.string.frg_pfile_alert_btnlogin)),
                translator.translate(getResources().getString(R.string.frg_pfile_alert_btncancle)))
                .show();
    }

    /**
     * Logging out is just clearing "pref_info_login". loadProfile then redraws the box and the
     * entries in the logged-out state.
     */
    private void showLogoutDialog() {
        new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                prefManager.putString("pref_info_login", "");

                try {
                    loadProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        }, "",
                translator.translate(getActivity().getResources().getString(R.string.frg_pfile_logout)),
                translator.translate(getResources().getString(R.string.frg_pfile_taeid)),
                translator.translate(getResources().getString(R.string.frg_pfile_alert_btncancle)))
                .show();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.frg_main_pfile1, container, false);

        context = getActivity();
        prefManager=new PrefManager(context);
        // The fallback JSON is used only when "pref_setting" was never stored, so the colour and
        // content lookups still find an app_setting object.
        settings = new AppSettings(prefManager.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":\"\"\n" +
                "}}"));

        translator=new Translator(context,prefManager.getInt("pref_language",1));
        translator.translateView(rootView);

        setupList();
        setupListeners();

        return rootView;
    }

    /**
     * Refreshing here picks up logins, logouts and state choices made in other screens when the
     * user returns.
     */
    @Override
    public void onResume() {
        try {
            loadProfile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * infoText, loginButton, stateItem and infoAdapter must already be set by setupList, so this
     * may only run after onCreateView.
     */
    void loadProfile() throws JSONException {

        // When logged out the stored string is empty, so parsing throws and is caught here.
        // customerInfo then keeps its previous value, which the logged-out branch below does not
        // read.
        try {
            customerInfo = new CustomerInfo(new JSONObject(prefManager.getString("pref_info_login", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (prefManager.getString("pref_info_login", "").equals("")) {
            infoText.setText(translator.translate(getResources().getString(R.string.frg_pfile_infologout))
                    .replace("#", getResources().getString(R.string.app_name)));
            loginButton.setText(translator.translate(getActivity().getResources().getString(R.string.frg_pfile_login)));
        } else {
            // "#" in the template is replaced by user_login from the customer meta. A missing key
            // throws a JSONException, which the callers catch.
            infoText.setText(translator.translate(getResources().getString(R.string.frg_pfile_infologin))
                    .replace("#", customerInfo.getMeta().getString("user_login")));
            loginButton.setText(translator.translate(getActivity().getResources().getString(R.string.frg_pfile_logout)));
        }

        //change pass
        if (new SmsSettings(prefManager.getString("pref_register_frm", "")).getOneTime() == 1 ||
                prefManager.getString("pref_info_login", "").equals("")) {
            items.remove(changePassItem);
        } else {
            if (!items.contains(changePassItem))
                items.add(changePassItem);
        }
        //edit
        if (prefManager.getString("pref_info_login", "").equals("") &&
                FeatureChecker.isEnabled("F-register")) {
            items.remove(editItem);
        } else {
            if (!items.contains(editItem))
                items.add(editItem);
        }
        //state item
        String sta=prefManager.getString("pref_filter_selected","-1");
        // An empty stored state means all states and shows the all_state string. A missing
        // preference yields "-1", which is passed to the translator as is.
        if (sta.equals(""))
            sta=context.getResources().getString(R.string.all_state);
        // Builds "<select state> <filter title> :" and then appends the translated state, giving
        // the entry title.
        String stateLabel=String.format("%s %s %s",
                translator.translate(getActivity().getResources().getString(R.string.frg_pfile_select_state)),
                translator.translate(settings.getSettingNonEmpty(AppSettings.FILTER_META_TITLE_KEY,"")) ,":");
        stateItem.setTitle(String.format("%s %s",stateLabel,
                translator.translate(sta)));

        // Re-added entries go to the end of the list, so re-sorting restores their order before
        // the adapter is notified.
        Collections.sort(items);
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the state screen returns without data, the resulting exception is swallowed by the
        // empty catch, and neither the preference nor the callback is touched.
        if (requestCode == 6) {
            try {
                prefManager.putString("pref_filter_selected",data.getExtras().getString("state"));
                tabCallback.onFilterChanged();
            } catch (Exception e) {

            }
        }
    }
}
