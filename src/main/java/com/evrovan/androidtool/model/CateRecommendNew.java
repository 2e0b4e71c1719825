package com.evrovan.androidtool.model;

/** A recommended category on the category home page. */
public class CateRecommendNew extends TagEntry {
}
