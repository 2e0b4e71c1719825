package com.evrovan.androidtool.voiceassistant;

/** The voice assistant guide bubble. */
public class VoiceGuideInfo {

    public String imageUrl;

    public long startTime;

    public long endTime;
}
