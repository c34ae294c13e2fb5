/*
 * Serializable set of account strings: first and last name, phone, email, current password and a
 * new-password pair.
 */
package com.eldelor.eldelor.data;

public class UserData implements Model {
    public String first_name;
    public String last_name;
    public String password;
    public String phone_number;
    public String email;
    public String new_password;
    public String new_password_repeat;
}
