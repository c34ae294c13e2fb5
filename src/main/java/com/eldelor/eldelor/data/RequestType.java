/*
 * Pairs a numeric request type with a Persian display name chosen in the constructor.
 */
package com.eldelor.eldelor.data;

public class RequestType implements Model {

    @Override
    public String toString() {
        return name;
    }

    private static final int TYPE_LAWYER = 1;
    public static final int TYPE_CONSULT_PHONE = 2;
    public static final int TYPE_CONSULT_TELEGRAM = 3;
    public int type;
    public String name;

    /**
     * Types 1, 2 and 3 map to the lawyer, phone consultation and Telegram consultation labels. Any
     * other value leaves name null, so toString returns null.
     */
    public RequestType(int type) {
        this.type = type;
        switch (type) {
            case TYPE_LAWYER:
                name = "وکیل";
                break;
            case TYPE_CONSULT_PHONE:
                name = "مشاوره تلفنی";
                break;
            case TYPE_CONSULT_TELEGRAM:
                name = "مشاوره از طریق تلگرام";
                break;
        }
    }
}
