/*
 * Turns the inherited one-line text field into a text area of at least three lines, with text
 * starting at the top; its value and validation come unchanged from FormEditText.
 */
package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import com.britevan.tiatele.models.FormModel;

/**
 * A text area: a text field of several lines.
 */
public class FormMultiLineEditText extends FormEditText {

    public FormMultiLineEditText(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMinLines(3);
        // Without this gravity the text in the taller field would sit in its vertical middle.
        editText.setGravity(Gravity.TOP | Gravity.START);
    }
}
