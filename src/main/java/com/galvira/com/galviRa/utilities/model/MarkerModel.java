/*
 * A report with position, type and address. It has no setters or constructor arguments, so its
 * fields keep their defaults unless set reflectively.
 */
package com.galvira.com.galviRa.utilities.model;

public class MarkerModel {
    private double lat;
    private double lng;
    private String type;
    private String addr;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public String getAddr() {
        return addr;
    }
}
