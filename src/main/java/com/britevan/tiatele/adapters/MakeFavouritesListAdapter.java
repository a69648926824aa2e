/*
 * A RecyclerView adapter for the favourites picker, showing a list of DashBoardHeader entries as
 * cards. Each card shows the entry's name and a check mark when the entry is a favourite. One
 * selected position is tinted sky_light and all other cards are white. A card tap only reports its
 * position to MakeFavouritesEventListener. The caller then decides whether to move the highlight
 * with updatePos or change the data with update.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.DashBoardHeader;

import java.util.ArrayList;

public class MakeFavouritesListAdapter extends RecyclerView.Adapter<MakeFavouritesListAdapter.MakeFavouritesHolder> {

    private ArrayList<DashBoardHeader> makeFavouritesArray;
    private Context context;
    private MakeFavouritesEventListener eventListener;
    /**
     * Starts at -1, which matches no row index, so no card is tinted until updatePos is called.
     */
    private int selectedItem = -1;

    public MakeFavouritesListAdapter(Context context, ArrayList<DashBoardHeader> favourites, MakeFavouritesEventListener eventListener) {
        this.context = context;
        makeFavouritesArray = favourites;
        this.eventListener = eventListener;
        this.selectedItem = selectedItem;
    }

    /**
     * Rebinding all rows is needed so the old card goes back to white and the new one turns
     * sky_light.
     */
    public void updatePos(int pos) {
        selectedItem = pos;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and rebinds every row. The highlight index stays as it was, even
     * if the new list is shorter.
     */
    public void update(ArrayList<DashBoardHeader> makeFavouritesList) {
        makeFavouritesArray = makeFavouritesList;
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return makeFavouritesArray.size();
    }

    @Override
    public MakeFavouritesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_make_favourites, parent, false);
        return new MakeFavouritesHolder(view);
    }

    @Override
    public void onBindViewHolder(MakeFavouritesHolder holder, int position) {
        // Color is set on every bind, so a recycled card never keeps the previous row's tint.
        holder.cardView.setCardBackgroundColor(selectedItem == position ? ContextCompat.getColor(context, R.color.sky_light) : ContextCompat.getColor(context, R.color.white));
        holder.txtTitle.setText(makeFavouritesArray.get(position).getName());
        // The check mark follows getFavorite alone and does not depend on the highlight.
        if (makeFavouritesArray.get(position).getFavorite()) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.GONE);
        }
        // The tap only notifies the listener and changes nothing here, so the card updates only
        // when the caller calls updatePos or update.
        holder.cardView.setOnClickListener(v -> {
            eventListener.onMakeFavouritesTapped(position);
        });

    }

    public class MakeFavouritesHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView txtTitle;
        private ImageView checked;

        public MakeFavouritesHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            checked = itemView.findViewById(R.id.imgMakeFavourites);
        }
    }


    /**
     * Callback that reports the tapped card's adapter index.
     */
    public interface MakeFavouritesEventListener {
        void onMakeFavouritesTapped(int position);
    }
}
