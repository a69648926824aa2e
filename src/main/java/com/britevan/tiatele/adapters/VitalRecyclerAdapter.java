/*
 * Renders one card per VitalResponse and picks the card's layout from its vital code. An empty
 * code shows a report image decoded from a local file, "Pulse" shows pulse and SpO2 with a
 * play/pause toggle, and every other code shows a single value, with a pulse-rate line for "BP
 * Systolic" and a weight-class icon for "bmi". Titles come from getVitalName, units from the
 * converted unit, and icons load through Glide. Play and add-vital taps go back to the host with
 * the row position through VitalAdapterEvent, and update swaps in a fresh list.
 */
package com.britevan.tiatele.adapters;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.VitalResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VitalRecyclerAdapter extends RecyclerView.Adapter<VitalRecyclerAdapter.VitalHolder>{

    private Context context;
    private VitalAdapterEvent adapterEvent;
    private ArrayList<VitalResponse> vitalsArray;

    public VitalRecyclerAdapter(ArrayList<VitalResponse> vitalsArray, Context context, VitalAdapterEvent adapterEvent) {
        this.context = context;
        this.vitalsArray = vitalsArray;
        this.adapterEvent = adapterEvent;
    }

    public void update(ArrayList<VitalResponse> vitals) {
        this.vitalsArray = vitals;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vitalsArray.size();
    }

    @NonNull
    @Override
    public VitalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_vital, parent, false);
        return new VitalHolder(view);
    }

    //Setting Data to view within Holder
    @Override
    public void onBindViewHolder(@NonNull VitalHolder holder, int position) {
        VitalResponse vital = vitalsArray.get(position);

        // Backgrounds alternate by row: positions 0, 2 and 4 use vital_image_bg, and positions 1,
        // 3 and 5 use vital_image_bg2.
        holder.imageLayout.setBackgroundColor(ContextCompat.getColor(context, position%2==0 ? R.color.vital_image_bg : R.color.vital_image_bg2));

        // These visibilities are set on every bind, so a recycled holder does not keep settings
        // from the vital it showed before. The code must be non-null because equals is called on
        // it here first.
        holder.pulse_rate.setVisibility(vital.getVital_code().equals("BP Systolic") ? VISIBLE : GONE);
        holder.image_refresh.setVisibility(GONE);
        holder.image_bmi.setVisibility(vital.getVital_code().equals("bmi") ? VISIBLE : GONE);

        // An empty code marks the report entry, which getVitalName titles with the ecg string. The
        // value text is cleared so text from a recycled row does not show.
        if (vital.getVital_code().equals("")) {
            holder.ehrReportImage.setVisibility(GONE);
            holder.pulseLayout.setVisibility(GONE);
            holder.playImage.setVisibility(GONE);
            holder.value.setVisibility(VISIBLE);
            holder.value.setText("");

            if (!TextUtils.isEmpty(vital.getImgFilePath())) {
                File imgFile = new File(vital.getImgFilePath());
                // try-with-resources closes the stream even when decoding fails. RGB_565 stores
                // each pixel in 2 bytes instead of the 4 used by ARGB_8888, halving the bitmap's
                // memory.
                try (InputStream ims = new FileInputStream(imgFile)) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeStream(ims, null, options);

                    // decodeStream returns null for data it cannot decode, and in that case the
                    // view's current image is left as it is.
                    if (bitmap != null)
                        holder.ehrReportImage.setImageBitmap(bitmap);
                    holder.ehrReportImage.setOnClickListener(v -> {
                    });
                } catch (IOException exception) {
                    // A missing file arrives here as FileNotFoundException, a subclass of
                    // IOException. It is logged, and the row is still shown without the image.
                    Log.w("VitalRecyclerAdapter", "Could not read report image", exception);
                }
            }
        } else {
            if (vital.getVital_code().equals("Pulse")) {
                holder.value.setVisibility(GONE);
                holder.pulseLayout.setVisibility(VISIBLE);
                holder.playImage.setVisibility(VISIBLE);
                holder.pulse.setText(vital.getVital_value());
                // SpO2 gets a percent sign, so "97" becomes "97%"; a null SpO2 leaves the text
                // unchanged.
                if (vital.getVital_spo2_value() != null)
                    holder.spo2.setText(vital.getVital_spo2_value() + "%");

                // The icon reflects isPlaying. It is set only during binding, so it changes only
                // after the host updates that flag and the row is rebound.
                holder.playImage.setImageResource(vital.isPlaying() ? R.drawable.pause : R.drawable.play);
                holder.ehrReportImage.setVisibility(GONE);

                holder.playImage.setOnClickListener(v -> {
                    adapterEvent.onPlayImageClick(position);
                });
            } else {
                if (vital.getVital_code().equals("BP Systolic")) {
                    // An empty or null pulse becomes "0". A pulse of "72" reads as the pulse
                    // string followed by " 72 BPM", and a missing one reads " 0 BPM".
                    String pulseRate = TextUtils.isEmpty(vital.getVital_pulse_value()) ? "0" : vital.getVital_pulse_value();
                    holder.pulse_rate.setText(this.context.getResources().getString(R.string.pulse) + " " + pulseRate + " BPM");
                } else {
                    // Other codes get a zero reading, but the visibility set above hides
                    // pulse_rate for every code other than BP Systolic.
                    holder.pulse_rate.setText(this.context.getResources().getString(R.string.pulse) + " 0 BPM");
                }
                holder.value.setVisibility(VISIBLE);
                holder.pulseLayout.setVisibility(GONE);
                holder.playImage.setVisibility(GONE);
                holder.ehrReportImage.setVisibility(View.GONE);
                holder.value.setText(vital.getVital_value());
            }
        }

        // The weight class comes from the BMI value. The exact string "0.0" clears the icon, below
        // 18.5 is underweight, 18.5 through 25 inclusive is normal and above 25 is overweight. So
        // 25.0 is normal and 25.1 is overweight, while "0" (not "0.0") parses to 0 and shows
        // underweight. A value that is not a number makes parseDouble throw NumberFormatException.
        if (vital.getVital_code().equals("bmi") && vital.getVital_value() != null) {
            if (vital.getVital_value().contentEquals("0.0")) {
                holder.image_bmi.setImageResource(android.R.color.transparent);
            } else if (Double.parseDouble(vital.getVital_value()) < 18.5) {
                holder.image_bmi.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_underweight_bmi));
            } else if (Double.parseDouble(vital.getVital_value()) >= 18.5  && Double.parseDouble(vital.getVital_value()) <= 25) {
                holder.image_bmi.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_normal_bmi));
            } else {
                holder.image_bmi.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_overweight_bmi));
            }
        }

        holder.title.setText(getVitalName(vital.getVital_code()));
        if (vital.getConvertUnit() != null) {
            // Temperature F shows the literal "F" in place of its converted unit. A null converted
            // unit leaves the unit blank for any code.
            if(vital.getVital_code().contentEquals("Temperature F")) {
                holder.unit.setText("F");
            } else {
                holder.unit.setText(vital.getConvertUnit());
            }
        } else {
            holder.unit.setText("");
        }

        // Both row callbacks receive the position captured when the row was bound.
        holder.addVitalButton.setOnClickListener(v -> {
            adapterEvent.onAddVitals(position);
        });

        // Glide loads the icon asynchronously into vitalImage. With a null path no request is
        // made, and the view keeps its earlier image.
        if (vital.getIcon_path() != null) {
            Glide.with(this.context).load(vital.getIcon_path()).into(holder.vitalImage);
        }
    }

    //View Holder for Recycler View
    public class VitalHolder extends RecyclerView.ViewHolder {
        TextView title, value, unit;
        ImageView vitalImage, selectImage, playImage, image_refresh, ehrReportImage, image_bmi, addVitalButton;
        TextView pulse, spo2, pulse_rate;
        LinearLayout pulseLayout;
        RelativeLayout imageLayout;


        public VitalHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_title);
            value = itemView.findViewById(R.id.text_value);
            unit = itemView.findViewById(R.id.text_unit);
            vitalImage = itemView.findViewById(R.id.image_vital);
            pulseLayout = itemView.findViewById(R.id.layout_pulse);
            pulse = itemView.findViewById(R.id.text_pulse_value);
            spo2 = itemView.findViewById(R.id.text_spo2_value);
            selectImage = itemView.findViewById(R.id.image_select);
            playImage = itemView.findViewById(R.id.image_play);
            pulse_rate = itemView.findViewById(R.id.text_pulse_rate);
            image_refresh = itemView.findViewById(R.id.image_refresh);
            ehrReportImage = itemView.findViewById(R.id.image_ehrReport);
            imageLayout = itemView.findViewById(R.id.layout_image);
            image_bmi = itemView.findViewById(R.id.image_bmi);
            addVitalButton = itemView.findViewById(R.id.addVitalButton);
        }
    }

    /**
     * Maps a vital code to its localized title. Unit variants share one label, so Celsius and
     * Fahrenheit both give the temperature string. The empty code gives the ecg string, and any
     * unknown code gives an empty title. Matching is exact and case-sensitive, so "BMI" falls to
     * the default.
     */
    private String getVitalName(String id) {
        String name ="";
        switch (id) {
            case "Pulse": name = context.getResources().getString(R.string.pulse); break;
            case "Temperature C": name = context.getResources().getString(R.string.temperature); break;
            case "Temperature F": name = context.getResources().getString(R.string.temperature); break;
            case "Height cm": name = context.getResources().getString(R.string.height); break;
            case "Height inch": name = context.getResources().getString(R.string.height); break;
            case "Weight in kg": name = context.getResources().getString(R.string.weight); break;
            case "Weight in lbs": name = context.getResources().getString(R.string.weight); break;
            case "bmi": name = context.getResources().getString(R.string.bmi); break;
            case "Blood sugar": name = context.getResources().getString(R.string.glucose_sugar); break;
            case "glucose": name = context.getResources().getString(R.string.glucose); break;
            case "Respiration": name = context.getResources().getString(R.string.respiration); break;
            case "BP Systolic": name = context.getResources().getString(R.string.pressure); break;
            case "Oxygen": name = context.getResources().getString(R.string.oxygen); break;
            case "": name = context.getResources().getString(R.string.ecg); break;
            default: name = ""; break;

        }
        return name;
    }

    /**
     * Callbacks to the hosting screen; each position argument is the adapter position of the
     * tapped row.
     */
    public interface VitalAdapterEvent {
        void onPlayImageClick(int position);
        void onEHRClick();
        void onAddVitals(int position);
    }
}
