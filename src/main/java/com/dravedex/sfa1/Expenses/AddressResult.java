package com.dravedex.sfa1.Expenses;

/**
 * One geocoder match of the address search: its name, position and locality.
 */
public class AddressResult {
    public String name;
    public double latitude;
    public double longitude;
    public String locality;

    public AddressResult(String name, double latitude, double longitude, String locality) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locality = locality;
    }
}
