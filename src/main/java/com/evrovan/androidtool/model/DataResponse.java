package com.evrovan.androidtool.model;

/** Ad config wrapped under "data", the form of the bundled asset. */
public class DataResponse {

    public AdConfigItem.AdConfigPayload data;
}
