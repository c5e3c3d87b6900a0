/*
 * Shows a list of strings with checkboxes and returns every checked entry. The caller passes the
 * items and a comma-joined string of earlier choices. onCreateView turns that string into
 * selectedItems and hands that same list to the adapter, and each row tap adds or removes the
 * tapped string. The select button closes the dialog and passes the live list to
 * Listener.onSelect, so the caller receives the adapter's list object rather than a copy. The
 * title and button labels are translated and get their text direction from RtlHelper.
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
public class MultiSelectDialog extends DialogFragment {


    PrefManager prefs;
    Translator translator;
    RecyclerView recyclerView;
    TextView titleView, selectView, cancelView;
    Typeface textTypeface;
    List<String> items = new ArrayList<>();
    public CheckableAdapter adapter;
    /**
     * selectedRaw is the caller's comma-joined prior selection. title, selectText and cancelText
     * are raw strings that are translated in onCreateView.
     */
    String title, selectText, cancelText,selectedRaw;
    List<String> selectedItems = new ArrayList<>();

    public Listener listener;

    public MultiSelectDialog() {
        // The empty defaults keep the trim and translate calls in onCreateView from receiving null
        // when this constructor is used.
        this.title = "";
        this.selectText = "";
        this.cancelText = "";
        this.selectedRaw = "";
    }

    public MultiSelectDialog(String title, String selectText, String cancelText, List<String> items, Listener listener,String selectedRaw) {
        this.title = title;
        this.selectText = selectText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.items = items;
        this.selectedRaw=selectedRaw;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);
        // This must be called before the dialog's content is installed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefs = new PrefManager(getContext());
        RtlHelper rtlHelper = new RtlHelper(getContext());
        translator = new Translator(getContext(), prefs.getInt("pref_language", 1));
        // When selectedRaw equals the translated placeholder, nothing is preselected; otherwise it
        // is split on commas, e.g. "a,b" gives ["a","b"], and only listed items are kept, so a
        // label that shows a title is no choice. Items containing commas cannot round-trip this way.
        if(!selectedRaw.trim().equals(translator.translate(getResources().getString(R.string.select_item)))){
            selectedItems = new ArrayList<>();
            String[] arr = selectedRaw.split(",");
            for (int i = 0; i < arr.length; i++) {
                if (items.contains(arr[i])) selectedItems.add(arr[i]);
            }
        }

        textTypeface = PrefManager.getTypeface(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckableAdapter(getContext(), R.layout.cell_dropdown, items,"checkbox");
        // The list is shared rather than copied, so the click handler below edits selectedItems as
        // well.
        adapter.selectedItems=selectedItems;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Each tap toggles the item: a string already in the list is removed (first
                // occurrence only), and otherwise it is appended. For example, tapping "a" then
                // "b" gives ["a","b"], and tapping "a" again leaves ["b"].
                if (adapter.isSelected(items.get(position))) {
                    adapter.selectedItems.remove(items.get(position));
                } else {
                    adapter.selectedItems.add(items.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        }));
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
                // Cancel closes without reporting anything, but any toggles already made remain in
                // the shared list.
                getDialog().cancel();
                if (listener != null) listener.onCancel();
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the adapter's list, which is empty when nothing is checked.
                getDialog().cancel();
                if (listener != null) listener.onSelect(adapter.selectedItems);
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
     * onSelect receives the preselected entries first, followed by those added by taps in tap
     * order; onCancel carries no data.
     */
    public interface Listener {
        public void onSelect(List<String> items);
        public void onCancel();
    }
}
