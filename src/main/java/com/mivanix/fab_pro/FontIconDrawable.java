package com.mivanix.fab_pro;

import android.content.Context;

/**
 * The same glyph drawable as IconFontDrawable, under the name the comment screen uses.
 */
public class FontIconDrawable extends IconFontDrawable {

    /**
     * Adds nothing: size, colour and glyph all come from IconFontDrawable.
     */
    public FontIconDrawable(Context context) {
        super(context);
    }
}
