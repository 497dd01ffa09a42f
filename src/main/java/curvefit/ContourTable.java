/*
 * Builds a fixed list of three entries from a packed integer table as soon as it is constructed;
 * each entry takes its count from the table and gets a Route made over that record's coordinate
 * pairs, and callers then read the entries by position.
 */
package curvefit;

import java.util.ArrayList;

public class ContourTable {

    /**
     * Laid out as repeated records: a count value, a point count N, then N x,y pairs; load reads
     * exactly three such records.
     */
    static int[] contourData = new int[]{
            1,
            3, 512, -298,
            0, 585, -512, -298,

            2,
            4, 512, 512, -512, 512,
            -512, -512, 512, -512,

            3,
            32, 512, 0,
            502, 100,
            473, 196,
            426, 284,
            362, 362,
            284, 426,
            196, 473,
            100, 502,
            0, 512,
            -100, 502,
            -196, 473,
            -284, 426,
            -362, 362,
            -426, 284,
            -473, 196,
            -502, 100,
            -512, 0,
            -502, -100,
            -473, -196,
            -426, -284,
            -362, -362,
            -284, -426,
            -196, -473,
            -100, -502,
            0, -512,
            100, -502,
            196, -473,
            284, -426,
            362, -362,
            426, -284,
            473, -196,
            502, -100
    };

    ArrayList<ContourEntry> items = new ArrayList<>();

    ContourTable() {
        load();
    }

    ContourEntry getItem(int index) {
        return items.get(index);
    }

    int getCount() {
        return items.size();
    }

    boolean load() {
        int readPtr = 0;
        for (int i = 0; i < 3; i++) {
            ContourEntry item = new ContourEntry();
            // On the first pass readPtr is 0, so count is 1; the point count 3 then moves readPtr
            // from 1 to 8, where the next record starts.
            item.count = contourData[readPtr];
            readPtr++;
            // The Route gets the point count, the shared array and the offset of the first x
            // rather than a copied slice.
            item.contour = new Route(contourData[readPtr], contourData, readPtr+1, -1L);
            items.add(item);
            // skip the point count and its coordinate pairs
            readPtr += contourData[readPtr] * 2 + 1;
        }
        return true;
    }

}
