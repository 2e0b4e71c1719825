/*
 * Button title plus font and background colours, kept as the raw JSON strings.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

public class ButtonInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("font_color")
    public String fontColor;

    @SerializedName("bg_color")
    public String bgColor;
}
