package com.evrovan.androidtool.notification.weather;

/** Result of a weather request. */
public interface IRequestCallback {

    void onSucess(Object data);

    /** The weather, with the name of the city it is for. */
    void onSucess(Object data, Object cityName);

    void onError(Object data);
}
