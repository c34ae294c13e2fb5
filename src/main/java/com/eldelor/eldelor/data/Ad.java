/*
 * Holds three public strings, title, image and uri, as a serializable Model.
 */
package com.eldelor.eldelor.data;

public class Ad implements Model {

    public String title;
    public String image;
    public String uri;
}
