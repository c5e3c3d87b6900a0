/*
 * Draws a rectangle filled with one colour and a text centred on it in white. The builder collects
 * the font and the intrinsic size, and build makes one tile for each text and colour pair. The
 * text size is worked out from the bounds at every draw, so the same tile scales with whatever
 * size it is drawn at.
 */
package com.mivanix.tickets.Custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A coloured tile with one letter in its middle, used as a comment avatar.
 */
public class LetterTile extends ShapeDrawable {
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String text;
    int width, height;

    LetterTile(LetterTileBuilder builder, String text, int color) {
        super(new RectShape());
        this.text = text;
        width = builder.width;
        height = builder.height;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.font);
    }

    public static LetterTileBuilder builder() {
        return new LetterTileBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text size is half the shorter side: bounds of 100 by 60 give a 30px text.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // The baseline is moved up by half of ascent plus descent, so the middle of the glyph, not
        // its baseline, lands on the centre of the tile.
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class LetterTileBuilder {
        Typeface font;
        /**
         * -1 stays until width or height is set and is what the intrinsic getters report; a
         * Drawable with -1 has no intrinsic size and takes the bounds it is given.
         */
        int width = -1, height = -1;

        /**
         * beginConfig and endConfig return the builder unchanged; they only let the calls read as
         * one chain.
         */
        public LetterTileBuilder beginConfig() {
            return this;
        }

        public LetterTileBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public LetterTileBuilder width(int width) {
            this.width = width;
            return this;
        }

        public LetterTileBuilder height(int height) {
            this.height = height;
            return this;
        }

        public LetterTileBuilder endConfig() {
            return this;
        }

        public LetterTile build(String text, int color) {
            return new LetterTile(this, text, color);
        }
    }
}
