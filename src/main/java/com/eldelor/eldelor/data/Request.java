/*
 * Serializable record of a request: body, date, status, flags, a numeric type and a Procedure
 * category.
 */
package com.eldelor.eldelor.data;

public class Request implements Model {
    public int id;
    public String body;
    public String date;
    public String status;
    public boolean no_need;
    public Procedure category;
    public boolean is_done;
    public int type;

}
