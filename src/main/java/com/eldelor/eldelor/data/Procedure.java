/*
 * Serializable procedure with an id, a name, an image, text fields and an as_request flag.
 * toString returns the name.
 */
package com.eldelor.eldelor.data;

public class Procedure implements Model {
    public int id;
    public String name;
    public String image;
    public String definition;
    public String way;
    public String ducs;
    public boolean as_request;

    @Override
    public String toString() {
        return name;
    }
}
