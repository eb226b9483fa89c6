/*
 * Holds four strings, a URL and the names of a destination directory, a zip file and an offline
 * source directory, with setters that return this for chaining. No value is checked or derived,
 * and unset fields stay null. The fields are package-private, so same-package code can also read
 * them directly.
 */
package com.quavodor.application.model.data;

public class DownloadDetail {
    String url;
    String destinationDirName;
    String zipFileName;
    String offlineSourceDirName;

    public String getUrl() {
        return url;
    }

    public DownloadDetail setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDestinationDirName() {
        return destinationDirName;
    }

    public DownloadDetail setDestinationDirName(String destinationDirName) {
        this.destinationDirName = destinationDirName;
        return this;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public DownloadDetail setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
        return this;
    }

    public String getOfflineSourceDirName() {
        return offlineSourceDirName;
    }

    public DownloadDetail setOfflineSourceDirName(String offlineSourceDirName) {
        this.offlineSourceDirName = offlineSourceDirName;
        return this;
    }
}
