package com.normevik.httplib.weather;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.weather.bean.WeatherNowBean;

/**
 * The weather, from the app's server.
 */
public class WeatherHttpUtils {

    /** The weather now in the city (date yyyy-MM-dd, the answer's language); the listener gets a WeatherNowBean. */
    public void postGetNowWeather(String date, String city, String language, OnHttpNewListener listener) {
        HttpClient.post("weather/now", HttpClient.params("date", date, "city", city, "lang", language), WeatherNowBean.class,
                HttpClient.result(listener::onSuccess, listener::onFailed));
    }
}
