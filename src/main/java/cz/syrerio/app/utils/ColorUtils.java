package cz.syrerio.app.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Colour helpers for the theme colours the server sends as text, for example "#1E88E5".
 */
public final class ColorUtils {

    /**
     * Colour used when the text is missing or cannot be parsed.
     */
    @ColorInt
    public static final int DEFAULT_COLOR = Color.BLACK;

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or a colour name; null or bad input gives {@link #DEFAULT_COLOR}.
     */
    @ColorInt
    public static int parseColor(String color) {
        return parseColorDefault(color, DEFAULT_COLOR);
    }

    /**
     * Like {@link #parseColor(String)}, but null or bad input gives defaultColor.
     */
    @ColorInt
    public static int parseColorDefault(String color, @ColorInt int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return defaultColor;
        }
    }

    /**
     * Scales the colour's alpha by ratio, for example 0.2 turns opaque into 20 % opaque.
     */
    @ColorInt
    public static int getColorWithAlpha(@ColorInt int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws foregroundColor (usually semi-transparent) over backgroundColor and returns the
     * result.
     */
    @ColorInt
    public static int mergeColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor) {
        return androidx.core.graphics.ColorUtils.compositeColors(foregroundColor, backgroundColor);
    }

    /**
     * True when the perceived brightness is below half, so light text reads better on it.
     */
    public static boolean isColorDark(@ColorInt int color) {
        double brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000d;
        return brightness < 128;
    }

    private ColorUtils() {
    }
}
