/*
 * Holds a child name with a longitude and latitude, all as strings, which the constructor sets and
 * the getters read back.
 */
package com.zalmevex.zksf.model.entity;

public class ClassifyEntity {
    String childName;
    String lon;
    String lat;

    public String getChildName() {
        return childName;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    /**
     * The longitude comes before the latitude here.
     */
    public ClassifyEntity(String childName, String lon, String lat) {
        this.childName = childName;
        this.lon = lon;
        this.lat = lat;
    }
}
