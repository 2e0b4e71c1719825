package com.evrovan.androidtool.db.dao;

/**
 * One installed (or once installed) app as the local app table keeps it. status: 0 present, 1
 * version changed, 2 removed. appType 1 marks a game, null means not known yet.
 */
public class LocalApp {

    private String pname;
    private String name;
    private String namepy;
    private String location;
    private long size;
    private String smd5;
    private String pmd5;
    private String fmd5;
    private int vc;
    private String vn;
    private int sys;
    private int status;
    private int up;
    private Integer appType;

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamepy() {
        return namepy;
    }

    public void setNamepy(String namepy) {
        this.namepy = namepy;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSmd5() {
        return smd5;
    }

    public void setSmd5(String smd5) {
        this.smd5 = smd5;
    }

    public String getPmd5() {
        return pmd5;
    }

    public void setPmd5(String pmd5) {
        this.pmd5 = pmd5;
    }

    public String getFmd5() {
        return fmd5;
    }

    public void setFmd5(String fmd5) {
        this.fmd5 = fmd5;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }
}
