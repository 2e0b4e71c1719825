package com.evrovan.androidtool.home.branch;

import java.util.ArrayList;

/** One page of the gift list (offset/limit): a plain JSON array of gift apps. */
public class GiftListData extends ArrayList<GiftAppEntry> {
}
