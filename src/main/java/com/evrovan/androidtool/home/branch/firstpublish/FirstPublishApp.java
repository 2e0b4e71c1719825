package com.evrovan.androidtool.home.branch.firstpublish;

import com.evrovan.androidtool.model.AppEntityBean;

/** An app in a first-publish group; the compact app record of the list endpoints. */
public class FirstPublishApp extends AppEntityBean {
}
