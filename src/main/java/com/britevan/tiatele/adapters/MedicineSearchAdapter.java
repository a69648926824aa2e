/*
 * A BaseAdapter that turns a list of Medicine results into tappable rows showing the medicine name
 * and chemical name. getView reuses the convertView it is given when one exists, looks up the
 * row's views again, and wires a row tap to Events with the Medicine itself rather than its
 * position. update swaps the list that getCount and getView read.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Medicine;

import java.util.ArrayList;

public class MedicineSearchAdapter extends BaseAdapter {
    /**
     * A plain field bundle; a new one is built in each getView call rather than stored on the
     * view.
     */
    static class ViewHolder {
        LinearLayout layoutMedicine;
        TextView medicineName, chemicalName;
    }

    private Context mContext;
    /**
     * Public and replaced by reference, so getCount and getView always read whatever list is
     * assigned last.
     */
    public ArrayList<Medicine> data = new ArrayList<>();
    Events events;

    public interface Events {
        void onItemTapped(Medicine medicine);
    }

    public MedicineSearchAdapter(Context context, ArrayList<Medicine> basicList, Events events) {
        this.mContext = context;
        this.data = basicList;
        this.events = events;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse, and it is inflated
            // without a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medicine, null);
        }
        holder.layoutMedicine = convertView.findViewById(R.id.layout_medicine);
        holder.medicineName = convertView.findViewById(R.id.medicineName);
        holder.chemicalName = convertView.findViewById(R.id.chemicalName);
        Medicine medicine = data.get(position);
        holder.medicineName.setText(medicine.getMedicineName());
        // An empty or null chemical name shows the fixed text "Chemical Name NA".
        holder.chemicalName.setText(TextUtils.isEmpty(medicine.getChemicalName()) ? "Chemical Name NA" : medicine.getChemicalName());
        holder.layoutMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap delivers the Medicine captured for this row, so the listener does not
                // need to look it up by index.
                events.onItemTapped(medicine);
            }
        });
        return convertView;
    }

    /**
     * Swaps the list reference only. No notifyDataSetChanged is called here.
     */
    public void update(ArrayList<Medicine> noteArrayList) {
        data = noteArrayList;
    }


}
