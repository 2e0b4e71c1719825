package com.evrovan.androidtool.self;

/** Texts of a confirm dialog. */
public class DialogEntry {

    public String title;

    public String message;

    public String downloadtext;

    public String canceltext;

    public int download_button_positon;
}
