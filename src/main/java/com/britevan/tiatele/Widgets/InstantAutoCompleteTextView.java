/*
 * Changes two rules of the auto-complete field: filtering needs no minimum text length, and
 * gaining focus opens the suggestion list at once. Both only show something once an adapter is
 * set.
 */
package com.britevan.tiatele.Widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete field that shows its whole list without typing: on focus, and for any text
 * length.
 */
public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        // True for any length, empty text included, so the list filters and shows from zero
        // characters.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Without an adapter there is nothing to list, and a window that isn't visible can't show
        // the drop-down.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            // Filtering first brings the list up to date with the current text before it opens.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }
}
