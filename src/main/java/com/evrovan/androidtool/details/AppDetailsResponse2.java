package com.evrovan.androidtool.details;

import java.util.ArrayList;
import java.util.List;

/** Apps recommended after an install, and the packages for which no recommendation should show. */
public class AppDetailsResponse2 {

    public List<AppDetailItem> items = new ArrayList<>();

    public List<String> unShowList = new ArrayList<>();
}
