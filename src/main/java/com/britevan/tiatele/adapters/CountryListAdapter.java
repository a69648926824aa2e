/*
 * Shows country names with their codes and reports the tapped row through CountryCodeListener. The
 * whole row layout is the tap target. update swaps the list and rebinds every row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.CountryCodes;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryHolder> {

    private ArrayList<CountryCodes> codesArrayList;
    private Context context;
    private CountryCodeListener codeListener;

    /**
     * Replaces the reference and calls notifyDataSetChanged, so every visible row is rebound
     * against the new list.
     */
    public void update(ArrayList<CountryCodes> codesArrayList) {
        this.codesArrayList = codesArrayList;
        notifyDataSetChanged();
    }

    public CountryListAdapter(Context context, ArrayList<CountryCodes> codesArrayList, CountryCodeListener codeListener) {
        this.context = context;
        this.codesArrayList = codesArrayList;
        this.codeListener = codeListener;
    }


    @Override
    public int getItemCount() {
        // Throws NullPointerException if a null list was passed to the constructor or to update.
        return codesArrayList.size();
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_country, parent, false);

        CountryHolder countryHolder = new CountryHolder(view);
        return countryHolder;
    }

    @Override
    public void onBindViewHolder(CountryHolder holders, final int position) {
        final CountryCodes countryCodes = codesArrayList.get(position);
        holders.txtCountry.setText(countryCodes.getName());
        holders.txtCountryCode.setText(countryCodes.getCode());

        // The lambda captures the position from this bind, so a tap reports where the row sat when
        // it was last bound. codeListener must be non-null by the time a row is tapped.
        holders.linearLayout.setOnClickListener(v -> codeListener.onCountryCodeTapped(position));
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        private TextView txtCountry, txtCountryCode;
        private LinearLayout linearLayout;

        public CountryHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            txtCountry = itemView.findViewById(R.id.txtCountry);
            txtCountryCode = itemView.findViewById(R.id.txtCountryCode);
        }
    }

    /**
     * Receives a position into the list the adapter currently holds, so look it up in that same
     * list.
     */
    public interface CountryCodeListener {
        void onCountryCodeTapped(int position);
    }
}
