/*
 * Serializable holder of access token, token type and refresh token strings, with no behavior.
 */
package com.eldelor.eldelor.data;

public class Token implements Model {
    public String access_token;
    public String token_type;
    public String refresh_token;
}
