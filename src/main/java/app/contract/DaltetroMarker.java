/*
 * Declares an empty interface that extends Marker without adding any members.
 */
package app.contract;

import marker.Marker;

public interface DaltetroMarker extends Marker {
}
