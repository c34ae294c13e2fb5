/*
 * Serializable question with a title, its text, an answer, a date and its Procedure category.
 */
package com.eldelor.eldelor.data;

public class Question implements Model {
    public int id;
    public String title;
    public String question;
    public String answer;
    public Procedure category;
    public String date;
}
