/*
 * Wraps a horizontally scrolling RecyclerView of SlideItem rows drawn by SlideAdapter and forwards
 * taps to ActionHandler. The constructor inflates inflate_recycler and configures the list.
 * showItems can be called repeatedly, and the stored touchListener field lets each call drop the
 * previous listener.
 */
package com.mivanix.tickets.home.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.touch.RecyclerTouchListener;

import java.util.List;

public class SlideListView extends LinearLayout {
    private final Context context;
    private RecyclerView recycler;
    /**
     * This is null until the first showItems call; after that it is the listener currently
     * attached to recycler.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public SlideListView(Context context) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inflate_recycler, this, true);
        setupRecycler();
    }

    private void setupRecycler(){
        recycler= (RecyclerView) findViewById(R.id.rv_cat);
        recycler.setNestedScrollingEnabled(false);
        recycler.setFocusable(false);
    }

    /**
     * Each call creates a new adapter and replaces the previous touch listener, so each tap runs
     * the action once.
     */
    public void showItems(final List<SlideItem> items, String bgColor, String textColor) {
        SlideAdapter adp = new SlideAdapter(items, context, bgColor, textColor);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false keeps normal item order.
        LinearLayoutManager mgr = new LinearLayoutManager(context,
                0, false);

        recycler.setAdapter(adp);
        recycler.setLayoutManager(mgr);
        if (touchListener != null) {
            recycler.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener captures this call's list, so positions resolve against the items
                // the current adapter shows.
                new ActionHandler(context).handleAction(items.get(position).type, items.get(position).title, items.get(position).value);
            }
        });
        recycler.addOnItemTouchListener(touchListener);
    }
}
