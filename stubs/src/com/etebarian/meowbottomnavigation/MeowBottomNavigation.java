/*
 * Cells sit in a flat row of equal-weight columns; there is no curved background or floating
 * circle like the library's bar.
 */
package com.etebarian.meowbottomnavigation;

// Stand-in for MeowBottomNavigation (com.etebarian:meow-bottom-navigation), which no registry
// serves: a plain row of cells, one per added Model, that selects the tapped cell and calls the
// click, show and reselect listeners the way the library does.

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MeowBottomNavigation extends LinearLayout {

    public interface ClickListener {
        void onClickItem(Model item);
    }

    public interface ShowListener {
        void onShowItem(Model item);
    }

    public interface ReselectListener {
        void onReselectItem(Model item);
    }

    public static class Model {
        private final int id;
        private final int icon;
        private String count = MeowBottomNavigationCell.EMPTY_VALUE;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    private final ArrayList<Model> models = new ArrayList<>();
    private final ArrayList<MeowBottomNavigationCell> cells = new ArrayList<>();
    private int selectedId = -1;
    private ClickListener onClickedListener;
    private ShowListener onShowListener;
    private ReselectListener onReselectListener;

    private int selectedIconColor = 0xff2196f3;
    private int circleColor = 0xffffffff;
    private int countBackgroundColor = 0xffff0000;
    private Typeface countTypeface;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void add(final Model model) {
        final MeowBottomNavigationCell cell = new MeowBottomNavigationCell(getContext(), model.icon);
        cell.setCount(model.count);
        cell.setColors(selectedIconColor, circleColor, countBackgroundColor, countTypeface);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedId == model.id) {
                    if (onReselectListener != null) onReselectListener.onReselectItem(model);
                } else {
                    show(model.id, true);
                    if (onClickedListener != null) onClickedListener.onClickItem(model);
                }
            }
        });
        models.add(model);
        cells.add(cell);
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The enableAnimation flag is ignored and the selection changes at once, while the library
     * animates its circle over to the new cell when the flag is true.
     */
    public void show(int id, boolean enableAnimation) {
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            cells.get(i).setSelectedCell(model.id == id);
            if (model.id == id && onShowListener != null) onShowListener.onShowItem(model);
        }
        selectedId = id;
    }

    public ArrayList<MeowBottomNavigationCell> getCells() {
        return cells;
    }

    public void setOnClickMenuListener(ClickListener listener) {
        onClickedListener = listener;
    }

    public void setOnShowListener(ShowListener listener) {
        onShowListener = listener;
    }

    public void setOnReselectListener(ReselectListener listener) {
        onReselectListener = listener;
    }

    public void setSelectedIconColor(int color) {
        selectedIconColor = color;
        updateCells();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        updateCells();
    }

    public void setCountBackgroundColor(int color) {
        countBackgroundColor = color;
        updateCells();
    }

    public void setCountTypeface(Typeface typeface) {
        countTypeface = typeface;
        updateCells();
    }

    public void setBackgroundBottomColor(int color) {
        setBackgroundColor(color);
    }

    private void updateCells() {
        for (MeowBottomNavigationCell cell : cells)
            cell.setColors(selectedIconColor, circleColor, countBackgroundColor, countTypeface);
    }
}
