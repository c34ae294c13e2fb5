/*
 * Serializable id and name pair whose toString returns only the name.
 */
package com.eldelor.eldelor.data;

public class City implements Model {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
