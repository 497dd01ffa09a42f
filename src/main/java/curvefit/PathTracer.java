/*
 * Turns integer point paths into Contour objects and attaches fitted StrokeShape candidates to
 * them: a point, a curve, a polygon, an array shape, or a triangle, parallelogram or ellipse
 * template. applyFlags picks one of several processing routines from flag bits, and each routine
 * moves contours between the pending list, where later contours may absorb them, and the done
 * list. encodeCommands is the main entry: it scales and splits raw coordinates, calls addPath once
 * per path, calls flushAll, and then reads each result back through getPath to serialize its first
 * candidate. getPath and flushAll therefore only make sense after the addPath calls have been
 * made.
 */
package curvefit;

import java.util.ArrayList;

/**
 * Traces integer path data into shape objects and can encode the traced
 * shapes as a command array.
 *
 * <p>The class stores output as a collection of shape objects. These can be
 * retrieved by calling {@link #flushAll} and {@link #getPath}.
 */
public class PathTracer
{
    /**
     * Sequence number given to each new contour by addPath; it is stored as the contour's first
     * hint and is never reset by clear.
     */
    int counter;
    /**
     * Position offset; setParam command 0 sets it to zero and command 1 sets it from the input.
     */
    int offsetX;
    int offsetY;
    /**
     * Set only by setParam command 3.
     */
    int limit;

    /**
     * One Settings2 object shared by every contour, because applyFlags assigns this reference to
     * each contour's params, so flag changes for a new path are also seen through earlier
     * contours.
     */
    Settings2 options = new Settings2();

    /**
     * Contours still open to joining; absorbSimilar scans this list and trimPending keeps it below
     * four entries.
     */
    ArrayList<Contour> pending  = new ArrayList<Contour>();
    /**
     * Finished contours; getPath numbers these before the pending ones.
     */
    ArrayList<Contour> done     = new ArrayList<Contour>();

    /**
     * Template table that bestFit and fitCandidates iterate; each entry's count selects the shape
     * kind it tests (1, 2 or 3).
     */
    ContourTable edges = new ContourTable();

    /**
     * Derived from rate; with the constructor's rate of 60 it is 0x8000 / 60 = 546.
     */
    int series;
    int rate;

    /**
     * Constructor method
     */
    public PathTracer()
    {
        // Command 0 is the only command that accepts a null input, so this call just zeroes the
        // offsets.
        this.setParam(null, 0);
        this.rate = 60;
        this.series = 0x8000 / this.rate;
    }

    /**
     * Creates a Contour from the input coordinates and processes it according
     * to the given flags.
     *
     * @param count
     *      The number of points in the input array
     *
     * @param coords
     *      Array of input coordinates
     *
     * @param pos
     *      Start position in the array
     *
     * @param flags
     *      Processing flags
     *
     * @return
     *      -1 if the method fails, or the size of the done array.
     */

    int addPath( int count, int[] coords, int pos, int flags )
    {
        // A null array or a point count below one fails before any contour is created.
        if( coords == null || count < 1 ) return -1;

        Contour contour = Contour.create( count, coords, pos, this.options.scale );
        if( contour == null ) return -1;

        // The counter value is appended to the contour's hint list, so absorbSimilar can later
        // carry over the ids of contours it joins.
        contour.hints[contour.hintCount] = this.counter;
        contour.hintCount++;
        this.counter++;

        // The return value is the done-list size after processing, or -1 when a processing step
        // fails.
        return applyFlags( contour, flags );
    }

    /**
     * Removes contours from the front of the pending array while it holds
     * four or more, moving those that are ready to the done array.
     */

    void trimPending()
    {
        // Removes the oldest entries until fewer than four remain; for example, six pending
        // contours lose the three oldest. A removed contour that is not ready is dropped rather
        // than kept.
        for( int i=0; this.pending.size() >= 4; i++ )
        {
            Contour con = this.pending.remove( 0 );

            if( con.isReady( true ) )
            {
                this.done.add( con );
            }
        }
    }

    /**
     * Instantiates a StrokeShape object with the given type, name and score.
     *
     * @param con
     *      Contour the shape is created for
     *
     * @param type
     *      Shape type
     *
     * @param name
     *      Name for the shape
     *
     * @param index
     *      Score assigned to the shape
     */

    StrokeShape newSegment( Contour con, int type, String name, int index )
    {
        // The score is stored in the index field; addCurve, addPolygon and addArrayShape pass
        // their computed scores through here.
        StrokeShape result = new StrokeShape();
        result.shapeType = type;
        result.shapeName = name;
        result.index     = index;
        return result;
    }

    int flushAll( int clipN )
    {
        // Moves every pending contour to done; encodeCommands uses the returned total as the
        // number of paths to read back.
        return this.moveAllToDone();
    }

    /**
     * Returns the template kind with the lowest total cost (1 TRIG, 2 PARA, 3 ELLI), 0 when
     * nothing is accepted, or -1 without a template table. Every accepted match is added to con as
     * a candidate, not only the best one.
     */
    int bestFit( Contour con )
    {
        long[] buf = { 0 };
        int winner = 0;
        int lowest = 1000;
        int bestIndex = -1;
        Contour best = null;
        ContourEntry tmp;
        StrokeShape shp;
        Contour trial;
        Vertex node;
        int paramDiff;
        long shapeError;
        long positionError;
        int totalCost;
        int meanError;
        int threshold;
        int margin;
        int nodes;
        int size;
        int offsetX;
        int offsetY;
        int i;
        int j;
        // Per-entry limits on the halved maximum error, looked up by the template's position in
        // the table.
        int[] mean = { 100, 156, 188 };

        if( this.edges == null ) return -1;
        // Contours that have absorbed more than three others are not fitted; neither are
        // self-intersecting ones or those with fewer than three nodes.
        if( con.hintCount > 4 ) return 0;
        if( con.hasSelfIntersection() ) return 0;
        con.isCorner( null );
        if( con.nodeCount() < 3 ) return 0;

        for( i=0; i<this.edges.getCount(); i++ )
        {
            tmp = this.edges.getItem( i );
            size = tmp.contour.size;
            // Each template works on a fresh copy, so con keeps its own nodes while trials are
            // reshaped.
            trial = con.copy();
            nodes = trial.nodeCount();
            // If optimizeNodes reports true, the whole fit is abandoned with 0, not just this
            // template.
            if( trial.optimizeNodes() ) return 0;

            switch( tmp.count )
            {
                case 1:
                    if( trial.hintCount > 3 ) continue;
                    // Triangle penalty is twice the excess of the mean error over the margin; for
                    // example, meanError 30 and margin 20 add 20 to the trimNodes result, and a
                    // negative sum is clamped to 0.
                    paramDiff = con.meanError - this.options.margin;
                    paramDiff <<= 1;
                    threshold = trial.trimNodes( size + 1 );
                    threshold += paramDiff;
                    if( threshold < 0 ) threshold = 0;
                    break;

                case 2:
                    if( trial.hintCount > 4 ) continue;
                    // Parallelogram uses the same penalty without doubling, and allows up to four
                    // hints instead of three.
                    paramDiff = con.meanError - this.options.margin;
                    threshold = trial.trimNodes( size + 1 );
                    threshold += paramDiff;
                    if( threshold < 0 ) threshold = 0;
                    break;

                case 3:
                    // Ellipses are tried only on an unjoined contour (one hint) that had at least
                    // four nodes before optimizing.
                    if( trial.hintCount != 1 ) continue;
                    if( nodes < 4 ) continue;
                    trial.resample( size + 1 );
                    // Starts at eight times the margin minus the mean error, then adds 16 - level
                    // for each interior node whose level is below 16; levels 4 and 10 add 12 + 6 =
                    // 18.
                    threshold = trial.params.margin - trial.meanError;
                    threshold <<= 3;
                    for( j=1; j<con.nodeCount() - 1; j++ )
                    {
                        node = con.nodeAt( j );
                        if( node != null && node.level < 0x10 )
                        {
                            threshold += 0x10 - node.level;
                        }
                    }
                    if( threshold < 0 ) threshold = 0;
                    break;

                default: continue;
            }

            size++;
            // The trial must have exactly one node more than the template contour's size, or it
            // cannot be matched point for point.
            if( trial.nodeCount() != size ) continue;
            trial.normalize();
            shapeError = trial.matchTemplate( tmp, buf );
            positionError = buf[0];
            // Errors carry 10 fractional bits, so shifting by 10 gives whole units; a negative
            // result is treated as the cost 9999.
            margin = (int) (shapeError >> 10);
            if( margin < 0 ) margin = 9999;
            // A position error above 300 adds its excess over 128; for example, 350 adds 222.
            if( positionError > 300 ) margin += positionError - 0x80;
            totalCost  = margin;
            totalCost += threshold;

            // Only candidates with a combined cost below 100 go on to the maximum-error check.
            if( totalCost < 100 )
            {
                shapeError = trial.maxError( null );
                meanError = (int) (shapeError >> 10);
                // The maximum error is halved before it is added; for example, totalCost 60 and
                // maxError 80 give 60 + 40 = 100, which passes the 230 limit if 40 is below this
                // entry's mean limit.
                if( totalCost < 100 ) meanError >>= 1;
                totalCost += meanError;

                if( totalCost < 230 && meanError < mean[i] )
                {
                    shp = new StrokeShape();
                    shp.shapeType = (tmp.count);
                    shp.closed = true;
                    shp.index = totalCost;

                    switch( shp.shapeType )
                    {
                        case 1: shp.shapeName = "TRIG"; break;
                        case 2: shp.shapeName = "PARA"; break;
                        case 3: shp.shapeName = "ELLI"; break;
                    }

                    // The trial's offsets are read before applyTransform and passed to
                    // updateEllipse afterwards.
                    offsetX = trial.offsetX;
                    offsetY = trial.offsetY;
                    trial.applyTransform();
                    shp.setPoints( trial.nodes, true );
                    shp.flipped = con.clockwise;
                    shp.updateEllipse( offsetX, offsetY );
                    shp.applyFit( tmp, trial.params.enabled );
                    con.addCandidate( shp );

                    // Strict comparison, so when two entries tie the earlier one stays the winner.
                    if( lowest > totalCost )
                    {
                        winner    = tmp.count;
                        best      = trial;
                        lowest    = totalCost;
                        bestIndex = i;
                    }
                }
            }
        }

        if( bestIndex == -1 || best == null )
        {
            winner = 0;
        }
        else
        {
            // When any template won, takeCandidate is called for kinds 6 and 7, the types
            // addPolygon and addCurve give their shapes.
            con.takeCandidate( 6 );
            con.takeCandidate( 7 );
        }

        return winner;
    }

    /**
     * Tries only the ellipse templates (count 3) on a contour with at most one hint. It returns 3
     * if any is accepted, 0 if none is, and -1 without a table.
     */
    int fitCandidates( Contour con )
    {
        int winner = 0;
        int total;
        long[] buf = { 0 };
        long shapeError;
        int meanError;
        long positionError;
        ContourEntry tmp;
        Contour trial;
        StrokeShape shp;
        int matched;
        int offsetX;
        int offsetY;

        if( this.edges == null ) return -1;
        matched = con.hintCount;
        if( matched > 1 ) return 0;
        if( matched > 4 ) return 0;

        for( matched=0; matched<this.edges.getCount(); matched++ )
        {
            tmp = this.edges.getItem( matched );
            if( tmp.count != 3 ) continue;
            // offsetY temporarily holds the template size here; it is reassigned before it is used
            // as an offset.
            offsetY = tmp.contour.size;
            trial = con.copy();
            if( trial == null ) return 0;

            trial.resample( offsetY + 1 );
            if( trial.nodeCount() != offsetY + 1 ) continue;
            trial.normalize();
            shapeError = trial.matchTemplate( tmp, buf );
            positionError = buf[0];
            meanError = (int) (shapeError >> 10);
            // A negative error becomes 9999 and is then rejected by the limit of 64 below.
            if( meanError < 0 ) meanError = 9999;
            if( meanError >= 64 ) continue;

            shapeError = trial.maxError( buf );
            positionError = buf[0];
            // The total is the maximum error plus half the trial's totalCost plus the mean error;
            // for example, 60 + 100/2 + 40 = 150 is accepted because it is below 175.
            total = (int) (shapeError >> 10);
            total += trial.totalCost >> 1;
            total += meanError;

            if( total < 175 )
            {
                shp = new StrokeShape();
                shp.shapeType = (tmp.count);
                shp.index = total;
                offsetX = trial.offsetX;
                offsetY = trial.offsetY;
                trial.applyTransform();

                shp.setPoints( trial.nodes, true );
                shp.flipped = con.clockwise;
                shp.updateEllipse( offsetX, offsetY );
                shp.applyFit( tmp, trial.params.enabled );

                con.addCandidate( shp );
                // Every accepted ellipse adds a candidate and calls takeCandidate for kind 7, so
                // several matches can stack up.
                con.takeCandidate( 7 );
                winner = 3;
            }
        }

        return winner;
    }

    int moveAllToDone()
    {
        // Pending contours are appended after the existing done entries in their original order,
        // then the pending list is emptied.
        for( Contour con : this.pending ) this.done.add( con );
        this.pending.clear();
        return this.done.size();
    }

    boolean emitCurve( Contour con, int devCount )
    {
        Route route = con.path;
        StrokeShape test = new StrokeShape();
        test.classify( con.path, devCount );

        // The result is always true, so the 0x20 branch of applyFlags never fails at this step.
        return true;
    }

    /**
     * Retrieves a Contour object from the internal done/pending arrays.
     * Objects in the done array are placed first and are marked closed, while
     * objects in the pending array are placed second and are marked open. The
     * sequence for both arrays is defined by the index of objects within the
     * arrays. If an invalid index is given the method returns null.
     *
     * @param index
     *      The index of the object to retrieve [0, 1, 2...]
     *
     * @return
     *      The Contour for the specified index, or null if the index is
     *      invalid.
     */

    public Contour getPath( int index )
    {
        Contour con = null;
        int clipN = this.done.size();
        int size = this.pending.size();

        // Done entries come first; with three done and two pending, index 4 maps to pending index
        // 1. Indices past both lists give null, while a negative index reaches ArrayList.get and
        // throws.
        if( index < clipN )
        {
            con = this.done.get( index );
            // The closed flag is rewritten on every lookup, so it reflects which list held the
            // contour at that moment.
            con.closed = true;
        }
        else if( index < size + clipN )
        {
            con = this.pending.get( index - clipN );
            con.closed = false;
        }

        return con;
    }

    /**
     * Adds a point shape to the given contour if it is short.
     *
     * @param con - the contour to process
     *
     * @return true if the contour was handled as a point. False if it is not
     * short or the point shape could not be added.
     */

    boolean addPoint( Contour con )
    {
        // A short contour becomes a single point shape at the minimum corner of its bounds and
        // skips all further fitting.
        if( con.isShort() )
        {
            if( !this.addPointShape( con ) ) return false;

            if( con.isReady( true ) )
            {
                // Goes straight to done, bypassing the pending list.
                this.addToList( con, true );
            }

            return true;
        }

        return false;
    }

    void absorbSimilar( Contour con, boolean sameDir )
    {
        if( this.pending.isEmpty() ) return;

        int size;
        Contour that;

        // Scans from newest to oldest; the second bound keeps the index inside the list after
        // removals have shortened it.
        for( int i=this.pending.size()-1; i>=0 && i<this.pending.size(); i-- )
        {
            that = this.pending.get( i );
            if( that == null ) break;

            // Contours marked kind 7 (those given a curve) are never joined.
            if( that.kind == 7 ) continue;
            if( !Contour.tryJoin( con, that, sameDir ) ) continue;

            // Copies the joined contour's hints in reverse order and drops any beyond 32 (0x20);
            // for example, hints [5, 6] arrive as 6 then 5.
            for( int j=0; j<that.hintCount; j++ )
            {
                if( con.hintCount < 0x20 )
                {
                    size = that.hintCount;
                    con.hints[con.hintCount] = that.hints[size - j - 1];
                    con.hintCount++;
                }
            }

            // The joined contour leaves pending, so it is reported only through con.
            this.pending.remove(i);
        }
    }

    int applyFlags( Contour con, int flags )
    {
        /*
         * Apply option flags
         */

        this.options.enabled = (flags & 0x08) != 0;
        // Bit 0x08 sets enabled, 0x10 sets verbose and 0x80 sets debug; these are written into the
        // shared options before the contour gets that object.
        this.options.verbose = (flags & 0x10) != 0;
        this.options.debug   = (flags & 0x80) != 0;

        con.params = this.options;

        /*
         * Decide on a method for processing the path
         */

        if( con.path.size > 0x400 )
        {
            con.kind = 7;

            if( !this.addCurve( con ) ) return -1;
            if( con.isReady( true ) ) this.done.add( con );
        }
        else if( (flags & 0x20) != 0 )
        {
            if( !this.emitCurve( con, -1 ) ) return -1;
            if( con.isReady( true ) ) this.done.add( con );

            if( this.options.verbose ) this.reset();
        }
        else if( (flags & 0x04) != 0 )
        {
            // The done size is recorded first so that verbose mode can tell whether this contour
            // completed anything.
            int size = this.done.size();
            if( (flags & 0x100) != 0 )
            {
                if( !this.processAlternate( con ) ) return -1;
            }
            else
            {
                if( !this.processGreedy( con ) ) return -1;
            }

            if( size != this.done.size() && this.options.verbose )
            {
                this.reset();
            }
        }
        else if( (flags & 0x02) != 0 )
        {
            if( (flags & 0x100) != 0 )
            {
                if( !this.processPlain( con ) ) return -1;
            }
            else
            {
                if( !this.processSimple( con ) ) return -1;
            }
        }

        return this.done.size();
    }

    /**
     * Scales the point data, traces each path separated by -1 markers and
     * encodes the resulting shapes as records of type, value count and values.
     *
     * @param data
     *      Pairs of x/y coordinates, with -1 marking the end of a path
     *
     * @return
     *      The encoded shapes, or null if nothing could be encoded.
     */

    public int[] encodeCommands( int[] data )
    {
        // First pass finds the bounding box of all points, skipping pairs whose x is the -1
        // marker.
        int x1 = Integer.MAX_VALUE;
        int y1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int y2 = Integer.MIN_VALUE;
        Contour con;
        StrokeShape shp;
        int path;
        int count;
        int point;
        int pos = 0;
        int i;
        int j;
        int k;
        int[] ref;
        int[] result;
        if( data == null ) return null;

        for( i=0, j=data.length; i<j; i+=2 )
        {
            if( data[i] == -1 ) continue;
            if( data[i] < x1 ) x1 = data[i];
            if( data[i] > x2 ) x2 = data[i];
            if( data[i+1] < y1 ) y1 = data[i+1];
            if( data[i+1] > y2 ) y2 = data[i+1];
        }

        i = Math.max( x2 - x1, y2 - y1 );
        // The larger extent decides the scale: below 20 nothing is traced, and 200 / extent is
        // clamped to 1..2. An extent of 80 doubles the coordinates, while 150 or 500 leave them
        // unchanged.
        if( i < 20 ) return null;
        point = 200 / i;
        if( point < 1 ) point = 1;
        if( point > 2 ) point = 2;

        // Second pass scales the caller's array in place and hands each run between -1 markers to
        // addPath.
        for( i=0, j=data.length; i<j; i+=2 )
        {
            if( data[i] == -1 )
            {
                // Consecutive markers give an empty run, which is skipped.
                if( pos != i )
                {
                    // Flags 12 are 0x08 | 0x04: options enabled and the greedy routine.
                    this.addPath( (i - pos) / 2, data, pos, 12 );
                }
            }
            else
            {
                data[i] *= point;
                data[i+1] *= point;
                // The final pair of a run with no trailing marker is counted by stepping i past
                // it. For [x0,y0,x1,y1,-1,-1,x2,y2], one path of 2 points is traced from 0 and one
                // of 1 point from 6.
                if( i+2 < j ) continue;
                i += 2;
                this.addPath( (i - pos) / 2, data, pos, 12 );
            }

            pos = i + 2;
        }

        count = this.flushAll( 0 );
        if( count <= 0 ) return null;

        // Reserves 20 ints per path for the encoded records.
        ref = new int[ count * 20 ];
        pos = 0;

        for( path=0; path<count; path++ )
        {
            con = this.getPath( path );
            if( con == null ) continue;
            shp = con.restoreCandidate( 0 );
            if( shp == null ) continue;
            i = shp.shapeType;

            // A type 6 shape is encoded only when it has at most two points; a larger one falls to
            // the end of the loop and discards all output.
            if( i != 6 || shp.pointCount <= 2 )
            {
                if( i == 3 )
                {
                    j = shp.paramCount;
                    // Ellipse records are the type, the parameter count (3 or 6), then parameters
                    // with the first three or four divided by the scale; parameters 4 and 5 are
                    // copied unscaled. A six-parameter ellipse takes 8 ints.
                    if( j == 3 || j == 6 )
                    {
                        ref[pos++] = i;
                        ref[pos++] = j;
                        ref[pos++] = shp.params[0] / point;
                        ref[pos++] = shp.params[1] / point;

                        if( j == 3 )
                        {
                            ref[pos++] = shp.params[2] / point;
                        }
                        else
                        {
                            ref[pos++] = shp.params[2] / point;
                            ref[pos++] = shp.params[3] / point;
                            ref[pos++] = shp.params[4];
                            ref[pos++] = shp.params[5];
                        }
                        continue;
                    }
                }

                // Point-list records are the type, twice the point count, then each coordinate
                // divided by the scale. Types 5, 7 and 8, and ellipses with other parameter
                // counts, reach the discard below.
                if( i == 2 || i == 4 || i == 6 || i == 1 )
                {
                    ref[pos++] = i;
                    ref[pos++] = shp.pointCount * 2;

                    for( j=0; j<shp.pointCount * 2; j++ )
                    {
                        ref[pos++] = shp.points[j] / point;
                    }
                    continue;
                }
            }

            // a shape that cannot be encoded discards the whole output
            pos = 0;
            break;
        }

        // Empty input lists or a discarded shape both yield null instead of an empty array.
        if( pos <= 0 ) return null;

        result = new int[pos];
        for( k=0; k<pos; k++ )
        {
            result[k] = ref[k];
        }

        return result;
    }

    public void clear()
    {
        // Only the lists are emptied; the counter, offsets and options keep their values.
        this.pending.clear();
        this.done.clear();
    }

    boolean addArrayShape( Contour con, int type )
    {
        // Kind 4 is named ARR1 and any other kind ARR2; the contour's weight becomes the score.
        StrokeShape shp  = this.newSegment( con, type, ((type == 4) ? "ARR1" : "ARR2"), con.weight );

        if( shp == null ) return false;
        if( !shp.setPoints( con.nodes, false ) ) return false;
        if( !con.addCandidate( shp ) ) return false;

        return true;
    }

    boolean addCurve( Contour con )
    {
        StrokeShape shp = null;
        // The score is (2 * stepSize - weight) * 8, or 0 when the weight exceeds 2 * stepSize; for
        // example, stepSize 10 and weight 15 give 40, and weight 25 gives 0.
        int v = this.options.stepSize << 1;
        int l = con.weight;
        if( l > v ) l = 0;
        else        l = (v - l) << 3;
        shp = this.newSegment( con, 7, "CURV", l );
        if( shp == null ) return false;
        Route r = con.path;
        shp.pointCount = r.size;
        // The shape holds the route's own point array, not a copy.
        shp.points = r.points;
        if( !con.addCandidate( shp ) ) return false;
        return true;
    }

    boolean addPointShape( Contour con )
    {
        StrokeShape shp = null;
        shp = this.newSegment( con, 8, "POINT", 0 );
        if( shp == null ) return false;
        shp.pointCount = 1;
        shp.points = new int[2];
        // Uses the minimum corner of the path's bounds as the single point.
        shp.points[0] = con.path.bounds.minX();
        shp.points[1] = con.path.bounds.minY();
        if( !con.addCandidate( shp ) ) return false;
        return true;
    }

    boolean addPolygon( Contour con, boolean inhibit )
    {
        StrokeShape shp = null;
        // Named after the node count, for example POLY_5, with eight times the weight as its
        // score.
        shp = this.newSegment( con, 6, "POLY_" + con.nodes.size(), con.weight << 3 );

        if( shp == null )
        {
            return false;
        }

        if( !shp.setPoints( con.nodes, inhibit ) )
        {
            return false;
        }

        shp.closed = con.snapped;

        // When options are enabled, the shape is axis-aligned and refitted, and its points are
        // written back into the contour.
        if( this.options.enabled )
        {
            shp.alignAxes();
            shp.fitPolyline();
            con.loadCoords( shp.points, shp.pointCount, false );
        }

        if( !con.addCandidate( shp ) )
        {
            return false;
        }

        return true;
    }

    /**
     * Sets a configuration parameter.
     *
     * @param input
     *      Input data record
     *
     * @param command
     *      Operation to perform (0 reset, 1 position, 2 data rate, 3 limit)
     *
     * @return
     *      always <code>false</code>
     */

    boolean setParam( int[] input, int command )
    {
        // Only command 0 tolerates a null input; the return value is false on every path.
        if( input == null && command != 0 )
        {
            return false;
        }

        switch( command )
        {
        case 0:
            this.offsetX = 0;
            this.offsetY = 0;
            break;
        case 1:
            this.offsetX = input[0];
            this.offsetY = input[1];
            break;
        case 2:
            this.rate = input[0];
            // A rate of zero throws ArithmeticException here.
            this.series = 0x4000 / this.rate;
            break;
        case 3:
            this.limit = input[0];
            break;
        default:
            return false;
        }

        return false;
    }

    boolean addToList( Contour con, boolean complete )
    {
        // complete selects done, otherwise pending; a contour already present (by equals) is not
        // added twice and false is returned.
        ArrayList<Contour> list = (complete) ? this.done : this.pending;

        if( list.contains( con ) )
        {
            return false;
        }
        else
        {
            list.add( con );
            return true;
        }
    }

    boolean processGreedy( Contour con )
    {
        // set once the contour has been added as a curve
        int done = 0;
        int fit;
        // Order matters: parameters are updated before the short-path check, and build must
        // succeed before weak nodes are removed.
        con.updateParams();

        if( this.addPoint( con ) )
        {
            return true;
        }

        if( !con.build() )
        {
            return false;
        }

        con.removeWeakNodes();
        // A mean error above the margin makes the contour a curve. If its ends snap together it
        // may still become a template shape, and if no template fits, done stays set so no polygon
        // is added later.
        if( con.meanError > this.options.margin )
        {
            con.kind = 7;
            if( !this.addCurve( con ) ) return false;
            if( con.snapEnds() )
            {
                con.computeArea();
                fit = this.bestFit( con );
                if( fit == -1 ) {
                    return false;
                } else if( fit != 0 ) {
                    this.moveAllToDone();
                    if( con.isReady( true ) )
                    {
                        this.addToList( con, true );
                    }
                    return true;
                }
                done = 1;
            }
            else
            {
                // An unsnapped curve is final: pending is flushed and the contour goes to done.
                this.moveAllToDone();
                if( con.isReady( true ) )
                {
                    this.addToList( con, true );
                }
                return true;
            }
        }
        else
        {
            con.kind = 6;
            Smoother.smooth( con );
        }

        // Absorbing is skipped for curves and kind 4 array contours, and in debug mode.
        if( con.kind != 7 )
        if( con.kind != 4 )
        {
            if( !con.params.debug )
            {
                this.absorbSimilar( con, true );
            }
        }

        // tryArray returns false when the contour is not an array kind or its shape fails, so
        // control moves on to the template fits.
        if( this.tryArray( con) )
        {
            // command handled
        }
        else if( con.checkFit() )
        {
            con.computeArea();
            fit = this.bestFit( con );
            if( fit == -1 ) {
                return false;
            } else if( fit == 0 && done == 0 ) {
                // A polygon is the fallback only when no template won and no curve was already
                // added.
                if( !this.addPolygon( con, false ) ) return false;
            }
            this.moveAllToDone();
            if( con.isReady( true ) )
            {
                this.addToList( con, true );
            }
        }
        else
        {
            con.computeArea();
            // Contours that fail checkFit still get an ellipse attempt through fitCandidates.
            if( this.fitCandidates( con ) != 0 )
            {
                this.moveAllToDone();
                if( con.isReady( true ) )
                {
                    this.addToList( con, true );
                }
            }
            else
            {
                this.trimPending();
                if( done == 0 )
                {
                    if( !this.addPolygon( con, false ) ) return false;
                }
                if( con.isReady( true ) )
                {
                    // Outside debug mode the contour stays in pending so later paths can absorb
                    // it; trimPending above keeps that list short.
                    this.addToList( con, con.params.debug );
                }
            }
        }

        return true;
    }

    /**
     * Follows the same decisions as processGreedy but never calls moveAllToDone or trimPending, so
     * pending contours stay open until flushAll or clear.
     */
    boolean processAlternate( Contour con )
    {
        // set once the contour has been added as a curve
        int done = 0;
        int fit;
        con.updateParams();

        if( this.addPoint( con ) )
        {
            return true;
        }

        if( !con.build() )
        {
            return false;
        }

        con.removeWeakNodes();
        if( con.meanError > this.options.margin )
        {
            con.kind = 7;
            if( !this.addCurve( con ) ) return false;

            if( con.snapEnds() )
            {
                con.computeArea();
                fit = this.bestFit( con );
                if( fit == -1 ) {
                    return false;
                } else if( fit != 0 ) {
                    if( con.isReady( true ) )
                    {
                        this.addToList( con, true );
                    }
                    return true;
                }
                done = 1;
            }
            else
            {
                if( con.isReady( true ) )
                {
                    this.addToList( con, true );
                }
                return true;
            }
        }
        else
        {
            con.kind = 6;
            Smoother.smooth( con );
        }

        if( con.kind != 7 )
        if( con.kind != 4 )
        {
            if( !con.params.debug )
            {
                this.absorbSimilar( con, true );
            }
        }

        if( this.tryArray( con ) )
        {
            // command handled
        }
        else if( con.checkFit() )
        {
            con.computeArea();
            fit = this.bestFit( con );

            if( fit == -1 ) {
                return false;
            } else if( fit == 0 && done == 0 ) {
                if( !this.addPolygon( con, false ) ) return false;
            }

            if( con.isReady( true ) )
            {
                this.addToList( con, true );
            }
        }
        else
        {
            con.computeArea();
            if( this.fitCandidates( con ) != 0 )
            {
                if( con.isReady( true ) )
                {
                    this.addToList( con, true );
                }
            }
            else
            {
                if( done == 0 ) {
                    if( !this.addPolygon( con, false ) ) return false;
                }
                if( con.isReady( true ) )
                {
                    // Pending receives the contour regardless of debug mode.
                    this.addToList( con, false );
                }
            }
        }

        return true;
    }

    /**
     * Skips all template fitting: contours above the margin become curves, and all others become
     * polygons.
     */
    boolean processSimple( Contour con )
    {
        con.updateParams();

        if( this.addPoint( con ) )
        {
            return true;
        }

        con.build();
        con.removeWeakNodes();

        if( con.meanError > this.options.margin )
        {
            con.kind = 7;
            if( !this.addCurve( con ) ) return false;
            // Finishing a curve flushes every pending contour to done.
            this.moveAllToDone();
            if( con.isReady( true ) )
            {
                this.addToList( con, true );
            }

            return true;
        }

        con.kind = 6;
        if( !con.params.debug )
        {
            this.absorbSimilar( con, true );
        }

        // Snapped ends finish the contour and flush pending; otherwise pending is trimmed and the
        // contour waits there unless in debug mode.
        if( con.snapEnds() )
        {
            if( !this.addPolygon( con, false ) ) return false;
            this.moveAllToDone();
            if( con.isReady( false ) )
            {
                this.addToList( con, true );
            }
        }
        else
        {
            if( !this.addPolygon( con, false ) ) return false;
            this.trimPending();
            if( con.isReady( false ) )
            {
                this.addToList( con, con.params.debug );
            }
        }

        return true;
    }

    /**
     * Same choices as processSimple, but it never flushes or trims the pending list.
     */
    boolean processPlain( Contour con )
    {
        con.updateParams();

        if( this.addPoint( con ) )
        {
            return true;
        }

        con.build();
        con.removeWeakNodes();

        if( con.meanError > this.options.margin )
        {
            con.kind = 7;
            if( !this.addCurve( con ) ) return false;

            if( con.isReady( true ) )
            {
                this.addToList( con, true );
            }

            return true;
        }

        con.kind = 6;
        if( !con.params.debug )
        {
            this.absorbSimilar( con, true );
        }

        if( con.snapEnds() )
        {
            if( !this.addPolygon( con, false ) ) return false;
            if( con.isReady( false ) )
            {
                this.addToList( con, true );
            }
        }
        else
        {
            if( !this.addPolygon( con, false ) ) return false;
            if( con.isReady( false ) )
            {
                this.addToList( con, false );
            }
        }

        return true;
    }

    boolean tryArray( Contour con )
    {
        // Kind 4 flushes pending first and then joins done only in debug mode, so that by default
        // later contours can absorb it.
        if( con.kind == 4 ) {
            this.moveAllToDone();
            if( !this.addArrayShape( con, 4 ) ) return false ;
            if( con.isReady( false ) )
            {
                if( this.options.debug )
                {
                    this.addToList( con, true );
                }
                else
                {
                    this.addToList( con, false );
                }
            }
            return true;
        } else if( con.kind == 5 ) {
            this.moveAllToDone();
            if( !this.addArrayShape( con, 5 ) ) return false;

            if( con.isReady( false ) )
            {
                this.addToList( con, true );
            }

            return true;
        }

        return false;
    }

    private void reset()
    {

    }
}
