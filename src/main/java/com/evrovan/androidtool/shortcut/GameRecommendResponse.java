package com.evrovan.androidtool.shortcut;

import com.evrovan.androidtool.model.AppEntry;

import java.util.List;

/** The game folder's recommended apps. */
public class GameRecommendResponse {

    public List<AppEntry> apps;
}
