package com.evrovan.androidtool.video;

/** What a list video player shows: the video, its poster and title, and where it sits for reports. */
public class VideoPlayInfo {

    public final String videoUrl;
    public final String posterUrl;
    public final String title;
    public final String curPage;
    public final int position;

    public VideoPlayInfo(String videoUrl, String posterUrl, String title, String curPage, int position) {
        this.videoUrl = videoUrl;
        this.posterUrl = posterUrl;
        this.title = title;
        this.curPage = curPage;
        this.position = position;
    }
}
