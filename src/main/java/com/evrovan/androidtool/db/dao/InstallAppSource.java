package com.evrovan.androidtool.db.dao;

/**
 * A package whose install was recorded.
 */
public class InstallAppSource {

    private String pname;

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }
}
