package com.evrovan.androidtool.model;

import com.evrovan.androidtool.details.AppDetailItem;

import java.util.List;

/** One page of console games. */
public class ConsoleGameList {

    public List<AppDetailItem> apps;
}
