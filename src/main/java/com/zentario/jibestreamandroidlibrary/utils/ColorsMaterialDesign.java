package com.zentario.jibestreamandroidlibrary.utils;

import java.util.Random;

/**
 * Material Design palette colours as ARGB ints. The digit after the hue name is the shade:
 * GREY3 is Grey 300, BLUE05 is Blue 50.
 */
public class ColorsMaterialDesign {
    public static final int RED3 = 0xFFE57373;
    public static final int RED6 = 0xFFE53935;
    public static final int RED7 = 0xFFD32F2F;
    public static final int RED9 = 0xFFB71C1C;
    public static final int BLUE05 = 0xFFE3F2FD;
    public static final int AMBER5 = 0xFFFFC107;
    public static final int ORANGE5 = 0xFFFF9800;
    public static final int GREY3 = 0xFFE0E0E0;
    public static final int GREY6 = 0xFF757575;
    public static final int GREY8 = 0xFF424242;
    public static final int GREY9 = 0xFF212121;

    private static final int[] COLORS = {RED3, RED6, RED7, RED9, BLUE05, AMBER5, ORANGE5, GREY3, GREY6, GREY8, GREY9};
    private static final Random RANDOM = new Random();

    /**
     * One of the palette colours above, picked at random.
     */
    public static int getRandomColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }
}
