/*
 * Shows batches of recordings as groups and each batch's attachments as child rows of an
 * expandable list. Group rows show the doctor name, a reformatted creation date and a delete-batch
 * action. Child rows show the location with play/stop and delete actions. Which child is playing
 * is kept in the selectedPos key. Taps toggle that key and report to PatientRecordListener, and
 * the host calls updatePosition to clear the key when playback ends or fails.
 */
package com.britevan.tiatele.eko.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class EkoHistoryExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<PatientEkoRecordMaster> patientEkoRecordMastersArray;
    private PatientRecordListener patientRecordListener;
    /**
     * This is the key of the playing child: the group index, a comma, then the child index as text,
     * so group 2, child 3 gives "2,3". An empty string means nothing is playing.
     */
    private String selectedPos = "";

    public EkoHistoryExpandableAdapter(Context context, ArrayList<PatientEkoRecordMaster> patientEkoRecordMastersArray,
                                       PatientRecordListener patientRecordListener) {
        this.context = context;
        this.patientEkoRecordMastersArray = patientEkoRecordMastersArray;
        this.patientRecordListener = patientRecordListener;
    }


    /**
     * Replaces the list reference and redraws. The host's own field points at the same list, so
     * indexes stay in step.
     */
    public void update(ArrayList<PatientEkoRecordMaster> ekoRecordArrayList) {
        this.patientEkoRecordMastersArray = ekoRecordArrayList;
        notifyDataSetChanged();
    }

    /**
     * Clearing the key makes every child show the play icon on the next redraw.
     */
    public void updatePosition() {
        selectedPos = "";
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return patientEkoRecordMastersArray.get(listPosition).getAttachmentsArray().get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Child ids are just indexes within their group, so they repeat across groups;
        // hasStableIds returns false to match.
        return expandedListPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PatientEkoRecordMaster ekoRecordMaster = (PatientEkoRecordMaster) getGroup(listPosition);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_eko_master_history, null);
        }

        TextView textViewName = convertView.findViewById(R.id.txtName);
        TextView txtDate = convertView.findViewById(R.id.txtDate);
        LinearLayout layoutDelete = convertView.findViewById(R.id.layoutDelete);
        ImageView imgViewDropDown = convertView.findViewById(R.id.imgViewDropDown);
        // The arrow follows the expanded state passed in for this bind.
        imgViewDropDown.setImageResource(isExpanded ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);

        // Set on each bind so a reused view reports the group it now shows.
        layoutDelete.setOnClickListener(view -> patientRecordListener.onDeleteBatchTapped(listPosition));

        textViewName.setText(ekoRecordMaster.getDoctorName());
        // Utils.convertDateFromUTC is given the input pattern, the stored timestamp and the output
        // pattern for the date text.
        txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", ekoRecordMaster.getCreatedAt(), "MM-dd-yyyy HH:mm"));

        return convertView;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View itemView, ViewGroup parent) {
        PatientEkoRecord patientEkoRecord = (PatientEkoRecord) getChild(listPosition, expandedListPosition);

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_patient_steth_records, null);
        }

        TextView txtPosition = itemView.findViewById(R.id.txtPosition);
        LinearLayout layoutPlay = itemView.findViewById(R.id.layoutPlay);
        LinearLayout layoutDelete = itemView.findViewById(R.id.layoutDelete);
        ImageView imgPlay = itemView.findViewById(R.id.imgPlay);

        txtPosition.setText(patientEkoRecord.getLocation());
        // The icon is stop only when the key matches this exact group and child pair.
        imgPlay.setImageResource(selectedPos.contentEquals(String.valueOf(listPosition) + "," + String.valueOf(expandedListPosition)) ? R.drawable.ic_stop_blue : R.drawable.ic_play_blue);


        layoutPlay.setOnClickListener(view -> {
            // A tap on the playing child clears the key and sends false. A tap on any other child
            // replaces the key, so at most one child is marked. For example, with key "1,0",
            // tapping group 1 child 2 sets "1,2" and calls onPlayTapped(true, 1, 2).
            if (selectedPos.contentEquals(String.valueOf(listPosition) + "," + String.valueOf(expandedListPosition))) {
                selectedPos = "";
                patientRecordListener.onPlayTapped(false, listPosition, expandedListPosition);
            } else {
                selectedPos = String.valueOf(listPosition) + "," + String.valueOf(expandedListPosition);
                patientRecordListener.onPlayTapped(true, listPosition, expandedListPosition);
            }
        });

        layoutDelete.setOnClickListener(view -> patientRecordListener.onDeleteTapped(listPosition, expandedListPosition));

        return itemView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Assumes each batch's attachments list is non-null.
        return patientEkoRecordMastersArray.get(listPosition).getAttachmentsArray().size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return patientEkoRecordMastersArray.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return patientEkoRecordMastersArray.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Implemented by the host screen. Positions are the group index and the child index within it.
     */
    public interface PatientRecordListener {
        void onPlayTapped(boolean isPlaying, int listPos, int pos);

        void onDeleteTapped(int listPos, int pos);

        void onDeleteBatchTapped(int listPos);
    }


}
