/*
 * Holds a name, longitude, latitude and content text as strings, which the constructor sets and
 * the getters read back.
 */
package com.zalmevex.zksf.model.entity;

public class SwClassfyEntity {
    String name;
    String lon;
    String lat;
    String content;

    public String getName() {
        return name;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getContent() {
        return content;
    }

    /**
     * The longitude comes before the latitude here, the reverse of RoomListEntity.
     */
    public SwClassfyEntity(String name, String lon, String lat, String content) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
        this.content = content;
    }
}
