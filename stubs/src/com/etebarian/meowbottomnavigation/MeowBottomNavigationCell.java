/*
 * Selecting a cell only recolours its icon and fills the icon's background with the circle colour,
 * whereas the library's cell animates the icon up into a raised circle.
 */
package com.etebarian.meowbottomnavigation;

// Stand-in for MeowBottomNavigationCell of MeowBottomNavigation, which no registry serves: an icon
// over its count text; the selected cell shows its icon in the selected colour on the circle colour.

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MeowBottomNavigationCell extends LinearLayout {

    static final String EMPTY_VALUE = "empty";

    private final ImageView iconView;
    private final TextView countView;
    private int defaultIconColor = 0xff757575;
    private int selectedIconColor;
    private int circleColor;
    private boolean selectedCell;

    MeowBottomNavigationCell(Context context, int icon) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setImageResource(icon);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(countView);
    }

    public void setCount(String count) {
        countView.setText(count);
        countView.setVisibility(count == null || count.equals(EMPTY_VALUE) ? GONE : VISIBLE);
    }

    public void setCountTextColor(int color) {
        countView.setTextColor(color);
    }

    public void setDefaultIconColor(int color) {
        defaultIconColor = color;
        updateIcon();
    }

    void setColors(int selectedIconColor, int circleColor, int countBackgroundColor, Typeface countTypeface) {
        this.selectedIconColor = selectedIconColor;
        this.circleColor = circleColor;
        countView.setBackgroundColor(countBackgroundColor);
        if (countTypeface != null) countView.setTypeface(countTypeface);
        updateIcon();
    }

    void setSelectedCell(boolean selected) {
        selectedCell = selected;
        updateIcon();
    }

    private void updateIcon() {
        iconView.setColorFilter(selectedCell ? selectedIconColor : defaultIconColor);
        iconView.setBackgroundColor(selectedCell ? circleColor : 0);
    }
}
