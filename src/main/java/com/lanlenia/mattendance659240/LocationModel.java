/*
 * Holds one location reading (latitude and longitude as strings, an age and a validity flag), set
 * by the constructor and returned through getters.
 */
package com.lanlenia.mattendance659240;

public class LocationModel {

    String latitude, longitude;
    /**
     * These defaults are always overwritten, since the only constructor assigns every field.
     */
    long age = 0;
    boolean isValid = false;

    public LocationModel(String latitude, String longitude, long age, boolean isValid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.age = age;
        this.isValid = isValid;
    }

    public boolean isValid() {
        return isValid;
    }

    public long getAge() {
        return age;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
