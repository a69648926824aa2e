/*
 * Fills a ListView with ICD code rows, each showing the ICD-9-CM, ICD-10-CM and SCT concept ID
 * labels plus a title. The isDelete flag fixes the mode for the adapter's life: delete mode shows
 * only a delete button, and select mode shows a checkbox and a favourite icon. A row's checkbox is
 * ticked when its id appears in currentIcdCodeList. Every tap goes to ClickListener with the row
 * position, and the adapter itself never changes either list.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.ICDCode;

import java.util.ArrayList;

public class ProblemListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The rows shown; the empty initial list is always replaced by the constructor, and later by
     * update.
     */
    private ArrayList<ICDCode> data = new ArrayList<>();

    /**
     * Read only to decide each checkbox's state, by comparing ids in searchInSelectedList.
     */
    private ArrayList<ICDCode> currentIcdCodeList= new ArrayList<>();

    private ClickListener clickListener;

    /**
     * True means delete mode and false means select mode; it is set once in the constructor.
     */
    private boolean isDeleteVisible;

    public ProblemListAdapter(Context context, boolean isDelete,
                              ArrayList<ICDCode> basicList, ArrayList<ICDCode> currentIcdCodeList, ClickListener click) {
        mContext = context;
        data = basicList;
        clickListener = click;
        isDeleteVisible = isDelete;
        this.currentIcdCodeList = currentIcdCodeList;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new holder is made and every view is looked up again on each call; the holder is not
        // stored on the view for reuse.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is reused as is, which is why every visibility and text below
        // must be set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_icd_problem_search, viewGroup, false);
        }
        holder.layout_icd_item = (LinearLayout) convertView.findViewById(R.id.layout_icd_item);
        holder.textICD9Code = (TextView) convertView.findViewById(R.id.text_icd_9_code);
        holder.textICD10Code = (TextView) convertView.findViewById(R.id.text_icd_10_code);
        holder.textSnoMedCode = (TextView) convertView.findViewById(R.id.text_sct_concept_id);
        holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
        holder.checkUser = (CheckBox) convertView.findViewById(R.id.check_invite);
        holder.imageFavourites = (ImageView) convertView.findViewById(R.id.imageFavourites);
        holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.deleteButton);

        // The delete button shows only in delete mode, and the checkbox and favourite icon show
        // only in select mode.
        holder.deleteBtn.setVisibility(isDeleteVisible ? View.VISIBLE : View.GONE);
        holder.checkUser.setVisibility(isDeleteVisible ? View.GONE : View.VISIBLE);
        holder.imageFavourites.setVisibility(isDeleteVisible ? View.GONE : View.VISIBLE);

        ICDCode icdCode = data.get(position);
        // Each code is prefixed with a fixed label, so a row for a code whose getter returns null
        // shows that label followed by "null".
        String icd10Text = "ICD-10-CM: "+icdCode.getCodeICD10CM();
        String sctcidText = "SCT CONCEPT ID: "+icdCode.getSctConceptId();

        holder.textICD10Code.setText(icd10Text);
        holder.textSnoMedCode.setText(sctcidText);
        holder.textICD9Code.setText("ICD-9-CM: "+data.get(position).getKndgCode());
        holder.textTitle.setText(icdCode.getTitle());
        // For select mode, the checkbox reflects whether this code's id is in currentIcdCodeList.
        holder.checkUser.setChecked(searchInSelectedList(icdCode));

        // Both tap callbacks get the checked state captured at bind time, which is the state
        // before the tap, not the state the checkbox toggles to when clicked.
        final boolean checkStatus = holder.checkUser.isChecked();
        holder.layout_icd_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onProblemItemTapped(position,checkStatus);
            }
        });

        holder.checkUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCheckButtonTapped(position,checkStatus);
            }
        });

        holder.imageFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onFavouriteButtonTapped(position);
            }
        });

        holder.deleteBtn.setOnClickListener(
                v -> clickListener.onDeleteButtonTapped(position));

        return convertView;
    }

    /**
     * Scans the selected list linearly for a matching id, costing one pass per row drawn; a null
     * id on either side throws.
     */
    private boolean searchInSelectedList(ICDCode icdCode) {

        for(int i=0;i<currentIcdCodeList.size();i++){
            if(currentIcdCodeList.get(i).getId().contentEquals(icdCode.getId())){
                return true;
            }
        }
        return false;
    }

    static class ViewHolder {
        LinearLayout layout_icd_item;
        TextView textICD9Code;
        TextView textICD10Code;
        TextView textSnoMedCode;
        TextView textTitle;
        CheckBox checkUser;
        ImageView imageFavourites;
        ImageButton deleteBtn;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must do
     * that for the rows to redraw.
     */
    public void update(ArrayList<ICDCode> icdCodeArrayList) {
        data = icdCodeArrayList;
    }

    public interface ClickListener {
        void onProblemItemTapped(int position, boolean isSelected);

        void onCheckButtonTapped(int position, boolean isSelected);

        void onFavouriteButtonTapped(int position);

        void onDeleteButtonTapped(int position);
    }
}
