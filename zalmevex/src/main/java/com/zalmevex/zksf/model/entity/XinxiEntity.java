/*
 * Holds one record of room-related text fields, including room id, sex, area name, building name
 * and three further codes, set either together through the constructor or one by one through
 * setters. Unlike ParkDetailEntity it does not implement Serializable.
 */
package com.zalmevex.zksf.model.entity;

public class XinxiEntity {
    String roomid;
    String sex;
    String areaname;
    String nd;
    String buildname;
    String sfbz;
    String cwh;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getNd() {
        return nd;
    }

    public void setNd(String nd) {
        this.nd = nd;
    }

    public String getBuildname() {
        return buildname;
    }

    public void setBuildname(String buildname) {
        this.buildname = buildname;
    }

    public String getSfbz() {
        return sfbz;
    }

    public void setSfbz(String sfbz) {
        this.sfbz = sfbz;
    }

    public String getCwh() {
        return cwh;
    }

    public void setCwh(String cwh) {
        this.cwh = cwh;
    }

    /**
     * The seven String parameters are assigned by position, so arguments given in the wrong order
     * compile without error but fill the wrong fields.
     */
    public XinxiEntity(String roomid, String sex, String areaname, String nd, String buildname, String sfbz, String cwh) {
        this.roomid = roomid;
        this.sex = sex;
        this.areaname = areaname;
        this.nd = nd;
        this.buildname = buildname;
        this.sfbz = sfbz;
        this.cwh = cwh;
    }

    public XinxiEntity() {
    }
}
