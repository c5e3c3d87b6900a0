/*
 * Shows a list of strings with radio buttons and reports a single choice as soon as a row is
 * tapped. The constructor seeds selectedItems with the caller's current value, and the adapter
 * shares that list. A tap replaces the list's contents with the tapped string, calls
 * Listener.onSelect with it, and closes the dialog. The view with id frg_dropdown_lnbtn is hidden
 * right after inflation, yet select and cancel handlers are still attached to views from the same
 * layout.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.CheckableAdapter;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SingleSelectDialog extends DialogFragment {


    PrefManager prefs;
    Translator translator;
    RecyclerView recyclerView;
    TextView titleView, selectView, cancelView;
    Typeface textTypeface;
    List<String> items = new ArrayList<>();
    public CheckableAdapter adapter;
    String title, selectText, cancelText;
    List<String> selectedItems = new ArrayList<>();

    public Listener listener;
    RtlHelper rtlHelper;
    public SingleSelectDialog() {
        this.title = "";
        this.selectText = "";
        this.cancelText = "";
    }

    public SingleSelectDialog(String title, String selectText, String cancelText, List<String> items, Listener listener,String selectedRaw) {
        this.title = title;
        this.selectText = selectText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.items = items;
        // The list holds exactly one entry, the caller's value, even when that value is not among
        // items. With the no-argument constructor the list stays empty instead.
        this.selectedItems=new ArrayList<>();
        selectedItems.add(selectedRaw);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);
        // This must be called before the dialog's content is installed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefs = new PrefManager(getContext());
        rtlHelper = new RtlHelper(getContext());
        translator = new Translator(getContext(), prefs.getInt("pref_language", 1));

        textTypeface = PrefManager.getTypeface(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckableAdapter(getContext(), R.layout.cell_dropdown, items,"radio");
        // The list is shared rather than copied, so the tap handler edits selectedItems directly.
        adapter.selectedItems=selectedItems;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Calling removeAll with the list itself empties it, so after the add the list
                // holds only the tapped string; for example, ["old"] becomes ["new"].
                adapter.selectedItems.removeAll(adapter.selectedItems);
                adapter.selectedItems.add(items.get(position));
                adapter.notifyDataSetChanged();
                // The choice is reported immediately and the dialog closes, with no confirm step.
                listener.onSelect(adapter.selectedItems.get(0));
                getDialog().cancel();
            }
        }));
        LinearLayout subLayout = (LinearLayout) view.findViewById(R.id.frg_dropdown_lnbtn);
        subLayout.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(translator.translate(title));
        selectView = (TextView) view.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(textTypeface);
        selectView.setText(translator.translate(selectText));
        cancelView = (TextView) view.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(textTypeface);
        cancelView.setText(translator.translate(cancelText));

        // Direction is forced from RtlHelper's answer instead of being inferred from each label's
        // characters.
        if (rtlHelper.isRtl()) {
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            selectView.setTextDirection(View.TEXT_DIRECTION_RTL);
            cancelView.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            titleView.setTextDirection(View.TEXT_DIRECTION_LTR);
            selectView.setTextDirection(View.TEXT_DIRECTION_LTR);
            cancelView.setTextDirection(View.TEXT_DIRECTION_LTR);

        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, then tells the listener without passing a value.
                getDialog().cancel();
                listener.onCancel();
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
                // Returns the first entry, or "" when the list is empty. Since every tap leaves
                // exactly one entry, an empty list only arises when the no-argument constructor
                // was used.
                if(adapter.selectedItems.size()>0){
                    listener.onSelect(adapter.selectedItems.get(0));
                }else{
                    listener.onSelect("");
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
     * Despite its parameter name, onSelect receives a single string; onCancel carries no data.
     */
    public interface Listener {
        public void onSelect(String items);
        public void onCancel();
    }
}
