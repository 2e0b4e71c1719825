package com.evrovan.androidtool.adimage.model;

import java.util.List;

/** Image ads loaded for one page. */
public class AdImageModel {

    public List<AdItem> items;

    public AdImageModel(List<AdItem> items) {
        this.items = items;
    }
}
