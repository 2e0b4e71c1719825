package com.evrovan.androidtool.home.branch;

import java.util.ArrayList;

/** One page of the essential list as the server sends it: a JSON array of groups. */
public class EssentialData extends ArrayList<EssentialItemEntity> {

    private static final long serialVersionUID = 1L;
}
