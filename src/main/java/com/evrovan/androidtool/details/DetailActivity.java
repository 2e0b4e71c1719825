package com.evrovan.androidtool.details;

/**
 * Current name of the details screen; LegacyDetailActivity forwards here.
 */
public class DetailActivity extends AppDetailsActivity {
}
