package curvefit;

/**
 * Stores coordinate and error information for one point in a {@link Route}
 * sequence of points.
 */

public class Vertex
{
    /**
     * The x coordinate of this point
     */

    int x;

    /**
     * The y coordinate of this point
     */

    int y;

    int depth;

    int flags;

    long cost;

    /**
     * Cost of the section to the previous point
     */

    long minCost;

    /**
     * Cost of the section to the next point
     */

    long maxCost;

    /**
     * Index of the point in the route
     */

    int index;

    int level;

    /**
     * Direction of the section from the previous point
     */

    int dir;

    /**
     * Direction of the section to the next point
     */

    int altDir;

    long length;

    long altLength;

    /**
     * Reference to previous point
     */

    Vertex prev;

    /**
     * Reference to next point
     */

    Vertex next;

    /**
     * Creates a link between two nodes.
     *
     * @param a
     *      First node
     *
     * @param b
     *      Second node
     *
     * @param direction
     *      Direction from the a node to the b node
     *
     * @param cost
     *      Cost of the section
     */

    static void link( Vertex a, Vertex b, int direction, long cost )
    {
        // Both ends change together: the direction becomes a's outgoing and b's incoming one, and
        // the cost a's maxCost and b's minCost.
        a.next      = b;
        a.altDir    = direction;
        a.maxCost   = cost;
        b.prev      = a;
        b.dir       = direction;
        b.minCost   = cost;
    }

    /**
     * Calculates the distance between two nodes as a fixed point value with
     * 10 fractional bits.
     * @param a
     *      First node
     * @param b
     *      Second node
     * @return
     *      The distance between the two nodes
     */

    static long distance( Vertex a, Vertex b )
    {
        int x = a.x - b.x;
        int y = a.y - b.y;
        // Rounded to a whole number before the shift, so the fractional bits are always zero; e.g.
        // (3, 4) gives 5.5, then 5, then 5120. Squares use int arithmetic, so large differences
        // overflow.
        double val  = Math.sqrt( x * x + y * y ) + 0.5;
        return (long) val << 10;
    }

    /**
     * Copies every value but prev and next, so a copy is not linked into any route.
     */
    void copyFrom( Vertex vertex )
    {
        x           = vertex.x;
        y           = vertex.y;
        depth       = vertex.depth;
        flags       = vertex.flags;
        cost        = vertex.cost;
        minCost     = vertex.minCost;
        maxCost     = vertex.maxCost;
        index       = vertex.index;
        level       = vertex.level;
        dir         = vertex.dir;
        altDir      = vertex.altDir;
        length      = vertex.length;
        altLength   = vertex.altLength;
    }

    Vertex copy()
    {
        Vertex vertex = new Vertex();
        vertex.copyFrom( this );

        return vertex;
    }

    /**
     * Reverses orientation; direction and cost fields move with the neighbour they describe.
     */
    void swapNeighbours()
    {
        Vertex tp = this.prev;
        this.prev = this.next;
        this.next = tp;
        int td    = this.dir;
        this.dir  = this.altDir;
        this.altDir = td;
        long tl   = this.minCost;
        this.minCost = this.maxCost;
        this.maxCost = tl;
    }

    void loadFrom( Route route, int index)
    {
        this.index = index;
        // Points are interleaved x, y pairs; index 3 reads entries 6 and 7.
        this.x = route.points[index * 2];
        this.y = route.points[index * 2 + 1];
    }
}
