/*
 * Marker interface with no methods; implementing it makes a type Serializable.
 */
package com.eldelor.eldelor.data;

import java.io.Serializable;

public interface Model extends Serializable {
}
