package com.evrovan.androidtool.notification.internal;

/** Something the download layer can fetch and persist as a JSON description. */
public interface Downloadable {

    String getKey();

    String getUrl();

    String generateDescription();

    void parseDescription(String s);

    void parseDescriptionV1(String jsonString);

    String getName();

    long getId();

    int getType();

    int getSubType();

    String getTypeString();

    long getOffset();
}
