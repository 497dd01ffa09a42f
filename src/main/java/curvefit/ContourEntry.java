/*
 * Pairs one record's count value with the Route built from its points.
 */
package curvefit;

public class ContourEntry {
    int count;
    Route contour;
}
