/*
 * Immutable, serializable record of one injury condition, filled from organs.xml by
 * Organ.readCondition. The package-private constructor means only this package can create one, and
 * toString returns the title for display.
 */
package com.eldelor.eldelor.data;

@SuppressWarnings({"UnusedDeclaration"})
public class Condition implements Model {

    public final String title;
    public final double wergild_value;
    public final boolean is_expandable;
    public final String percentage_text;
    public final int max_percentage;
    public final int percentage_step;

    Condition(String title, double wergild_value, boolean is_expandable, String percentage_text, int max_percentage, int percentage_step) {
        this.title = title;
        this.wergild_value = wergild_value;
        this.is_expandable = is_expandable;
        this.percentage_text = percentage_text;
        this.max_percentage = max_percentage;
        this.percentage_step = percentage_step;
    }

    @Override
    public String toString() {
        return title;
    }
}
