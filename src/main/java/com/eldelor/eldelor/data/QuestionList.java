/*
 * Serializable wrapper around one list of Question objects.
 */
package com.eldelor.eldelor.data;

import java.util.List;

public class QuestionList implements Model {
    public List<Question> question_list;
}
