package com.britevan.tiatele.utilities;

import android.text.InputFilter;

/**
 * Input filters for text fields.
 */
public class FilterUtils {

    /**
     * Drops emoji and other symbol characters from typed or pasted text and keeps the rest.
     */
    public static InputFilter emojiExcludeFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        boolean removed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                removed = true;
            } else {
                kept.append(c);
            }
        }
        return removed ? kept.toString() : null;
    };
}
