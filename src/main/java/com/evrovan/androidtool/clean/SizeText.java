package com.evrovan.androidtool.clean;

/** A formatted size split into its number and its unit, e.g. "12.5" and "MB". */
public class SizeText {

    public String value;
    public String suffix;

    public SizeText(String value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }
}
