/*
 * Builds one RadioButton per type option in a vertical RadioGroup and checks the button matching
 * the preset value. Each button carries its TypeOption as its tag, which getValues reads back from
 * the checked button.
 */
package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.TypeOption;

/**
 * A radio field: one button per option, by name. Its value is the checked option's id (its name
 * when it has no id), "" while none is checked.
 */
public class FormRadioGroup extends FormElement {

    private RadioGroup radioGroup;

    public FormRadioGroup(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        String preset = getPresetValue();
        if (formModel.getTypeOptions() != null) {
            for (TypeOption option : formModel.getTypeOptions()) {
                RadioButton button = new RadioButton(context);
                // Each button needs its own id, since RadioGroup.check and getCheckedRadioButtonId
                // work by id.
                button.setId(View.generateViewId());
                button.setText(option.getName());
                button.setTag(option);
                radioGroup.addView(button);
                // The preset may hold an option's id or its name, and an empty preset checks
                // nothing; if several options match, the later one ends up checked.
                if (!preset.isEmpty() && (preset.equals(option.getId()) || preset.equals(option.getName()))) {
                    radioGroup.check(button.getId());
                }
            }
        }
        layout.addView(radioGroup);
    }

    @Override
    public String getValues() {
        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        // With nothing checked the id is -1, and findViewById finds no view for it.
        if (checked == null) {
            return "";
        }
        TypeOption option = (TypeOption) checked.getTag();
        // Example: an option with id "5" and name "Yes" gives "5"; with a null id it gives "Yes".
        return option.getId() != null ? option.getId() : option.getName();
    }
}
