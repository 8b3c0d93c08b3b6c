package com.normevik.httplib.weather.bean;

/**
 * The server's answer on the weather now: its data holds the weather as JSON (a WeatherNowDataBean).
 */
public class WeatherNowBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String weatherData;

        public String getWeatherData() {
            return weatherData;
        }
    }
}
