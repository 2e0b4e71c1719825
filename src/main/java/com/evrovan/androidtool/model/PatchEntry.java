package com.evrovan.androidtool.model;

import java.io.Serializable;

/** An incremental update for one package: diff file, diff size and full apk size. */
public class PatchEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String packagename;

    public int versioncode;

    public String diff_filepath;

    public double filesize;

    public double size;
}
