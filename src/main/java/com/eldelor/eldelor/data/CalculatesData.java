/*
 * Two public int fields with no behavior. Unlike the other data types here, it does not implement
 * Model.
 */
package com.eldelor.eldelor.data;

public class CalculatesData {
    public int wergild_value;
    public int coin_value;
}
