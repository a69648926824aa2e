/*
 * A RecyclerView adapter for a list of organizations shown as cards, each with a name and an alert
 * badge. The selected position, given at construction or through updatePos and update, is tinted
 * sky_light and the rest are white. The alert count string decides whether the badge and bell icon
 * show, and counts above 99 are capped as "99+". A tap tints the card at once and reports its
 * position to OrganizationEventListener.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Organizations;

import java.util.ArrayList;

public class OrganizationListAdapter extends RecyclerView.Adapter<OrganizationListAdapter.OrganizationHolder> {

    private  ArrayList<Organizations> organizationsArray;
    private Context context;
    private  OrganizationEventListener eventListener;
    /**
     * The field starts at -1, but the constructor always overwrites it with the caller's
     * selectedItem.
     */
    private int selectedItem = -1;

    public OrganizationListAdapter(Context context, int selectedItem, ArrayList<Organizations> organizations, OrganizationEventListener eventListener) {
        this.context = context;
        this.organizationsArray = organizations;
        this.eventListener = eventListener;
        this.selectedItem = selectedItem;
    }

    /**
     * Rebinds every row so only the card at pos stays tinted.
     */
    public void updatePos(int pos) {
        selectedItem = pos;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and the highlight together, then rebinds every row.
     */
    public void update(ArrayList<Organizations> organizationList, int selectedItem) {
        organizationsArray = organizationList;
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return organizationsArray.size();
    }


    @Override
    public OrganizationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_organizations, parent, false);
        return new OrganizationHolder(view);
    }

    @Override
    public void onBindViewHolder(OrganizationHolder holder, int position) {
        // Color is set on each bind, which also clears the tap tint that the click handler applies
        // directly.
        holder.cardView.setCardBackgroundColor(selectedItem == position ? ContextCompat.getColor(context, R.color.sky_light) : ContextCompat.getColor(context, R.color.white));
        holder.txtTitle.setText(organizationsArray.get(position).getOrganizationName());
        // The raw count is set before the checks below, so a count under 100 keeps this text.
        holder.textOrgCount.setText(organizationsArray.get(position).getAlertCount());
        Log.d("italysocket", "setAlertCoun: "+organizationsArray.get(position).getAlertCount());
        // A count of exactly "0" hides both the count badge and the bell icon; any other count shows them.
        if((organizationsArray.get(position).getAlertCount()).contentEquals("0")){
            holder.layoutOrgCount.setVisibility(View.GONE);
            holder.imgOrgAlert.setVisibility(View.GONE);
        }
        else{
            holder.textOrgCount.setText(organizationsArray.get(position).getAlertCount());
            holder.layoutOrgCount.setVisibility(View.VISIBLE);
            holder.imgOrgAlert.setVisibility(View.VISIBLE);
            holder.imgOrgAlert.setImageResource(R.drawable.ic_baseline_notifications_24);
            if(!organizationsArray.get(position).getAlertCount().isEmpty()){
                // The count string is parsed as an int only when it is non-empty. For example,
                // "150" shows "99+" and "42" stays "42". An empty string skips this check and
                // keeps an empty but visible badge.
                if(Integer.parseInt(organizationsArray.get(position).getAlertCount())>99){
                    holder.textOrgCount.setText("99+");
                    holder.textOrgCount.setVisibility(View.VISIBLE);
                }
            }

        }
        holder.cardView.setOnClickListener(v -> {
            // Tints the tapped card right away, without waiting for the caller to call updatePos.
            // The previously tinted card stays tinted until a rebind.
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.sky_light));
            eventListener.onOrganizationTapped(position);
        });

    }

    public class OrganizationHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView txtTitle;
        private  TextView textOrgCount;
        private ImageView imgOrgAlert;
        private RelativeLayout layoutOrgCount;
        public OrganizationHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            textOrgCount=itemView.findViewById(R.id.textOrgCount);
            imgOrgAlert=itemView.findViewById(R.id.imgOrgAlert);
            layoutOrgCount=itemView.findViewById(R.id.layoutOrgCount);
        }
    }


   /**
    * Callback that reports the tapped card's adapter index.
    */
   public interface OrganizationEventListener {
       void onOrganizationTapped(int position);
   }
}
