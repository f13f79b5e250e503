/*
 * Holds the data for one ad as plain fields. Every string field starts as the empty string and age
 * starts at -1. JsonRequester.buildUrl reads the zone id that the constructor sets, TrackingTask
 * reads areaidx and advidx for its log URLs, and OrderComparator sorts entries by order. Getters
 * and setters do no checking, so a null passed to a setter comes back from its getter as is.
 */
package com.prilatec.sdk;

public class AdEntry {
    /**
     * Size labels written as width, then height, joined by "x"; nothing in this class checks width
     * or height against them.
     */
    public static final String BANNER_320x50   = "320x50";
    public static final String BANNER_300x250  = "300x250";
    public static final String BANNER_320x100  = "320x100";

    /**
     * Gender codes for setGender, which still takes any string, these or not.
     */
    public static String FEMALE = "f";

    public static String MALE   = "m";



    /**
     * The zone id given here is the area_idx that buildUrl sends, so an entry can be requested
     * right after construction while every other field keeps its default.
     */
    public AdEntry(String zoneid) {
        this.zoneid = zoneid;
    }

    private String bannerid      = "";

    private String campaignid    = "";

    private String zoneid        = "";

    private String width         = "";

    private String height        = "";

    private String adcode        = "";

    private String pubid         = "";

    private String adtype        = "";

    private String logurl        = "";

    /**
     * Sent by TrackingTask as the a parameter of both log URLs.
     */
    private String advidx        = "";

    /**
     * Sent by TrackingTask as the z parameter of both log URLs; it is kept apart from zoneid,
     * which goes to the serving request instead.
     */
    private String areaidx       = "";

    /**
     * OrderComparator compares this as a whole number, so "9" sorts before "10". A null value makes
     * that comparison throw.
     */
    private String order         = "";

    private String gender        = "";

    /**
     * Starts at -1 rather than 0; setAge accepts any int with no range check.
     */
    private int age         = -1;

    private String keyword       = "";

    private String directNo      = "";

    private String bSize = "";



    public String getBannerid() {
        return bannerid;
    }


    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }


    public String getCampaignid() {
        return campaignid;
    }


    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }


    public String getZoneid() {
        return zoneid;
    }


    /**
     * A later buildUrl call puts the new zone in area_idx.
     */
    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }


    public String getWidth() {
        return width;
    }


    public void setWidth(String width) {
        this.width = width;
    }


    public String getHeight() {
        return height;
    }


    public void setHeight(String height) {
        this.height = height;
    }


    public String getAdcode() {
        return adcode;
    }


    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }


    public String getPubid() {
        return pubid;
    }


    public void setPubid(String pubid) {
        this.pubid = pubid;
    }


    public String getAdtype() {
        return adtype;
    }


    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }


    public String getLogurl() {
        return logurl;
    }


    public void setLogurl(String logurl) {
        this.logurl = logurl;
    }


    public String getAdvidx() {
        return advidx;
    }


    public void setAdvidx(String advidx) {
        this.advidx = advidx;
    }


    public String getAreaidx() {
        return areaidx;
    }


    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }


    public String getOrder() {
        return order;
    }


    public void setOrder(String order) {
        this.order = order;
    }


    public String getGender() {
        return gender;
    }


    public void setGender(String gender) {
        this.gender = gender;
    }


    public int getAge() {
        return age;
    }


    public void setAge(int age) {
        this.age = age;
    }


    public String getKeyword() {
        return keyword;
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    public String getDirectNo() {
        return directNo;
    }


    public void setDirectNo(String directNo) {
        this.directNo = directNo;
    }


    public String getbSize() {
        return bSize;
    }


    public void setbSize(String bSize) {
        this.bSize = bSize;
    }


    @Override
    public String toString() {
        // Prints zoneid, adcode, pubid, adtype, advidx, areaidx and bSize only; ids, dimensions,
        // logurl, order and the targeting fields are left out.
        return "AdEntry{" +
                "zoneid='" + zoneid + '\'' +
                ", adcode='" + adcode + '\'' +
                ", pubid='" + pubid + '\'' +
                ", adtype='" + adtype + '\'' +
                ", advidx='" + advidx + '\'' +
                ", areaidx='" + areaidx + '\'' +
                ", bSize='" + bSize + '\'' +
                '}';
    }
}
