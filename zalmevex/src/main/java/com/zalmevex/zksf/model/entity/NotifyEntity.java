/*
 * Holds one notice's id, title and time as strings; NotifyAdapter shows the title and time per row
 * and returns the id by position.
 */
package com.zalmevex.zksf.model.entity;

public class NotifyEntity {
    String id;
    String title;
    String time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public NotifyEntity(String id, String title, String time) {
        this.id = id;
        this.title = title;
        this.time = time;
    }
}
