/*
 * Marker interface with no methods.
 */
package com.obvaren.emicall.date;

public interface WheelMarker {
}
