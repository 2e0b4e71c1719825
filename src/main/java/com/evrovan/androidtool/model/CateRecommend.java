package com.evrovan.androidtool.model;

/** A recommended category on the category list page. */
public class CateRecommend extends TagEntry {
}
