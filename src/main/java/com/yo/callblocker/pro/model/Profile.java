/*
 * Describes one backup file location with four independent strings and a list of paths, each null
 * until its setter runs.
 */
package com.yo.callblocker.pro.model;

import java.util.ArrayList;

/**
 * A backup file found on storage: name (file name), path (full path), folder path and folder name
 * (of its parent folder), paths (all backup paths found).
 */
public class Profile {

    private String name;
    private String path;
    private String folderPath;
    private String folderName;
    /**
     * setPaths keeps the caller's list reference as given, without copying it.
     */
    private ArrayList<String> paths;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
