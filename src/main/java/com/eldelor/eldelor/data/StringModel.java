/*
 * Wraps a single string as a serializable Model; toString returns it unchanged.
 */
package com.eldelor.eldelor.data;

public class StringModel implements Model {
    public String string;

    public StringModel(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
