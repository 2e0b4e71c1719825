/*
 * Named group whose list key holds TagDetailEntry items, both filled by Gson.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CateGroup {

    @SerializedName("name")
    public String name;

    @SerializedName("list")
    public ArrayList<TagDetailEntry> list;
}
