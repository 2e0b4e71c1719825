package com.evrovan.androidtool.model;

import java.util.List;

/** Personal center page data. */
public class PersonalCenterEntity {

    public int status;

    public PersonalCenterData data;

    public static class PersonalCenterData {

        public int userSignCoins;

        public int speedUpCoins;

        public List<PersonalCenterApp> apps;

        public static class PersonalCenterApp {

            public String appid;

            public String name;

            public String packageName;

            public String icon;

            public String description;

            public String size;

            public int downloadCount;

            public String downloadUrl;

            public String appmd5;

            public String score;

            public String version;

            public int versionCode;

            public int coins;
        }
    }
}
