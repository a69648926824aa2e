/*
 * Lists SpinnerPreset entries as one checkbox each in a RecyclerView. Checking or unchecking a box
 * writes the selected flag straight back onto that preset object, so a caller reads the choices
 * from its own list rather than from the adapter. update replaces the list and redraws it.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.SpinnerPreset;

import java.util.ArrayList;

public class ReasonForVisitAdapter extends RecyclerView.Adapter<ReasonForVisitAdapter.ReasonHolder> {

    /**
     * The list is shared with the caller, so the preset objects in it are the ones whose selected
     * flag gets changed.
     */
    private ArrayList<SpinnerPreset> spinnerPresetsArray;
    private Context context;

    public ReasonForVisitAdapter(Context context, ArrayList<SpinnerPreset> spinnerPresetsArrays) {
        this.context = context;
        this.spinnerPresetsArray = spinnerPresetsArrays;
    }

    @Override
    public int getItemCount() {
        return spinnerPresetsArray.size();
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_reason_for_visit, parent, false);
        return new ReasonHolder(view);
    }

    @Override
    public void onBindViewHolder(ReasonHolder holder, int position) {

        final SpinnerPreset spinnerPreset = spinnerPresetsArray.get(position);
        // Detach the recycled listener so it doesn't update the previously bound preset
        holder.chkReason.setOnCheckedChangeListener(null);
        // The checked state is set while no listener is attached, so binding a row doesn't write a
        // selection change back to any preset.
        holder.chkReason.setChecked(spinnerPreset.isSelected());
        holder.chkReason.setText(spinnerPreset.getName());

        // The listener captures the preset bound now, so each checkbox writes only to the preset
        // of the row it currently shows.
        holder.chkReason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spinnerPreset.setSelected(isChecked);
            }
        });

    }

    /**
     * Replaces the list and redraws every row; the new presets' own selected flags decide which
     * boxes appear checked.
     */
    public void update(ArrayList<SpinnerPreset> presetArrayList) {
        this.spinnerPresetsArray = presetArrayList;
        notifyDataSetChanged();
    }

    public class ReasonHolder extends RecyclerView.ViewHolder {

        public ReasonHolder(View itemView) {
            super(itemView);
            chkReason = itemView.findViewById(R.id.chkReason);
        }

        CheckBox chkReason;
    }
}
