package com.normevik.httplib.weather.bean;

/**
 * The weather now: the temperature (°C), the condition's code and its text.
 */
public class WeatherNowDataBean {
    private String tmp;
    private String cond_code;
    private String cond_txt;

    public String getTmp() {
        return tmp;
    }

    public String getCond_code() {
        return cond_code;
    }

    public String getCond_txt() {
        return cond_txt;
    }
}
