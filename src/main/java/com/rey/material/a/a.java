/*
 * Keeps one process-wide theme index, restores it from the "theme.pref" shared preferences,
 * resolves style-array resources to the style id for a theme, and tells listeners when the index
 * changes. The static b(...) setup must run before lookups, because it stores the Context used to
 * load arrays and preferences, the change handler and the theme limit. Listener lists hold weak
 * references and drop cleared ones whenever listeners are added, removed or notified. Resolved
 * arrays are cached per resource id in a SparseArray.
 */
package com.rey.material.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.rey.material.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class a
{
    public static interface a_2
    {
        public void a(int theme);

        public void a(c_2 listener);

        public void b(c_2 listener);
    }

    /**
     * Default handler used when setup receives none; holding listeners weakly means registering
     * one does not keep it alive.
     */
    public static class d_2 implements a_2
    {
        ArrayList<WeakReference<c_2>> a = new ArrayList<>();

        @Override
        public void a(c_2 listener)
        {
            boolean registered = false;
            // Walking backwards lets remove(i) run mid-loop without skipping the next entry, and
            // the scan also stops a listener from being added twice.
            for (int i = a.size() - 1; i >= 0; i--)
            {
                WeakReference<c_2> reference = a.get(i);
                if (reference.get() == null)
                    a.remove(i);
                else if (reference.get() == listener)
                    registered = true;
            }
            if (!registered)
                a.add(new WeakReference<>(listener));
        }

        @Override
        public void b(c_2 listener)
        {
            // Removes cleared references and every reference to this listener in the same
            // backwards pass.
            for (int i = a.size() - 1; i >= 0; i--)
            {
                WeakReference<c_2> reference = a.get(i);
                if (reference.get() == null || reference.get() == listener)
                    a.remove(i);
            }
        }

        @Override
        public void a(int theme)
        {
            // A single event object is passed to every live listener.
            b event = new b(theme);
            // Listeners are called from last registered to first, and references cleared since the
            // last pass are dropped here.
            for (int i = a.size() - 1; i >= 0; i--)
            {
                WeakReference<c_2> reference = a.get(i);
                if (reference.get() == null)
                    a.remove(i);
                else
                    reference.get().a(event);
            }
        }
    }

    public static class b
    {
        public b(int theme)
        {
        }
    }

    public interface c_2
    {
        void a(b event);
    }

    /**
     * Volatile so the double-checked locking in a() publishes a fully built instance.
     */
    private static volatile a f;
    private Context a;
    /**
     * c is the current theme index and d the number of themes allowed; setup resets c to the
     * default when c >= d.
     */
    private int c;
    private int d;
    private a_2 e;
    private SparseArray<int[]> b = new SparseArray<>();

    /**
     * Reads the ThemableView_v_styleId attribute for a view, giving 0 when it is absent; the
     * TypedArray is recycled once the value is read.
     */
    public static int a(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ThemableView, defStyleAttr, defStyleRes);
        int styleId = array.getResourceId(R.styleable.ThemableView_v_styleId, 0);
        array.recycle();
        return styleId;
    }

    public static void b(Context context, int themeLimit, int defaultTheme, a_2 handler)
    {
        a().a(context, themeLimit, defaultTheme, handler);
    }

    /**
     * Returns null until a Context exists; each entry is the resource id at that position, or 0
     * when an element is not a resource.
     */
    private int[] a(Context context, int resId)
    {
        if (context == null)
            return null;
        TypedArray array = context.getResources().obtainTypedArray(resId);
        int length = array.length();
        int[] styles = new int[length];
        for (int i = 0; i < length; i++)
            styles[i] = array.getResourceId(i, 0);
        array.recycle();
        return styles;
    }

    private SharedPreferences a(Context context)
    {
        return context == null ? null : context.getSharedPreferences("theme.pref", 0);
    }

    // Styles are loaded from the resource array once and then cached.
    private int[] d(int resId)
    {
        // A null result from a load (no Context yet) is stored, but get then returns null again,
        // so the load is retried on the next call.
        SparseArray<int[]> cache = b;
        if (cache == null)
            return null;
        int[] styles = cache.get(resId);
        if (styles == null)
        {
            styles = a(a, resId);
            b.put(resId, styles);
        }
        return styles;
    }

    public static a a()
    {
        if (f == null)
        {
            synchronized (a.class)
            {
                // Checked again under the lock so two threads that both passed the first check
                // still create only one instance.
                if (f == null)
                    f = new a();
            }
        }
        return f;
    }

    public void a(c_2 listener)
    {
        a_2 handler = this.e;
        if (handler != null)
            handler.a(listener);
    }

    public int a(int resId)
    {
        return a(resId, c);
    }

    /**
     * The theme is used directly as an array index: for an array of 3 styles, theme 2 gives its
     * last entry and theme 3 throws ArrayIndexOutOfBoundsException; no loaded array gives 0.
     */
    public int a(int resId, int theme)
    {
        int[] styles = d(resId);
        return styles == null ? 0 : styles[theme];
    }

    // Restores the saved theme and falls back to the default when it is out of range.
    protected void a(Context context, int themeLimit, int defaultTheme, a_2 handler)
    {
        // Example: with limit 3 and a saved theme of 3, 3 >= 3, so b(defaultTheme) rewrites the
        // stored value and notifies listeners; because that goes through b(int), the reset happens
        // only when this runs on the main thread.
        a = context;
        e = handler == null ? new d_2() : handler;
        d = themeLimit;
        SharedPreferences preferences = a(a);
        if (preferences != null)
            this.c = preferences.getInt("theme", defaultTheme);
        else
            this.c = defaultTheme;
        if (this.c >= d)
            b(defaultTheme);
    }

    public void b(c_2 listener)
    {
        a_2 handler = this.e;
        if (handler != null)
            handler.b(listener);
    }

    // Only changes the theme on the main thread.
    public boolean b(int theme)
    {
        // Returns false off the main thread and when the theme is unchanged; otherwise the value
        // is saved with apply, which writes asynchronously, before listeners hear of it.
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            return false;
        if (this.c != theme)
        {
            this.c = theme;
            SharedPreferences preferences = a(a);
            if (preferences != null)
                preferences.edit().putInt("theme", this.c).apply();
            c(this.c);
            return true;
        }
        return false;
    }

    /**
     * Forwards the change to the handler, which notifies the registered listeners.
     */
    private void c(int theme)
    {
        a_2 handler = this.e;
        if (handler != null)
            handler.a(theme);
    }
}
