/*
 * Lists the DB's devices by name, with a no-device label when the list is empty. The list reloads
 * from DBHelper on every onResume and whenever a local REFRESH_DEVICE_DATA broadcast arrives. The
 * receiver is registered in onViewCreated and unregistered in onDestroyView, so a broadcast is
 * only handled while the views exist. A tap on a row hands the device's type, id and name to
 * AppStart.startModuleActivity.
 */
package com.normevik.elink.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.elink.R;
import com.normevik.elink.utils.AppStart;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.config.BroadcastConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's home tab: the devices in the DB; a tap opens the device's module.
 */
public class HomeFragment extends Fragment {
    /**
     * The single list that both refresh and the adapter read; refresh refills it in place, so the
     * adapter never needs a new reference.
     */
    private final List<Device> mDevices = new ArrayList<>();
    private RecyclerView mRvDevice;
    private TextView mTvNoData;
    /**
     * Any broadcast matching the filter triggers a full reload; the intent's contents are ignored.
     */
    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mTvNoData = view.findViewById(R.id.tv_home_no_device);
        mRvDevice = view.findViewById(R.id.rv_home_device);
        mRvDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvDevice.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row
                // layout's root must be a TextView for the cast in onBindViewHolder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Device device = mDevices.get(position);
                ((TextView) holder.itemView).setText(device.getDeviceName());
                // The lambda captures this position's device, so a tap opens that device even
                // after the list reloads. A type AppStart does not map opens nothing.
                holder.itemView.setOnClickListener(v -> AppStart.startModuleActivity(v.getContext(), device.getType(),
                        device.getDeviceId(), device.getDeviceName()));
            }

            @Override
            public int getItemCount() {
                return mDevices.size();
            }
        });
        // Registered here and unregistered in onDestroyView; keep the two paired, or a receiver
        // outlives the views that refresh touches.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRefresh, new IntentFilter(BroadcastConfig.REFRESH_DEVICE_DATA));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up devices added or removed on other screens while this
        // tab was hidden.
        refresh();
    }

    private void refresh() {
        // Clear-then-add replaces the whole list, so notifyDataSetChanged redraws every row rather
        // than animating single changes.
        mDevices.clear();
        mDevices.addAll(DBHelper.getInstance().findDevice());
        // An empty DB shows the no-device label and hides nothing else; the list simply has zero
        // rows.
        mTvNoData.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
        mRvDevice.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated; requireContext throws if the fragment is
        // already detached here.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRefresh);
    }
}
