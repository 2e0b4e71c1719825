package com.evrovan.androidtool.appfile;

import java.io.Serializable;

/** A file an app left on storage, offered for cleaning once the app is removed. */
public class AppFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String packageName;

    public String appName;

    public String packagePath;

    public String filePath;

    public long trashSize;
}
