/*
 * An amount paired with a unit code, K for thousands and M for millions. It is formatted for
 * display with the matching Persian unit word, and a null or unknown quant prints the bare number.
 */
package com.eldelor.eldelor.data;

public class Price implements Model {
    static final String KILOO = "K";
    static final String MILION = "M";

    String quant;
    int price;

    Price(String quant, int price) {
        this.quant = quant;
        this.price = price;
    }

    @Override
    public String toString() {
        String toReturn = "" + price;
        switch (String.valueOf(quant)) {
            case MILION:
                toReturn += " میلیون";
                break;
            case KILOO:
                toReturn += " هزار";
                break;
        }
        return toReturn;
    }

    /**
     * Multiplies the raw amount before adding the unit word, without converting units: 500 K with
     * count 3 gives "1500 هزار".
     */
    public String toString(int count) {
        String toReturn = "" + (price * count);
        switch (String.valueOf(quant)) {
            case MILION:
                toReturn += " میلیون";
                break;
            case KILOO:
                toReturn += " هزار";
                break;
        }
        return toReturn;
    }
}
