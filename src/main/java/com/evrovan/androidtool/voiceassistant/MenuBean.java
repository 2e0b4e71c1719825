package com.evrovan.androidtool.voiceassistant;

/** One option of a menu answer; tapping it searches its keyword (its name when none). */
public class MenuBean {

    public String name;

    public String keyword;
}
