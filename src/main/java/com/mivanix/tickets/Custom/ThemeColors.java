package com.mivanix.tickets.Custom;

import java.util.Random;

/**
 * A set of colours for letter avatars; getColor picks one of them at random.
 */
public class ThemeColors {
    public static final ThemeColors DEFAULT = new ThemeColors(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74, 0xff59a2be, 0xff2093cd, 0xffad62a7);

    int[] colors;
    Random random = new Random();

    public ThemeColors(int... colors) {
        this.colors = colors;
    }

    public int getColor() {
        // The pick is random on every call, so the same caller may get a different colour each
        // time. An empty set throws.
        return colors[random.nextInt(colors.length)];
    }
}
