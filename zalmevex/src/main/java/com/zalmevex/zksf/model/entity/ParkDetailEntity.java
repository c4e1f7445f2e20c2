/*
 * Holds the details of one car park as plain strings: its identity and category, picture data,
 * total and available berth counts, address, opening and closing times, fee rates, a display
 * level, two corner coordinate pairs and a default floor id. Instances are filled either all at
 * once through the full constructor or field by field through setters after the no-argument
 * constructor, and are read back through getters. The class implements Serializable, so instances
 * can be passed through Java serialization as long as every field stays a String or another
 * serializable type.
 */
package com.zalmevex.zksf.model.entity;

import java.io.Serializable;

public class ParkDetailEntity implements Serializable {
    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * without going through the accessors.
     */
    String carparkid;
    String categoryName;
    String name;
    String picarr;
    /**
     * Berth counts are kept as text, so callers that compute with them must parse them and handle
     * non-numeric or null values themselves.
     */
    String totalBerth;
    String enableBerth;
    String address;
    String opentime;
    String closetime;
    String feeRates;
    String showLevel;
    /**
     * The corner coordinates are stored as separate longitude and latitude strings; nothing checks
     * that they form a valid pair or that left-bottom and right-top are consistent.
     */
    String leftBottomLon;
    String leftBottomLat;
    String rightTopLon;
    String rightTopLat;
    String defaultFloorid;

    public String getCarparkid() {
        return carparkid;
    }

    public void setCarparkid(String carparkid) {
        this.carparkid = carparkid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicarr() {
        return picarr;
    }

    public void setPicarr(String picarr) {
        this.picarr = picarr;
    }

    public String getTotalBerth() {
        return totalBerth;
    }

    public void setTotalBerth(String totalBerth) {
        this.totalBerth = totalBerth;
    }

    public String getEnableBerth() {
        return enableBerth;
    }

    public void setEnableBerth(String enableBerth) {
        this.enableBerth = enableBerth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
    }

    public String getFeeRates() {
        return feeRates;
    }

    public void setFeeRates(String feeRates) {
        this.feeRates = feeRates;
    }

    public String getShowLevel() {
        return showLevel;
    }

    public void setShowLevel(String showLevel) {
        this.showLevel = showLevel;
    }

    public String getLeftBottomLon() {
        return leftBottomLon;
    }

    public void setLeftBottomLon(String leftBottomLon) {
        this.leftBottomLon = leftBottomLon;
    }

    public String getLeftBottomLat() {
        return leftBottomLat;
    }

    public void setLeftBottomLat(String leftBottomLat) {
        this.leftBottomLat = leftBottomLat;
    }

    public String getRightTopLon() {
        return rightTopLon;
    }

    public void setRightTopLon(String rightTopLon) {
        this.rightTopLon = rightTopLon;
    }

    public String getRightTopLat() {
        return rightTopLat;
    }

    public void setRightTopLat(String rightTopLat) {
        this.rightTopLat = rightTopLat;
    }

    public String getDefaultFloorid() {
        return defaultFloorid;
    }

    public void setDefaultFloorid(String defaultFloorid) {
        this.defaultFloorid = defaultFloorid;
    }

    /**
     * All sixteen parameters are Strings, so passing them in the wrong order still compiles and
     * silently puts values into the wrong fields; the order must follow the field declaration
     * order shown above.
     */
    public ParkDetailEntity(String carparkid, String categoryName, String name, String picarr, String totalBerth, String enableBerth, String address, String opentime, String closetime, String feeRates, String showLevel, String leftBottomLon, String leftBottomLat, String rightTopLon, String rightTopLat, String defaultFloorid) {
        this.carparkid = carparkid;
        this.categoryName = categoryName;
        this.name = name;
        this.picarr = picarr;
        this.totalBerth = totalBerth;
        this.enableBerth = enableBerth;
        this.address = address;
        this.opentime = opentime;
        this.closetime = closetime;
        this.feeRates = feeRates;
        this.showLevel = showLevel;
        this.leftBottomLon = leftBottomLon;
        this.leftBottomLat = leftBottomLat;
        this.rightTopLon = rightTopLon;
        this.rightTopLat = rightTopLat;
        this.defaultFloorid = defaultFloorid;
    }

    /**
     * Leaves every field null until a setter is called, so readers must allow for null values.
     */
    public ParkDetailEntity() {
    }
}
