/*
 * Shows the bump packages from the stored app settings as a vertical list and reports the one the
 * user picks. Tapping a row stores that package in the adapter's selectedItem field, redraws the
 * list and shows the package title below it. The select button reads selectedItem back: while it
 * is null it shows a toast, and otherwise it passes the package to Listener.onSelect. Cancel
 * closes the dialog and calls Listener.onCancel. Both callbacks are skipped when no listener was
 * supplied, as with the no-argument constructor.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.DropdownAdapter;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.BumpPackage;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LadderDialog extends DialogFragment {


    PrefManager prefs;
    Translator translator;
   TextView titleView,selectView,cancelView,desLadderView,desView;
    Typeface textTypeface;
    AppSettings appSettings;

    RecyclerView recyclerView;
    /**
     * The adapter receives this same list object, so a tapped position indexes both the displayed
     * rows and this list.
     */
    List<BumpPackage> packages =new ArrayList<>();
    DropdownAdapter adapter;

    public Listener listener;

    public LadderDialog() {
    }

    public LadderDialog(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_dlg_ladder, container, false);
        // This must be called before the dialog's content is installed, which is why it sits in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefs = new PrefManager(getContext());
        translator = new Translator(getContext(), prefs.getInt("pref_language", 1));
        new AdOptions(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        textTypeface = PrefManager.getTypeface(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        // AppSettings supplies the help text and the package list used below.
        appSettings=new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));



        titleView = (TextView) view.findViewById(R.id.lay_dlg_ladder_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(translator.translate(titleView.getText().toString().trim()));
        selectView= (TextView) view.findViewById(R.id.lay_dlg_ladder_txt_select);
        selectView.setText(translator.translate(selectView.getText().toString()));
        selectView.setTypeface(textTypeface);
        cancelView=(TextView)view.findViewById(R.id.lay_dlg_ladder_txt_cancle);
        cancelView.setTypeface(textTypeface);
        cancelView.setText(translator.translate(cancelView.getText().toString()));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, and the listener is told afterwards.
                getDialog().cancel();
                if (listener != null) listener.onCancel();
            }
        });
        desLadderView=(TextView)view.findViewById(R.id.lay_dlg_ladder_desladder);
        desLadderView.setTypeface(textTypeface);
        // The help text comes straight from the bump options in settings and is not passed through
        // the translator.
        desLadderView.setText(appSettings.getBumpOptions().bumpFormHelp);

        desView=(TextView)view.findViewById(R.id.lay_dlg_ladder_des);
        desView.setTypeface(textTypeface);
        recyclerView=(RecyclerView)view.findViewById(R.id.lay_dlg_ladder_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        packages=appSettings.getBumpPackages();
       adapter=new DropdownAdapter(getContext(),R.layout.cell_adp_ladder,packages);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // selectedItem also serves as the selection state that the select button checks.
                // notifyDataSetChanged rebinds every row so all of them reflect the new value, not
                // only the tapped one.
                adapter.selectedItem=packages.get(position);
                adapter.notifyDataSetChanged();
                desView.setText(packages.get(position).getTitle());
            }
        }));

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Nothing is sent and the dialog stays open until a package has been tapped.
               if(adapter.selectedItem==null){
                   Toast.makeText(getContext(), "بسته مورد نظر رو انتخاب کنید.", Toast.LENGTH_SHORT).show();
               }else{
                   // Here the listener is notified before the dialog is cancelled, the reverse of
                   // the cancel path.
                   if (listener != null) listener.onSelect(adapter.selectedItem);
                   getDialog().cancel();
               }

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        // Stretches the window to full width with content height, after super.onStart has shown
        // the dialog.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * onSelect gets the tapped package object itself; onCancel carries no data.
     */
    public interface Listener {
        public void onSelect(BumpPackage bumpPackage);
        public void onCancel();
    }
}
