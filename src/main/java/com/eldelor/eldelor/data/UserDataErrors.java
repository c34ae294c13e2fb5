/*
 * Serializable per-field error lists for the old password, the new password and the email.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class UserDataErrors implements Model {
    public List<String> old_password;
    public List<String> new_password;
    public List<String> email;
}
