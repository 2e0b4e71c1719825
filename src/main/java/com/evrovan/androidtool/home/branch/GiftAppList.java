package com.evrovan.androidtool.home.branch;

import java.util.ArrayList;

/** The gift list answer: a plain JSON array of gift apps. */
public class GiftAppList extends ArrayList<GiftAppEntry> {
}
