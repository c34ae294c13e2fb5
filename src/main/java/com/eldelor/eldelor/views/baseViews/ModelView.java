/*
 * Maps any model object to the MyView that displays it.
 */
package com.eldelor.eldelor.views.baseViews;

public interface ModelView {
    MyView getView(Object model);
}
