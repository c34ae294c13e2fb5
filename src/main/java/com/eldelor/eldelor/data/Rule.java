/*
 * Serializable numbered body text with an attached list of Note objects.
 */
package com.eldelor.eldelor.data;

import java.util.ArrayList;

public class Rule implements Model {
    public int n;
    public String body;
    public ArrayList<Note> note_list;
}
