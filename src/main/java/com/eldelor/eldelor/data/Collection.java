/*
 * Serializable holder of a title, a type, n, a has_rule flag and an id, with no behavior.
 */
package com.eldelor.eldelor.data;

public class Collection implements Model {
    public String title;
    public String type;
    public int n;
    public boolean has_rule;
    public int id;
}
