package com.evrovan.androidtool.lockscreen;

import com.evrovan.androidtool.R;

/** Maps a weather code (0 clear, 1 cloudy, 2 overcast, 3-12 and 19, 21-25 rain, ...) to its icons. */
public class WeatherIconMapper {

    public static class WeatherIcon {
        public final int dayIcon;
        public final int nightIcon;

        WeatherIcon(int dayIcon, int nightIcon) {
            this.dayIcon = dayIcon;
            this.nightIcon = nightIcon;
        }
    }

    private static final WeatherIcon CLEAR = new WeatherIcon(R.drawable.weather_clear_day, R.drawable.weather_clear_night);
    private static final WeatherIcon CLOUDY = new WeatherIcon(R.drawable.weather_cloudy_day, R.drawable.weather_cloudy_night);
    private static final WeatherIcon OVERCAST = new WeatherIcon(R.drawable.weather_overcast, R.drawable.weather_overcast);
    private static final WeatherIcon RAIN = new WeatherIcon(R.drawable.weather_rain, R.drawable.weather_rain);
    private static final WeatherIcon THUNDER = new WeatherIcon(R.drawable.weather_thunder, R.drawable.weather_thunder);
    private static final WeatherIcon SNOW = new WeatherIcon(R.drawable.weather_snow, R.drawable.weather_snow);
    private static final WeatherIcon FOG = new WeatherIcon(R.drawable.weather_fog, R.drawable.weather_fog);
    private static final WeatherIcon DUST = new WeatherIcon(R.drawable.weather_dust, R.drawable.weather_dust);

    public static WeatherIcon lookup(String img) {
        int code;
        try {
            code = Integer.parseInt(img.trim());
        } catch (Exception e) {
            return CLOUDY;
        }
        switch (code) {
            case 0:
                return CLEAR;
            case 1:
                return CLOUDY;
            case 2:
                return OVERCAST;
            case 4:
            case 5:
                return THUNDER;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
                return SNOW;
            case 18:
            case 53:
                return FOG;
            case 20:
            case 29:
            case 30:
            case 31:
                return DUST;
            default:
                return (code >= 3 && code <= 12) || code == 19 || (code >= 21 && code <= 25) ? RAIN : CLOUDY;
        }
    }
}
