/*
 * File name and extension, both starting as empty strings rather than null.
 */
package com.evrovan.androidtool.model;

public class FileInfo {
    public String name = "";
    public String extension = "";
}
