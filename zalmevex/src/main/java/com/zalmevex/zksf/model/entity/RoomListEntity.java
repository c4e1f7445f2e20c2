/*
 * Holds a data string with latitude, longitude and a floor id, all as strings, which the
 * constructor sets and the getters read back.
 */
package com.zalmevex.zksf.model.entity;

public class RoomListEntity {
    String data;
    String lat;
    String lon;
    String floorId;

    public String getData() {
        return data;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getFloorId() {
        return floorId;
    }

    /**
     * The latitude comes before the longitude here, the reverse of ClassifyEntity and
     * SwClassfyEntity.
     */
    public RoomListEntity(String data, String lat, String lon, String floorId) {
        this.data = data;
        this.lat = lat;
        this.lon = lon;
        this.floorId = floorId;
    }
}
