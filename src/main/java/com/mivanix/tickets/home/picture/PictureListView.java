/*
 * Wraps a horizontally scrolling RecyclerView that shows SlideItem images through PictureAdapter
 * and turns taps into actions. The constructor inflates inflate_recycler into this layout and
 * configures the list. showItems then supplies the data and the tap handling.
 */
package com.mivanix.tickets.home.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.home.slide.SlideItem;
import com.mivanix.tickets.touch.RecyclerTouchListener;

import java.util.List;

public class PictureListView extends LinearLayout {
    private final Context context;
    private RecyclerView recycler;

    public PictureListView(Context context) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inflate_recycler, this, true);
        setupRecycler();
    }

    /**
     * The list does not scroll nested inside a parent and does not take focus. It keeps up to 20
     * off-screen rows ready and uses fixed-size layout, which assumes changes to the adapter's
     * content do not change the list's own size.
     */
    private void setupRecycler(){
        recycler= (RecyclerView) findViewById(R.id.rv_cat);
        recycler.setNestedScrollingEnabled(false);
        recycler.addItemDecoration(new SpacingItemDecoration(8,8,0,0));
        recycler.setHasFixedSize(true);
        recycler.setItemViewCacheSize(20);
        recycler.setDrawingCacheEnabled(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recycler.setFocusable(false);
    }

    public void showItems(final List<SlideItem> items, String bgColor, String textColor) {
        PictureAdapter adp = new PictureAdapter(items, context, bgColor, textColor);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false keeps the items in normal,
        // non-reversed order.
        LinearLayoutManager mgr = new LinearLayoutManager(context,
                0, false);

        recycler.setAdapter(adp);
        recycler.setLayoutManager(mgr);
        recycler.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the same list given to the adapter, and that item's
                // type, title and value are passed to ActionHandler.
                new ActionHandler(context).handleAction(items.get(position).type, items.get(position).title, items.get(position).value);
            }
        }));
    }
}
