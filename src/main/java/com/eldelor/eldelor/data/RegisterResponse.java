/*
 * Holds per-field error lists and turns them into one display message.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class RegisterResponse implements Model {
    public List<String> email;
    public List<String> password;
    public List<String> phone_number;

    /**
     * Each non-null field adds one Persian line, in the order password, phone number, email,
     * joined by newlines. Only the phone line depends on content: it uses the duplicate wording
     * when the first entry contains "exist" and the invalid wording otherwise.
     */
    @Override
    public String toString() {
        String toReturn = "";
        if (password != null) {
            if (!toReturn.isEmpty())
                toReturn += "\n";
            toReturn += "گذرواژه بسیار ساده است.";
        }

        if (phone_number != null) {
            if (!toReturn.isEmpty())
                toReturn += "\n";
            if (phone_number.get(0).contains("exist"))
                toReturn += "شماره تلفن همراه تکراری است.";
            else
                toReturn += "شماره تلفن همراه نا معتبر است.";
        }

        if (email != null) {
            if (!toReturn.isEmpty())
                toReturn += "\n";
            toReturn += "ایمیل شما معتبر نیست.";
        }
        return toReturn;
    }
}
