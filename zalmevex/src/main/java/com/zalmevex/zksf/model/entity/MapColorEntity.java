/*
 * Holds a gid with its colour and type, all as strings, which the constructor sets once and the
 * getters read back.
 */
package com.zalmevex.zksf.model.entity;

public class MapColorEntity {
    String gid;
    String color;
    String type;

    public String getGid() {
        return gid;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

    public MapColorEntity(String gid, String color, String type) {
        this.gid = gid;
        this.color = color;
        this.type = type;
    }
}
