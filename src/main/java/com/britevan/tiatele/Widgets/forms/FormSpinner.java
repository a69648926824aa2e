/*
 * Select field whose list is the placeholder followed by the option names, so spinner position i
 * stands for options entry i - 1. The constructor copies the options and picks the starting
 * position from the preset value, and getValues undoes that offset to return the chosen option's
 * id or name.
 */
package com.britevan.tiatele.Widgets.forms;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.TypeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A select box: a spinner with a "-Select-" entry first, then the field's options by name. Its
 * value is the chosen option's id (its name when it has no id), "" while nothing is chosen.
 */
public class FormSpinner extends FormElement {

    private Spinner spinner;
    /**
     * Copy of the field's options in list order, never null, so getValues can index it by position
     * - 1.
     */
    private List<TypeOption> options = new ArrayList<>();

    public FormSpinner(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        if (formModel.getTypeOptions() != null) {
            options.addAll(formModel.getTypeOptions());
        }
        List<String> names = new ArrayList<>();
        names.add("-Select-");
        // Position 0 is the placeholder, so without a matching option the spinner starts on it.
        int selected = 0;
        String preset = getPresetValue();
        for (int i = 0; i < options.size(); i++) {
            names.add(options.get(i).getName());
            // Matches by id or by name, the last match winning. Example: a preset equal to the
            // third option's id gives selected 3, just after the placeholder and two options.
            if (!preset.isEmpty() && (preset.equals(options.get(i).getId()) || preset.equals(options.get(i).getName()))) {
                selected = i + 1;
            }
        }
        spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        layout.addView(spinner);
    }

    @Override
    public String getValues() {
        int position = spinner.getSelectedItemPosition();
        // Position 0 is the placeholder and -1 means nothing is selected; both give "", which a
        // mandatory field fails in validate.
        if (position <= 0) {
            return "";
        }
        // Example: position 3 reads options entry 2, the third option.
        TypeOption option = options.get(position - 1);
        return option.getId() != null ? option.getId() : option.getName();
    }
}
