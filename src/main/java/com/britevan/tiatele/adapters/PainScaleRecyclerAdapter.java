/*
 * Lists MarkedImage records as rows of a thumbnail plus a date and a time. The base class receives
 * the items and context and asks this subclass for the row layout and a holder. Each holder then
 * fills its row in setItem.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.MarkedImage;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PainScaleRecyclerAdapter extends BaseRecyclerAdapter<MarkedImage> {

    public PainScaleRecyclerAdapter(ArrayList<MarkedImage> items, Context context) {
        super(items, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_pain_scale;
    }

    @Override
    public RecyclerViewHolder createViewHolder(final View view) {
        return new PainScaleViewHolder(view);
    }

    class PainScaleViewHolder extends RecyclerViewHolder<MarkedImage> {

        ImageView imageView;
        TextView date, time;

        public PainScaleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgRecord);
            date = itemView.findViewById(R.id.txtDate);
            time = itemView.findViewById(R.id.txtTime);
        }

        @Override
        public void setItem(MarkedImage markedImage, int position) {
            // Glide loads the image from the record's file path and shows the upload thumbnail
            // both while loading and if the load fails.
            Glide.with(mContext)
                    .load(markedImage.getFile_path())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_upload_thumbnail)
                            .error(R.drawable.ic_upload_thumbnail))
                    .into(imageView);

            // The stored timestamp goes through Utils.convertTimeZone and is then parsed as
            // yyyy-MM-dd HH:mm:ss twice: once to give day-month-year for the date field, once to
            // give hour:minute followed by the hrs suffix for the time field.
            date.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss",
                    Utils.convertTimeZone(markedImage.getDate()), "dd-MM-yyyy"));
            time.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss",
                    Utils.convertTimeZone(markedImage.getDate()), "HH:mm") + " hrs");
        }
    }
}
