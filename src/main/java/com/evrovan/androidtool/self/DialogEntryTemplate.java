package com.evrovan.androidtool.self;

/** Server-sent replacement texts for the upgrade prompts; a null entry keeps the built-in one. */
public class DialogEntryTemplate {

    public DialogEntry apkEntry;

    public DialogEntry cacheEntry;

    public DialogEntry selfUpdateEntry;

    public DialogEntry clickUpdateEntry;

    public DialogEntry patchEntry;

    public DialogEntry installEntry;

    public DialogEntry zeroApkEntry;

    public DialogEntry zeroCacheEntry;

    public DialogEntry zeroClickUpdateEntry;

    public DialogEntry zeroInstallEntry;

    public DialogEntry zeroPatchEntry;

    public DialogEntry zeroSelfUpdateEntry;

    public int download_dialog_show;

    public int first_dialog_show;

    public int first_dialog_show_interval;
}
