/*
 * Converts digits in text between ASCII and the characters in persianNumbers, and formats server
 * values for display: relative-time strings become a localized phrase and amounts become
 * comma-grouped thousands. Both conversions index the shared table by digit value, so its order
 * must stay 0 to 9.
 */
package com.eldelor.eldelor.views.inheritedViews;

public class FormatHelper {
    private static String[] persianNumbers = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    /**
     * ASCII digits become their table entry, U+066B becomes a fixed separator, and every other
     * character is copied; empty input gives "".
     */
    public static String toPersianNumber(String text) {
        String out;
        if (text.isEmpty()) {
            out = "";
        } else {
            out = "";
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if ('0' <= c && c <= '9') {
                    int number = Integer.parseInt(String.valueOf(c));
                    out += persianNumbers[number];
                } else if (c == '\u066b') {
                    out += "،";
                } else {
                    out += c;
                }
            }
        }
        return out;
    }

    /**
     * Each character is checked against all ten table entries and replaced by the matching index,
     * otherwise copied; only digits are mapped back. Null or empty input yields "0".
     */
    public static String toEnglishNumber(String text) {
        String out;
        if (text == null || text.isEmpty()) {
            out = "0";
        } else {
            out = "";
            int length = text.length();
            for (int i = 0; i < length; i++) {
                String c = text.substring(i, i + 1);
                boolean isNumber = false;
                for (int j = 0; j < 10; j++) {
                    if (persianNumbers[j].equals(c)) {
                        out += j;
                        isNumber = true;
                    }
                }
                if (!isNumber)
                    out += c;
            }
        }
        return out;
    }

    /**
     * Same conversion; type only picks the result for null or empty input: 1 gives "0", anything
     * else gives "".
     */
    public static String toEnglishNumber(String text, int type) {
        String out;
        if (text == null || text.isEmpty()) {
            if (type == 1)
                out = "0";
            else
                out = "";
        } else {
            out = "";
            int length = text.length();
            for (int i = 0; i < length; i++) {
                String c = text.substring(i, i + 1);
                boolean isNumber = false;
                for (int j = 0; j < 10; j++) {
                    if (persianNumbers[j].equals(c)) {
                        out += j;
                        isNumber = true;
                    }
                }
                if (!isNumber)
                    out += c;
            }
        }
        return out;
    }

    /**
     * Reads the integer before one separator and the first unit word found, tried from minute to
     * year: "5 hours ago" gives "5" plus the hour suffix. A count of zero, or no unit word, gives
     * the just-now phrase; a non-numeric prefix throws NumberFormatException.
     */
    public static String getHumanDate(String date) {
        int value = 0;
        String postFix = null;
        if (date.contains("minute")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("minute") - 1));
            postFix = " دقیقه پیش";
        } else if (date.contains("hour")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("hour") - 1));
            postFix = " ساعت پیش";
        } else if (date.contains("day")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("day") - 1));
            postFix = " روز پیش";
        } else if (date.contains("week")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("week") - 1));
            postFix = " هفته پیش";
        } else if (date.contains("month")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("month") - 1));
            postFix = " ماه پیش";
        } else if (date.contains("year")) {
            value = Integer.parseInt(date.substring(0, date.indexOf("year") - 1));
            postFix = " سال پیش";
        }
        return value == 0 ? "چند لحظه پیش" : value + postFix;
    }

    /**
     * Peels three-digit groups from the right with zero padding: 1234567 gives ",567", then
     * ",234,567", leaving 1, so the result is "1,234,567"; a group of 5 becomes ",005". The int
     * casts drop any fraction.
     */
    public static String getPrice(double pr) {
        String toReturn = "";
        double group;
        while (pr > 999) {
            group = pr % 1000;
            String toAdd = ",";
            if (group < 100)
                toAdd += "0";
            if (group < 10)
                toAdd += "0";
            toAdd += (int) group;
            toReturn = toAdd + toReturn;
            pr = (pr - group) / 1000;
        }
        return (int) pr + toReturn;
    }
}
