/*
 * Serializable holder of an id, a name, an image and a list of Procedure entries.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class Category implements Model {
    public int id;
    public String name;
    public String image;
    public List<Procedure> procedures;
}
