package com.normevik.modulebase.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Labels with parts in their own colour and size (sp).
 */
public class TextUtils {

    private static void append(SpannableStringBuilder builder, String text, int color, int sizeSp) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** The title in its colour and size, and the value; valueFirst puts the value before it, newLine breaks between. */
    public static CharSequence setTitleText(Context context, String title, int color, int sizeSp, String value,
                                            boolean valueFirst, boolean newLine) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String separator = newLine ? "\n" : " ";
        if (valueFirst) {
            builder.append(value).append(separator);
            append(builder, title, color, sizeSp);
        } else {
            append(builder, title, color, sizeSp);
            builder.append(separator).append(value);
        }
        return builder;
    }

    /** The title in its colour and size, a line break, and the value. */
    public static CharSequence setTitleText(Context context, String title, int color, int sizeSp, String value) {
        return setTitleText(context, title, color, sizeSp, value, false, true);
    }

    /** A big value and its small unit. */
    public static CharSequence setTextbignadsmall(Context context, String value, int color, int sizeSp, String unit) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, value, color, sizeSp);
        append(builder, unit, color, sizeSp / 2);
        return builder;
    }

    /** A title line, then the value and its unit. */
    public static CharSequence setTextSmallLineBigSmall(Context context, String title, int titleColor, int titleSp,
                                                        String value, int valueColor, int valueSp,
                                                        String unit, int unitColor, int unitSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, title, titleColor, titleSp);
        builder.append("\n");
        append(builder, value, valueColor, valueSp);
        append(builder, unit, unitColor, unitSp);
        return builder;
    }
}
