/*
 * Drives the main screen of a smart mask by turning cached values, weather data and device
 * notifications into calls on the BaseModel callbacks. The constructor shows any cached air
 * quality and filter life, then resolves a city (from storage or a location lookup) and fetches
 * current weather at most once per 30 minutes. mCity, weatherNowDataBean and weatherTime are
 * shared between the lookup, the request and showWeather. Connected must run first: it binds a
 * SmartMaskDeviceData source, and until then setFanGears, getMaskStatus and closePower do nothing.
 * After that, onStatus and onFan pass device values through MaskUtil and on to baseModel.
 */
package zalvotia.net.modulegauzemask.model;

import zalvotia.net.modulegauzemask.Ble.SmartMaskDeviceData;
import zalvotia.net.modulegauzemask.Utils.MaskUtil;
import zalvotia.net.modulegauzemask.Utils.SPMask;

import android.text.TextUtils;

import com.solretro.locationlib.MyLocationUtils;
import com.solretro.locationlib.OnLocationListener;
import com.google.gson.Gson;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.utils.BleLog;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.weather.WeatherHttpUtils;
import com.normevik.httplib.weather.bean.WeatherNowBean;
import com.normevik.httplib.weather.bean.WeatherNowDataBean;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.utils.UnitUtils;

import java.util.Locale;

public class MainModel extends ModelBase implements SmartMaskDeviceData.onNotifyData {
    private WeatherHttpUtils weatherHttpUtils;
    private WeatherNowDataBean weatherNowDataBean;
    private String mCity;
    private long weatherTime = 0;
    private SmartMaskDeviceData smartMaskDeviceData;

    public MainModel(BaseModel mBaseModel) {
        super(mBaseModel);
        getCity();
        // A stored value of -1 means nothing is cached, so no quality is shown until the device
        // reports one; life below follows the same rule.
        int quality = SPMask.getInstance().getQuality();

        if (quality != -1) {
            mBaseModel.OnQuality(quality, MaskUtil.getQualityLevel(quality), MaskUtil.getQualityStr(quality));
        }

        int life = SPMask.getInstance().getLife();
        if (life!=-1) {
            mBaseModel.OnLifeTime(MaskUtil.getLifePercentage(life), MaskUtil.getLifeColor(life));
        }
    }


    /**
     * A stored city goes straight to getWeather. Otherwise the location library is asked, and only
     * a non-empty city is saved and used; an empty result leaves mCity empty and fetches no
     * weather.
     */
    public void getCity() {
        mCity = SP.getInstance().getCurrentCity();
        if (mCity.isEmpty()) {
            MyLocationUtils.getInstance().getLocation(new OnLocationListener() {
                @Override
                public void onLocation(String country, String province, String city, String Subdistrict, double longitude, double latitude) {
                    BleLog.i("\n地址 : " + country + province + city + Subdistrict);
                    if (!TextUtils.isEmpty(city)) {
                        SP.getInstance().saveCity(city);
                        mCity = city;
                        getWeather();
                    }
                }
            });
        } else {
            getWeather();
        }
    }

    private void getWeather() {
        // 当前时间
        long mTimeMillis = System.currentTimeMillis();
        // weatherTime starts at 0, so the first call always passes. It is set only after a
        // successful parse, so within 1,800,000 ms of the last success nothing is requested, while
        // a failed request leaves it unchanged and the next call tries again.
        if ((mTimeMillis - weatherTime) < 30 * 60 * 1000) {
            return;
        }

        if (weatherHttpUtils == null) {
            weatherHttpUtils = new WeatherHttpUtils();
        }

        String mWebLanguage = LanguageUtils.getWebLanguage(SP.getInstance().getLanguageId());
        weatherHttpUtils.postGetNowWeather(TimeUtils.getTimeDayAll(mTimeMillis, "-"), mCity, mWebLanguage, new OnHttpNewListener() {

            @Override
            public <T> void onSuccess(final T t) {
                if (t instanceof WeatherNowBean) {

                    WeatherNowBean weatherNowBean = (WeatherNowBean) t;
                    if (weatherNowBean.getData() == null) {
                        BleLog.e("获取天气数据异常");
                        return;
                    }

                    String data = weatherNowBean.getData().getWeatherData();
                    // The response carries the weather as a JSON string, which is parsed into a
                    // new bean that replaces the previous one.
                    weatherNowDataBean = new Gson().fromJson(data, WeatherNowDataBean.class);

                    BleLog.e("天气数据: " + data);

                    // The timestamp is set before showWeather, so a redraw here cannot trigger
                    // another request.
                    weatherTime = System.currentTimeMillis();
                    showWeather();

                }
            }

            @Override
            public <T> void onFailed(final T t) {
            }
        });
    }

    public void showWeather() {
        // Does nothing until one fetch has succeeded, so it is safe to call before any weather has
        // arrived.
        if (weatherNowDataBean == null || baseModel == null) {
            return;
        }

        int tempUnit = SPMask.getInstance().getTempUnit();

        String temp = weatherNowDataBean.getTmp();
        // 2 = 华氏度
        if (tempUnit == 2) {
            float fTemp = UnitUtils.CToF(Float.parseFloat(weatherNowDataBean.getTmp()));
            temp = String.format(Locale.US, "%.1f", fTemp);
        }
        // cond_code must be an integer string to pick the icon, and tmp a number when converting;
        // otherwise parseInt or parseFloat throws NumberFormatException.
        baseModel.OnWeather(MaskUtil.getWeatherIcon(Integer.parseInt(weatherNowDataBean.getCond_code())),
                temp, MaskUtil.getTempUnit(tempUnit), weatherNowDataBean.getCond_txt(), mCity);
    }

    public void Connected(BleDevice po) {
        // Gets the data source for this device and registers this model for its notifications,
        // then requests status so that an onStatus call follows.
        smartMaskDeviceData=SmartMaskDeviceData.getInstance(po);
        smartMaskDeviceData.setOnNotifyData(this);
        getMaskStatus();
    }


    @Override
    public void onStatus(int airQuality, int fanGears, int battery, int batteryCharge, int fanReminder, int filterTime, int info, int lifePercentage) {
        if (baseModel != null) {
            // 65535 is treated as no reading, and all three quality values are sent as -1.
            if (airQuality != 65535) {
                baseModel.OnQuality(airQuality, MaskUtil.getQualityLevel(airQuality), MaskUtil.getQualityStr(airQuality));

            } else {
                baseModel.OnQuality(-1, -1, -1);
            }
            baseModel.OnGears(fanGears, MaskUtil.getFanGears(fanGears));
            // At 255 the battery update is skipped and the last battery display stays, while gears
            // and life are still sent.
            if (battery != 255) {
                baseModel.OnBattery(battery, MaskUtil.getBatteryIcon(batteryCharge, battery)
                        , MaskUtil.getBatteryColor(battery), batteryCharge);
            }

            baseModel.OnLifeTime(MaskUtil.getLifePercentage(lifePercentage), MaskUtil.getLifeColor(lifePercentage));
        }

    }

    @Override
    public void onFan(int fanGears) {
        if (baseModel != null) {
            baseModel.OnSetFanResult(fanGears);
        }
    }

    public void setFanGears(int fan) {
        // Before Connected there is no data source, so the fan command is dropped without notice.
        if (smartMaskDeviceData!=null){
            smartMaskDeviceData.setFanStatus(fan);
        }
    }

    public void getMaskStatus(){
        if (smartMaskDeviceData!=null){
            smartMaskDeviceData.setStatus();
        }
    }

    public void closePower(){
        if (smartMaskDeviceData!=null){
            smartMaskDeviceData.closePower();
        }
    }
}
