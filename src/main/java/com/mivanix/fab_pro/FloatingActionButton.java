package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round floating button: a solid circle in the normal colour (the pressed colour while
 * pressed) with its icon in the middle. Inside a FloatingActionMenu its label text is shown beside it.
 */
public class FloatingActionButton extends ImageButton {

    /**
     * Colours are ARGB ints, and the 0xFF top byte makes both of them opaque.
     */
    int colorNormal = 0xFFDA4336;
    int colorPressed = 0xFFE75043;
    boolean showShadow = true;
    /**
     * hide() sets this before its shrink ends, so a second hide, or a show during the animation,
     * sees the new state at once.
     */
    boolean hidden;
    String labelText;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp of padding on each side leaves the icon a 24dp box inside the fixed 56dp size.
        int padding = dpToPx(16);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
        updateBackground();
    }

    int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Always the normal size (56dp) whatever the icon's size; the icon is fitted inside the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so a parent can never stretch or shrink the button.
        int size = dpToPx(56);
        setMeasuredDimension(size, size);
    }

    private ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Rebuilds the round background from the two colours; it also replaces a plain colour set
     * with setBackgroundColor.
     */
    void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        // The pressed entry must come first: StateListDrawable uses the first entry that matches,
        // and the empty state set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        states.addState(new int[]{}, circle(colorNormal));
        setBackground(states);
        // 6dp of elevation gives the shadow, and 0 removes it.
        setElevation(showShadow ? dpToPx(6) : 0);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setShowShadow(boolean show) {
        showShadow = show;
        updateBackground();
    }

    public void setLabelText(String text) {
        labelText = text;
    }

    /**
     * Shows a button that hide() has hidden, growing it back from its centre when animated.
     */
    public void show(boolean animate) {
        if (!hidden)
            return;
        hidden = false;
        // drops a hide still running, with its end action
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            animate().scaleX(1).scaleY(1).setDuration(200);
        } else {
            setScaleX(1);
            setScaleY(1);
        }
    }

    /**
     * Hides a shown button (INVISIBLE, so the layout keeps its place), shrinking it first when
     * animated. A button made GONE by its screen is left alone.
     */
    public void hide(boolean animate) {
        // A button that is already hidden, or that is not VISIBLE for any other reason, is left as
        // it is.
        if (hidden || getVisibility() != VISIBLE)
            return;
        hidden = true;
        if (animate) {
            animate().scaleX(0).scaleY(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                }
            });
        } else {
            setVisibility(INVISIBLE);
        }
    }
}
