/*
 * Serializable place with a name, map coordinates, an address, phone numbers, link Ads, a
 * description and a pin resource id. toString returns the name.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class Place implements Model {

    public int id;
    public String name;
    public int pinResID;
    public String address;
    public double latitude;
    public double longitude;
    public List<String> phone_numbers;
    public List<Ad> links;
    public String description;

    @Override
    public String toString() {
        return name;
    }
}
