/*
 * Shows a city list for the watch weather screen. An optional address extra fills the location
 * line. The province and city JSON is read and parsed by Gson on a background thread, then copied
 * into the adapter's list on the UI thread. The close button finishes the screen through myFinish.
 */
package com.solretro.modulehsdwatch.activity;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solretro.modulehsdwatch.R;
import com.solretro.modulehsdwatch.WatchAppBaseActivity;
import com.solretro.modulehsdwatch.activity.adapter.WeatherCityAdapter;
import com.solretro.modulehsdwatch.bean.ProvinceDataBean;
import com.solretro.modulehsdwatch.utils.WatchWeatherUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normevik.modulebase.widget.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WatchCityActivity extends WatchAppBaseActivity {

    private ImageView img_watch_city_close;
    private TextView tv_watch_weather_city_location;
    private RecyclerView rv_watch_weather_city;
    public List<ProvinceDataBean> mList;
    public WeatherCityAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watch_city;
    }

    @Override
    protected void initListener() {
        img_watch_city_close.setOnClickListener(v -> {
            myFinish();
        });
    }

    @Override
    protected void initData() {
        // The address extra is optional; a null or empty value leaves the layout's default text.
        String address = getIntent().getStringExtra("address");
        if (!TextUtils.isEmpty(address)) {
            tv_watch_weather_city_location.setText(address);
        }
        mList = new ArrayList<>();
        // The adapter keeps this list, so later loads change it in place and call
        // notifyDataSetChanged instead of building a new adapter.
        mAdapter = new WeatherCityAdapter(mContext, mList);
        rv_watch_weather_city.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_watch_weather_city.setAdapter(mAdapter);


        // Reading and parsing the JSON run off the main thread; the result is handed back with
        // post.
        new Thread(() -> {
            String province_cityJson = WatchWeatherUtils.getProvinceCityJson(mContext);
            List<ProvinceDataBean> provinceDataBeans = new Gson().fromJson(province_cityJson, new TypeToken<List<ProvinceDataBean>>() {
            }.getType());
            // post runs the block on the RecyclerView's UI thread, where the list and the adapter
            // may be changed.
            rv_watch_weather_city.post(() -> {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                // A null or empty parse result leaves the list empty after clear, so the screen
                // shows no rows.
                if (provinceDataBeans != null && provinceDataBeans.size() > 0) {
                    mList.addAll(provinceDataBeans);
                }
                mAdapter.notifyDataSetChanged();
            });
        }).start();

    }

    @Override
    protected void initView() {
        img_watch_city_close = findViewById(R.id.img_watch_city_close);
        tv_watch_weather_city_location = findViewById(R.id.tv_watch_weather_city_location);
        rv_watch_weather_city = findViewById(R.id.rv_watch_weather_city);
        rv_watch_weather_city.setLayoutManager(new LinearLayoutManager(mContext));
        rv_watch_weather_city.addItemDecoration(new MyItemDecoration(mContext, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.btnDisenableColor)));
    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }
}
