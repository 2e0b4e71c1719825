package com.evrovan.androidtool.model;

import java.util.List;

/** An app recommended next to another app. */
public class RecommendItem extends AppEntityBean {

    public static class RelatedApps {

        private List<RecommendItem> data;

        public List<RecommendItem> getData() {
            return data;
        }
    }
}
