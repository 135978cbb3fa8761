package com.weldanor.screenshotlite.gallery;

import java.io.Serializable;

/**
 * One image of the gallery: its file path, the name shown for it and its date as text.
 * Serializable so the gallery can pass the whole list to the slideshow in a Bundle.
 */
public class ImageItem implements Serializable {
    /**
     * All fields are Strings, so default serialization covers the class. Each field stays null
     * until its setter runs.
     */
    private String path;
    private String bucketName;
    private String date;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
