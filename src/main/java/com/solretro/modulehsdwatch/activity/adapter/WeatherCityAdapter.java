/*
 * Adapter that flattens each province's city list into one run of rows. getItemCount sums the city
 * counts, and row() maps a flat position back to its province and city. A tapped row is saved to
 * SPWatch and sent to the last connected watch if there is one. The tap then finishes the host, so
 * mContext must be an Activity.
 */
package com.solretro.modulehsdwatch.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solretro.modulehsdwatch.bean.ProvinceDataBean;
import com.solretro.modulehsdwatch.service.WatchBleDevice;
import com.solretro.modulehsdwatch.utils.SPWatch;

import java.util.List;

/**
 * The cities for the watch's weather, by province: a city tapped is the weather's city, kept and sent to the watch,
 * and the screen closes.
 */
public class WeatherCityAdapter extends RecyclerView.Adapter<WeatherCityAdapter.Holder> {
    private final Context mContext;
    private final List<ProvinceDataBean> mList;

    public WeatherCityAdapter(Context context, List<ProvinceDataBean> list) {
        mContext = context;
        mList = list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /** The province and the city of a row. */
    private String[] row(int position) {
        // Walks the provinces, subtracting each one's size. With sizes 3 and 5, position 4 passes
        // the first (4 - 3 = 1) and yields the second province's city at index 1.
        for (ProvinceDataBean province : mList) {
            if (position < province.getCity().size()) return new String[]{province.getName(), province.getCity().get(position)};
            position -= province.getCity().size();
        }
        // Reached only for a position at or beyond the total city count.
        throw new IndexOutOfBoundsException();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(mContext);
        row.setPadding(32, 32, 32, 32);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String[] city = row(position);
        ((TextView) holder.itemView).setText(city[1] + ", " + city[0]);
        holder.itemView.setOnClickListener(v -> {
            SPWatch.getInstance().setWeatherCity(city[1]);
            // With no watch connected yet, the city is still saved, just not sent.
            if (WatchBleDevice.getInstance() != null) WatchBleDevice.getInstance().setCity(city[1]);
            ((Activity) mContext).finish();
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ProvinceDataBean province : mList) count += province.getCity().size();
        return count;
    }
}
