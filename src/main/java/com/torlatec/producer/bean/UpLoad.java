/*
 * Holds the file path string of one upload, with a getter and setter.
 */
package com.torlatec.producer.bean;

public class UpLoad {

    private String file_path;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
