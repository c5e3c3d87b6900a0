package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu button that opens a column of FloatingActionButtons, each with its label beside it.
 * The menu button sits in a bottom (open direction 0, opening up) or top (1, opening down)
 * corner: the right one when labels are on the left (label position 0), the left one when
 * labels are on the right (1). Closed, only the menu button takes touches.
 */
public class FloatingActionMenu extends ViewGroup {

    /**
     * The menu button is always the first child. Each menu button and its label follow it as a
     * pair.
     */
    private final FloatingActionButton menuButton;
    /**
     * buttons and labels always have the same length and share indices, and every loop reads both
     * by i.
     */
    private final List<FloatingActionButton> buttons = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private int labelPosition = 0;
    private int openDirection = 0;
    private int buttonSpacing;
    private boolean opened;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default gap is 10dp. setButtonSpacing also takes dp, so the field always holds
        // pixels.
        buttonSpacing = menuDp(10);
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        // With buttons the menu button opens and closes the menu, unless a screen sets its own click.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen(!opened, true);
            }
        });
        addView(menuButton);
    }

    private int menuDp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setLabelPosition(int position) {
        labelPosition = position;
        requestLayout();
    }

    public void setOpenDirection(int direction) {
        openDirection = direction;
        requestLayout();
    }

    /**
     * The gap between two buttons, in dp.
     */
    public void setButtonSpacing(int spacing) {
        // The value is converted once here, because onMeasure and onLayout use it as pixels.
        buttonSpacing = menuDp(spacing);
        requestLayout();
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setColorNormal(color);
    }

    public void setMenuButtonColorPressed(int color) {
        menuButton.setColorPressed(color);
    }

    public ImageView getMenuIconView() {
        return menuButton;
    }

    public void setOnMenuButtonClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    /**
     * Adds a button and a label with its label text, both hidden until the menu next opens; a tap
     * on the label clicks the button.
     */
    public void addMenuButton(final FloatingActionButton button) {
        TextView label = new TextView(getContext());
        label.setText(button.labelText);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xCC333333);
        label.setPadding(menuDp(8), menuDp(4), menuDp(8), menuDp(4));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button.performClick();
            }
        });
        // INVISIBLE rather than GONE, so measureChildren still measures them and the menu's size
        // already includes them while it is closed.
        button.setVisibility(INVISIBLE);
        label.setVisibility(INVISIBLE);
        buttons.add(button);
        labels.add(label);
        addView(button);
        addView(label);
    }

    public void removeAllMenuButtons() {
        // Closing without animation first cancels every fade, so no end action runs on a view that
        // is then removed.
        close(false);
        for (int i = 0; i < buttons.size(); i++) {
            removeView(buttons.get(i));
            removeView(labels.get(i));
        }
        buttons.clear();
        labels.clear();
    }

    public void close(boolean animate) {
        setMenuOpen(false, animate);
    }

    private void setMenuOpen(boolean open, boolean animate) {
        // This is set before the loop, so a touch during the fade already sees the new state.
        opened = open;
        for (int i = 0; i < buttons.size(); i++) {
            showItem(buttons.get(i), open, animate);
            showItem(labels.get(i), open, animate);
        }
        // The menu icon turns a little on opening (a "+" becomes an "x").
        if (animate)
            menuButton.animate().rotation(open ? 45 : 0).setDuration(200);
        else
            menuButton.setRotation(open ? 45 : 0);
    }

    private void showItem(final View item, final boolean show, boolean animate) {
        // Cancelling drops the end action of an earlier fade. Without it, a quick close and reopen
        // could end with the item INVISIBLE.
        item.animate().cancel();
        if (!animate) {
            item.setAlpha(1);
            item.setVisibility(show ? VISIBLE : INVISIBLE);
            return;
        }
        if (show) {
            // The fade starts from transparent so the fade-in can be seen.
            item.setAlpha(0);
            item.setVisibility(VISIBLE);
        }
        item.animate().alpha(show ? 1 : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!show)
                    item.setVisibility(INVISIBLE);
                // Alpha goes back to 1 after a fade-out, so the item is opaque when it is next
                // shown.
                item.setAlpha(1);
            }
        });
    }

    /**
     * While open, a touch beside the buttons closes the menu; closed, such a touch is not taken,
     * so it reaches the views under the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child takes reach this method, such as taps in the gaps. While
        // open, all of them are consumed.
        if (closedOnTouchOutside && opened) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int buttonWidth = menuButton.getMeasuredWidth();
        int labelWidth = 0;
        int height = menuButton.getMeasuredHeight();
        for (int i = 0; i < buttons.size(); i++) {
            buttonWidth = Math.max(buttonWidth, buttons.get(i).getMeasuredWidth());
            // 8dp is the gap between a label and its button, the same gap that onLayout leaves.
            labelWidth = Math.max(labelWidth, labels.get(i).getMeasuredWidth() + menuDp(8));
            // The height adds spacing plus height for each button. With two 56dp buttons and 10dp
            // spacing this gives 56 + 2 × 66 = 188dp.
            height += buttonSpacing + buttons.get(i).getMeasuredHeight();
        }
        // The width fits the widest button plus the widest label with its gap.
        setMeasuredDimension(
                resolveSize(buttonWidth + labelWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int menuWidth = menuButton.getMeasuredWidth();
        // Child layout coordinates are relative to this view, so l and t are subtracted from r and
        // b.
        int centerX = labelPosition == 0
                ? r - l - getPaddingRight() - menuWidth / 2
                : getPaddingLeft() + menuWidth / 2;
        int top = openDirection == 0
                ? b - t - getPaddingBottom() - menuButton.getMeasuredHeight()
                : getPaddingTop();
        menuButton.layout(centerX - menuWidth / 2, top, centerX + menuWidth / 2, top + menuButton.getMeasuredHeight());
        // edge is the side of the last placed view that the next button grows from: its top when
        // opening up, its bottom when opening down.
        int edge = openDirection == 0 ? top : top + menuButton.getMeasuredHeight();
        for (int i = 0; i < buttons.size(); i++) {
            FloatingActionButton button = buttons.get(i);
            int width = button.getMeasuredWidth();
            int height = button.getMeasuredHeight();
            int buttonTop = openDirection == 0 ? edge - buttonSpacing - height : edge + buttonSpacing;
            button.layout(centerX - width / 2, buttonTop, centerX + width / 2, buttonTop + height);
            edge = openDirection == 0 ? buttonTop : buttonTop + height;

            TextView label = labels.get(i);
            // The label is centred vertically on its button, so a label taller than the button
            // starts above the button's top.
            int labelTop = buttonTop + (height - label.getMeasuredHeight()) / 2;
            // The label goes on the side away from the corner, 8dp from the button's edge.
            int labelLeft = labelPosition == 0
                    ? centerX - width / 2 - menuDp(8) - label.getMeasuredWidth()
                    : centerX + width / 2 + menuDp(8);
            label.layout(labelLeft, labelTop, labelLeft + label.getMeasuredWidth(), labelTop + label.getMeasuredHeight());
        }
    }
}
