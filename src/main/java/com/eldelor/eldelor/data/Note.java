/*
 * Serializable pair of a number n and a text body.
 */
package com.eldelor.eldelor.data;

public class Note implements Model {

    public int n;
    public String body;
}
