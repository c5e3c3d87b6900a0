/*
 * Turns single taps on RecyclerView rows into ItemClickListener callbacks carrying the tapped
 * child and its adapter position. Only the event that completes a tap is intercepted, so scrolling
 * keeps working.
 */
package com.mivanix.tickets.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private ItemClickListener clicklistener;
    public RecyclerTouchListener(
            final Context context, final RecyclerTouchListener.ItemClickListener clicklistener) {

        this.clicklistener = clicklistener;
        gestureDetector =
                new GestureDetector(
                        context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                // Returning true makes the detector report true for the up event
                                // that completes a tap, the signal onInterceptTouchEvent waits
                                // for.
                                return true;
                            }
                        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Events not over a child never reach the detector because of short-circuit evaluation.
        // The position can be RecyclerView.NO_POSITION when the child has no adapter position yet.
        if (child != null && clicklistener != null && gestureDetector.onTouchEvent(motionEvent)) {
            clicklistener.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
