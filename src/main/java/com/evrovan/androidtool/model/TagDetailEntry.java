/*
 * Extends TagEntry with a list of detail tags and three fields that start unselected, empty and at
 * -1.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TagDetailEntry extends TagEntry {

    @SerializedName("detail")
    public ArrayList<TagEntry> detail;

    public boolean selected = false;

    public String extra = "";

    public int position = -1;
}
