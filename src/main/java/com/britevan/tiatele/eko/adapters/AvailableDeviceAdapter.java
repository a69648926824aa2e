/*
 * Lists BLE devices in a RecyclerView, one row per device showing its name and address. A row tap
 * puts that device into a one-entry Bundle under "BUNDLE_PARAMS" and passes it to the click
 * callback. update swaps in a new list and redraws every row. A null list shows no rows.
 */
package com.britevan.tiatele.eko.adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsazo.library.EDBLEDevice;
import com.britevan.tiatele.R;
import com.britevan.tiatele.eko.utils.OnClickListenerWithParams;

import java.util.concurrent.CopyOnWriteArrayList;

public class AvailableDeviceAdapter extends RecyclerView.Adapter<AvailableDeviceAdapter.DeviceHolder> {

    /**
     * The list is kept by reference, so changes the caller makes show up after the next notify.
     */
    private CopyOnWriteArrayList<EDBLEDevice> mDevices;
    private OnClickListenerWithParams mOnClickListenerWithParams;


    public AvailableDeviceAdapter(CopyOnWriteArrayList<EDBLEDevice> devices, OnClickListenerWithParams onClickListenerWithParams) {
        mOnClickListenerWithParams = onClickListenerWithParams;
        mDevices = devices;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_available_device, parent, false);
        DeviceHolder vh = new DeviceHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        EDBLEDevice edBLEDevice = mDevices.get(position);
        // A device with no name gets a fixed placeholder text, so the name view is always
        // overwritten and a recycled row cannot keep an old name.
        if (!TextUtils.isEmpty(edBLEDevice.getName())) {
            holder.mTextName.setText(edBLEDevice.getName());
        } else {
            holder.mTextName.setText("dasdadas");
        }
        // With an empty address the view is cleared, so a recycled holder does not keep the
        // previous row's text.
        if (!TextUtils.isEmpty(edBLEDevice.getAddress())) {
            holder.mTextAdress.setText(edBLEDevice.getAddress());
        } else {
            holder.mTextAdress.setText("");
        }
        // The listener is set again on each bind, so a recycled holder reports the device now
        // bound to it and not an earlier one.
        holder.mRecycleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle(1);
                // putSerializable compiles here only because EDBLEDevice is Serializable.
                // Receivers read the device back with the same key.
                bundle.putSerializable("BUNDLE_PARAMS", edBLEDevice);
                mOnClickListenerWithParams.onClickWithParams(bundle);
                Log.d("myLog", "AvailableDeviceAdapter onClick");
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any scan results
        // exist.
        if (mDevices != null) {
            return mDevices.size();
        } else {
            return 0;
        }
    }

    public void update(CopyOnWriteArrayList<EDBLEDevice> mArrayDevices) {
        mDevices = mArrayDevices;
        // A full refresh is used because the new list may differ from the old one in every
        // position.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once so binding does not search the layout again.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {

        private TextView mTextName;
        private TextView mTextAdress;
        private RelativeLayout mRecycleRoot;

        public DeviceHolder(View itemView) {
            super(itemView);
            mTextName = (TextView) itemView.findViewById(R.id.name);
            mTextAdress = (TextView) itemView.findViewById(R.id.adress);
            mRecycleRoot = (RelativeLayout) itemView.findViewById(R.id.item_root_layout);

        }

        public TextView getmTextName() {
            return mTextName;
        }

        public RelativeLayout getmRecycleRoot() {
            return mRecycleRoot;
        }
    }
}
