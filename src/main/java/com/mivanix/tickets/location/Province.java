/*
 * Holds a province's name and coordinates and turns them into ContentValues, which ProvinceDao
 * inserts into the ostan table.
 */
package com.mivanix.tickets.location;

import android.content.ContentValues;

public class Province {
    String name;
    Double latitude;
    Double longitude;

    public Province(int id, String name, Double latitude, Double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Keys match the ostan column names; a null latitude or longitude is stored as a null value,
     * giving a NULL column.
     */
    public static ContentValues toContentValues(Province province) {
        ContentValues values = new ContentValues();
        values.put("name", province.getName());
        values.put("latitude", province.getLatitude());
        values.put("longitude", province.getLongitude());
        return values;
    }
}
