package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Ads for the clean report: bidding cards plus plain app ads. */
public class AdListResponse {

    @SerializedName("cards")
    public List<AdCardItem> cards;

    @SerializedName("adList")
    public List<AdEntity> adList;

    public static class AdCardItem extends AdEntity {

        private String positionSuffix = "";

        public void setPositionSuffix(String positionSuffix) {
            this.positionSuffix = positionSuffix == null ? "" : positionSuffix;
        }

        @Override
        public AppEntry toAppEntry(String curPage) {
            return super.toAppEntry(curPage == null ? positionSuffix : curPage + positionSuffix);
        }
    }
}
