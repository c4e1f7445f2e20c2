/*
 * Holds a floor id and a name as strings, written only through setters.
 */
package com.zalmevex.zksf.model.entity;

public class FloorEntity {
    String floorid;
    String name;

    public void setFloorid(String floorid) {
        this.floorid = floorid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
