/*
 * One pricing bracket of a Petition. start and end bound the amount, and type chooses whether get
 * returns a percentage of that amount or a fixed price plus an optional percentage. isInside and
 * get both scale K values by 1000 and M values by 1000000 before comparing or adding, and results
 * are formatted through FormatHelper.getPrice.
 */
package com.eldelor.eldelor.data;

import com.eldelor.eldelor.views.inheritedViews.FormatHelper;

class PetitionPrice implements Model {

    public String type;
    private Price price;
    private double percentage;

    public Price start;
    public Price end;

    /**
     * Start is inclusive, end is exclusive, and a null bound leaves that side open. For start (K,
     * 500) and end (M, 1) the limits are 500000 and 1000000, so 750000 is inside and 1000000 is
     * not. String.valueOf turns a null quant into "null", which matches no case and leaves the
     * bound unscaled. Scaling uses int arithmetic, so scaled bounds must fit in an int.
     */
    boolean isInside(int price) {
        boolean insideStart = true;
        boolean insideEnd = true;
        int staticValue;
        if (start != null) {
            staticValue = start.price;
            switch (String.valueOf(start.quant)) {
                case Price.KILOO:
                    staticValue *= 1000;
                    break;
                case Price.MILION:
                    staticValue *= 1000000;
                    break;
            }
            if (price < staticValue)
                insideStart = false;
        }
        if (end != null) {
            staticValue = end.price;
            switch (String.valueOf(end.quant)) {
                case Price.KILOO:
                    staticValue *= 1000;
                    break;
                case Price.MILION:
                    staticValue *= 1000000;
                    break;
            }

            if (price >= staticValue)
                insideEnd = false;
        }

        return insideStart && insideEnd;
    }

    /**
     * The label depends on which bounds are nonzero: start only, both, or end only. A null bound
     * is unbounded, like a zero one. When both are zero the result is an empty string.
     */
    @Override
    public String toString() {
        String toReturn = "";
        // Example: start (K, 500) with end (M, 1) gives "از 500 هزار تا 1 میلیون", while the same
        // start alone gives "بیشتر از 500 هزار".
        if (start != null && start.price != 0 && (end == null || end.price == 0))
            toReturn += "بیشتر از " + start.toString();
        else if (start != null && start.price != 0)
            toReturn += "از " + start.toString() + " تا " + end.toString();
        else if (end != null && end.price != 0)
            toReturn += "تا " + end.toString();
        return toReturn;
    }

    /**
     * The type values that get recognizes; any other type makes get return an empty string.
     */
    private static final String TYPE_PRICE = "price";
    private static final String TYPE_PERCENTAGE = "percentage";

    PetitionPrice(String type, Price price, double percentage, Price start, Price end) {
        this.type = type;
        this.price = price;
        this.percentage = percentage;

        this.start = start;
        this.end = end;
    }

    /**
     * For type percentage with 2.5 and an amount of 2000000, the result is 50000. For type price
     * with price (K, 300), percentage 1 and an amount of 10000000, the result is 300000 + 100000 =
     * 400000. Here the fixed price is scaled in double arithmetic, unlike the int scaling in
     * isInside.
     */
    public String get(int price) {
        String formattedPrice;
        switch (type) {
            case TYPE_PERCENTAGE:
                double value = (price * percentage) / 100.;
                formattedPrice = FormatHelper.getPrice(value);
                break;
            case TYPE_PRICE:
                double staticValue = this.price.price;
                switch (String.valueOf(this.price.quant)) {
                    case Price.KILOO:
                        staticValue *= 1000.;
                        break;
                    case Price.MILION:
                        staticValue *= 1000000.;
                        break;
                }
                if (percentage != 0) {
                    staticValue += (price * percentage) / 100.;
                }
                formattedPrice = FormatHelper.getPrice(staticValue);
                break;
            default:
                formattedPrice = "";
                break;
        }
        return formattedPrice;
    }
}
