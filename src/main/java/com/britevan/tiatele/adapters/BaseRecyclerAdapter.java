/*
 * Each new row inflates getLayoutId() and is wrapped by the subclass's createViewHolder. On each
 * bind the holder gets the item and its position through setItem. items is the caller's list kept
 * by reference, so changes the caller makes to it appear once the adapter is notified.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList. Subclasses give the row layout and a RecyclerViewHolder that
 * binds one item; a tap on a row reports its item to the ItemSelectedListener, when one is set.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder<T>> {
    protected ArrayList<T> items;
    protected Context mContext;
    private ItemSelectedListener<T> itemSelectedListener;

    public BaseRecyclerAdapter(ArrayList<T> items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    public abstract int getLayoutId();

    public abstract RecyclerViewHolder createViewHolder(View view);

    public void setItemSelectedListener(ItemSelectedListener<T> itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder<T> holder, int position) {
        // The item is captured at bind time, so a tap reports the item this row was last bound
        // with.
        T item = items.get(position);
        holder.setItem(item, position);
        // The listener is read when the tap happens, not at bind, so setting it after rows are
        // bound still takes effect. With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemSelectedListener != null) itemSelectedListener.onItemSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemSelectedListener<T> {
        void onItemSelected(T item);
    }
}
