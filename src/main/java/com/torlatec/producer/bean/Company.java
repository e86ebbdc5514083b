/*
 * Holds a company's id, name, logo, region, region id, address and phone as plain strings with
 * getters and setters; nothing is checked or converted, so unset values are null.
 */
package com.torlatec.producer.bean;

public class Company {

    private String company_id;
    private String company_name;
    private String company_logo;
    /**
     * Region and region_id are stored independently; nothing here keeps the name matching the id.
     */
    private String region;
    private String region_id;
    private String address;
    /**
     * Kept as text, so leading zeros and separators stay as given.
     */
    private String company_tel;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany_tel() {
        return company_tel;
    }

    public void setCompany_tel(String company_tel) {
        this.company_tel = company_tel;
    }
}
