/*
 * Immutable record pairing a title with its Condition list, built by Organ.readInjury. toString
 * yields the title.
 */
package com.eldelor.eldelor.data;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class Injury implements Model {

    public final String title;
    public final ArrayList<Model> conditions;

    Injury(String title, ArrayList<Model> conditions) {
        this.title = title;
        this.conditions = conditions;
    }

    @Override
    public String toString() {
        return title;
    }
}
