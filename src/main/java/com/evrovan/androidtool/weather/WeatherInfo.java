package com.evrovan.androidtool.weather;

import java.util.List;

/** The weather for one place: its city, the current conditions and the days' forecasts. */
public class WeatherInfo {

    public String city;

    public CurrentWeatherInfo current;

    /** Day by day, yesterday first, so index 1 is today. */
    public List<WeatherItem> list;

    public static class CurrentWeatherInfo {

        /** Weather code, picks the icon. */
        public String img;

        public String weather;

        public String temp;

        /** Air quality index; negative when unknown. */
        public int aq = -1;

        public PmInfo pm;
    }

    public static class PmInfo {

        /** The air quality's name, such as its level. */
        public String name;

        /** The air quality index it is named from. */
        public int value;
    }

    public static class WeatherItem {

        public String date;

        public String img;

        public String weather;

        public String high_temp;

        public String low_temp;
    }
}
