package com.evrovan.androidtool.model;

import java.util.List;

/** Data about games the user booked before release. */
public class GameBookData {

    public static class DownloadData {
        public List<BookAppEntity> list;
    }
}
