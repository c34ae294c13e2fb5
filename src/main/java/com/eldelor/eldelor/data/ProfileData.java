/*
 * Serializable holder of a version number and URL, a rate URL, a support flag and a list of ads.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class ProfileData implements Model {
    public int version;
    public String version_url;
    public String rate_url;
    public boolean is_supported;
    public List<Ad> ads;
}
