/*
 * Holds update information: a description, download url, version, a long length and an isUpdate
 * flag kept as a string.
 */
package com.torlatec.producer.bean;

public class Update {

    private String description;
    private String url;
    private String version;
    /**
     * The only numeric field; it is 0 when never set.
     */
    private long length;
    /**
     * A string rather than a boolean; its values are not checked here.
     */
    private String isUpdate;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }
}
