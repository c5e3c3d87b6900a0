package com.mivanix.tickets.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds a map inside a scrolling form. When a finger goes down on it, the screen's touchListener
 * is told, so that it can keep the scroll view from taking the map's drags.
 */
public class MapRelativeLayout extends RelativeLayout {

    public MapTouchListener touchListener;

    public MapRelativeLayout(Context context) {
        super(context);
    }

    public MapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is reported, so the listener is told once per gesture, before any
        // child sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null)
            touchListener.onTouchStart();
        // The event is passed on unchanged, so the map still gets the whole gesture.
        return super.dispatchTouchEvent(ev);
    }

    public interface MapTouchListener {
        void onTouchStart();
    }
}
