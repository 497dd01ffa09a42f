/*
 * Holds one traced stroke as a sampled point path plus a doubly linked chain of fitted nodes over
 * it, and carries the fit results. build drops nodes onto the path by recursive subdivision, then
 * smoothNodes, pruneNodes and computeError refine and score them. Other operations reshape a
 * finished chain: they join two contours end to end, cut, reverse, resample, normalise to the
 * centroid and extent, and fit a 2x2 linear map onto a template. Every node's index points into
 * path, and the list order must match the prev/next links. The split field is a scratch record
 * that findSplit fills and callers read straight away, so no other split call may run in between.
 */
package curvefit;

import java.util.ArrayList;

// contour storage and manipulation for the fitting pipeline
public class Contour {
	/**
	 * Shared by reference: copyFrom assigns the same object, so updateParams on a copy also
	 * changes the settings seen by the original.
	 */
	Settings2 params;
	int kind;
	/**
	 * Point sequence that every node's index refers into; cutNodes, reverse and appendContour
	 * rewrite it together with the nodes.
	 */
	Route path;
	int weight;
	String label;
	/**
	 * Set to 100 by build when the path has no points.
	 */
	int errorCode;
	/**
	 * Square root of the mean squared per-node error that computeError works out, or the path
	 * roughness between the two nodes when there are only two.
	 */
	int meanError;

	/**
	 * Number of used entries in hints; tryJoin and checkFit refuse to run once it reaches the
	 * array capacity of 32.
	 */
	int hintCount;
	int[] hints = new int[32];
	/**
	 * Nodes in path order; each node's minCost and maxCost hold the lengths of the segments before
	 * and after it, and cost holds the running length from the first node, as addSegment and
	 * appendContour set them.
	 */
	ArrayList<Vertex> nodes = new ArrayList<Vertex>();
	/**
	 * Kept sorted by ascending index by addCandidate; reverse flips every entry along with the
	 * path.
	 */
	ArrayList<StrokeShape> candidates = new ArrayList<StrokeShape>();

	/**
	 * Linear map in 1/1024 units from matchTemplate, row-major as a, b, c, d, so x' = (a*x + b*y)
	 * >> 10 and y' = (c*x + d*y) >> 10.
	 */
	long[] transform = new long[4];
	/**
	 * Sum of the split.leftDist values that bendAt leaves for each inner node in computeError.
	 */
	int totalCost;
	boolean closed;
	boolean snapped;
	/**
	 * Divisor that normalize applies to the centred coordinates; applyTransform multiplies by it
	 * again and then resets it to 1.
	 */
	long scale;
	/**
	 * Integer centroid that normalize subtracts and applyTransform adds back.
	 */
	int offsetX;
	int offsetY;
	boolean clockwise;
	/**
	 * Half the absolute winding sum from computeArea; the sign of that same sum sets clockwise.
	 */
	long area;
	boolean reversed;
	/**
	 * Shared scratch record: findSplit, fitSegment and bendAt write into it, and callers copy its
	 * fields out before the next such call.
	 */
	SplitInfo split = new SplitInfo();

	/**
	* Tries to join source onto the front of target when one of their ends lies close to one of target's ends.
	*/
	static boolean tryJoin(Contour target, Contour source, boolean isClosed) {
		int[] bestPoint = new int[2];
		int[] endPoint = new int[2];
		long[] adjustedProps = new long[]{0L, 0L};
		long[] bestProps = new long[]{0L, 0L};
		if (source.hintCount >= 32) {
			return false;
		}

		if (source.kind == 7) {
			return false;
		}

		// For closed input, the Smoother strategies are tried in a fixed order and the first that
		// succeeds ends the join; a source of kind 4 gets the two edge joins first.
		if (isClosed) {
			if (source.kind == 4) {
				if (Smoother.joinEdgeAtStart(source, target)) {
					return true;
				}
				if (Smoother.joinEdgeAtEnd(source, target)) {
					return true;
				}
			}
			if (Smoother.joinByClosing(source, target)) {
				return true;
			}
			if (Smoother.joinAsCircle(source, target)) {
				return true;
			}
			if (Smoother.joinAsArc(source, target)) {
				return true;
			}
		}

		// The endpoint join below is only done for kinds other than 4.
		if (source.kind == 4 || target.kind == 4) {
			return false;
		}

		int spacing = target.params.spacing;
		Route dstPath = source.path;
		Route freePath = target.path;

		int srcCount = source.nodes.size();
		int freeCount = target.nodes.size();
		Vertex srcFirst = source.nodes.get(0);
		Vertex srcLast = source.nodes.get(srcCount - 1);
		Vertex freeFirst = target.nodes.get(0);
		Vertex freeLast = target.nodes.get(freeCount - 1);
		int matchMode = 0;
		int minDist = Integer.MAX_VALUE;

		// Manhattan distances between the four end pairings; the nearest one under spacing wins,
		// and strict comparisons keep the earlier mode on ties, so first-to-first beats
		// first-to-last at equal distance.
		int gap = Math.abs(freeFirst.x - srcFirst.x) + Math.abs(freeFirst.y - srcFirst.y);
		if (gap < spacing) {
			matchMode = 1;
			minDist = gap;
		}

		gap = Math.abs(freeLast.x - srcFirst.x) + Math.abs(freeLast.y - srcFirst.y);
		if (gap < spacing && gap < minDist) {
			matchMode = 2;
			minDist = gap;
		}
		gap = Math.abs(freeFirst.x - srcLast.x) + Math.abs(freeFirst.y - srcLast.y);
		if (gap < spacing && gap < minDist) {
			matchMode = 4;
			minDist = gap;
		}
		gap = Math.abs(freeLast.x - srcLast.x) + Math.abs(freeLast.y - srcLast.y);
		if (gap < spacing && gap < minDist) {
			matchMode = 8;
		}
		// orient both contours so that source's last node meets target's first node
		switch (matchMode) {
			case 1:
				source.reverse();
				break;
			case 2:
				target.reverse();
				source.reverse();
				break;
			case 4:
				break;
			case 8:
				target.reverse();
				break;
			default:
				return false;
		}

		// After orienting, these are the last segment of source and the first segment of target;
		// freeLast now holds target's second node.
		Vertex srcPenult = source.nodes.get(srcCount - 2);
		srcLast = source.nodes.get(srcCount - 1);
		freeFirst = target.nodes.get(0);
		freeLast = target.nodes.get(1);
		if (srcPenult == null || srcLast == null || freeFirst == null || freeLast == null) {
			return false;
		}

		long srcSegLen = source.segmentLength(srcCount - 2);
		long freeSegLen = target.segmentLength(0);
		if (GeomMath.checkSlope(srcPenult.x, srcPenult.y, srcLast.x, srcLast.y, srcSegLen,
				freeFirst.x, freeFirst.y, freeLast.x, freeLast.y, freeSegLen, 16)) {
			// When the end directions already agree, the contours are spliced directly:
			// appendContour puts source's nodes in front, the first removal drops source's last
			// node, and the second removal at the same position then drops target's old first
			// node, which has shifted down into it.
			if (!appendContour(target, source, true)) {
				return false;
			}
			target.removeNodeAt(srcCount - 1);
			target.removeNodeAt(srcCount - 1);
			return true;
		}
		// The two segments are extended as lines; adjustedProps[0] is the crossing's position
		// along source's last segment (1024 at its end), and adjustedProps[1] is its position
		// along target's first segment (0 at its start). Both segments are parallel when this
		// returns false.
		if (!intersect(adjustedProps, endPoint,
				srcPenult.x, srcPenult.y,
				srcLast.x, srcLast.y,
				freeFirst.x, freeFirst.y,
				freeLast.x, freeLast.y, true)) {
			return false;
		}

		// Both parameters must lie within 350/1024 of the meeting ends, so a crossing far from the
		// gap is rejected.
		final long maxOffsetThreshold = 350L;
		if (Math.abs(1024L - adjustedProps[0]) > maxOffsetThreshold
				|| Math.abs(adjustedProps[1]) > maxOffsetThreshold) {
			return false;
		}
		boolean mergedInside = false;
		int srcPathCount = dstPath.size;
		int freePathCount = freePath.size;
		// Crossing beyond source's end and before target's start: the gap is bridged by the plain
		// line intersection in the block at the bottom, with no path search.
		if (adjustedProps[0] >= 1024L && adjustedProps[1] <= 0L) {
			mergedInside = false;
		} else if (adjustedProps[0] >= 1024L && adjustedProps[1] >= 0L) {
			// search target's path for a crossing with source's last segment
			Vertex srcStart = source.nodes.get(srcCount - 2);
			Vertex srcEnd = source.nodes.get(srcCount - 1);

			// Scans target's path segments, stepping by coordinate pairs, for the first one that
			// source's last segment line crosses within the segment (bestProps[1] in 0..1024).
			final int lastFreeIndex = freePathCount - 1;
			final int freeScanLimit = lastFreeIndex * 2;
			int scanIdx = 0;
			while (scanIdx < freeScanLimit) {
				if (intersect(bestProps, bestPoint,
						srcStart.x, srcStart.y, srcEnd.x, srcEnd.y,
						freePath.points[scanIdx], freePath.points[scanIdx + 1],
						freePath.points[scanIdx + 2], freePath.points[scanIdx + 3],
						false)) {
					if (bestProps[1] >= 0L && bestProps[1] <= 1024L) {
						break;
					}
				}
				scanIdx += 2;
			}

			// scanIdx / 2 is the path point that starts the crossing segment; keepHead=true drops
			// target's points before it, the crossing becomes source's new last node, and the two
			// removals drop source's old end and target's cut node so the crossing joins the
			// halves.
			if (scanIdx != freeScanLimit) {
				if (!target.cutAt(scanIdx / 2, true)) {
					return false;
				}

				if (!source.addSegment(bestPoint[0], bestPoint[1])) {
					return false;
				}

				if (!appendContour(target, source, true)) {
					return false;
				}

				target.removeNodeAt(srcCount - 1);
				target.removeNodeAt(srcCount);
				mergedInside = true;
			}
		} else if (adjustedProps[0] <= 1024L && adjustedProps[1] <= 0L) {
			// search source's path backwards for a crossing with target's first segment
			Vertex freeStart = target.nodes.get(0);
			Vertex freeEnd = target.nodes.get(1);
			// Starts at the last segment of source's path and works back, so the crossing nearest
			// source's end is found first; -2 means none was found.
			int scanIdx = (srcPathCount - 2) * 2;
			while (scanIdx >= 0) {
				if (intersect(bestProps, bestPoint, dstPath.points[scanIdx], dstPath.points[scanIdx + 1],
						dstPath.points[scanIdx + 2], dstPath.points[scanIdx + 3],
						freeStart.x, freeStart.y, freeEnd.x, freeEnd.y, false)) {
					if (bestProps[0] >= 0L && bestProps[0] <= 1024L) {
						break;
					}
				}
				scanIdx -= 2;
			}
			if (scanIdx != -2) {
				if (!source.cutAt(scanIdx / 2, false)) {
					return false;
				}

				// The crossing node lands at srcTailIndex, so removing srcTailIndex - 1 drops the
				// cut node, and the next removal at srcTailIndex hits target's first node, which
				// has moved up into that slot.
				final int srcTailIndex = source.nodes.size();
				if (!source.addSegment(bestPoint[0], bestPoint[1])) {
					return false;
				}
				if (!appendContour(target, source, true)) {
					return false;
				}
				target.removeNodeAt(srcTailIndex - 1);
				target.removeNodeAt(srcTailIndex);
				mergedInside = true;
			}
		} else if (adjustedProps[0] <= 1024L && adjustedProps[1] >= 0L) {
			// search the back half of source's path against the front half of target's path
			int srcScanStop = srcPathCount >> 1;
			int freeScanStop = freePathCount >> 1;
			int srcIdx = srcPathCount - 2;
			int freeIdx = 0;
			boolean found = false;
			for (; srcIdx >= srcScanStop; srcIdx--) {
				int srcOffset = srcIdx * 2;
				for (freeIdx = 0; freeIdx < freeScanStop; freeIdx++) {
					int freeOffset = freeIdx * 2;
					if (intersect(bestProps, bestPoint, dstPath.points[srcOffset], dstPath.points[srcOffset + 1],
							dstPath.points[srcOffset + 2], dstPath.points[srcOffset + 3],
							freePath.points[freeOffset], freePath.points[freeOffset + 1],
							freePath.points[freeOffset + 2], freePath.points[freeOffset + 3], false)
							&& bestProps[0] >= 0L && bestProps[0] <= 1024L
							&& bestProps[1] >= 0L && bestProps[1] <= 1024L) {
						found = true;
						break;
					}
				}
				if (freeIdx < freeScanStop) {
					break;
				}
			}
			if (found) {
				if (!source.cutAt(srcIdx, false)) {
					return false;
				}
				if (!target.cutAt(freeIdx, true)) {
					return false;
				}
				final int srcTailIndex = source.nodes.size();
				if (!source.addSegment(bestPoint[0], bestPoint[1])) {
					return false;
				}
				if (!appendContour(target, source, true)) {
					return false;
				}
				target.removeNodeAt(srcTailIndex - 1);
				target.removeNodeAt(srcTailIndex);
				mergedInside = true;
			}
		} else {
			return false;
		}

		// Also reached when a search branch found no crossing: source is then extended to the line
		// intersection endPoint and joined as in the first case.
		if (!mergedInside) {
			if (!source.addSegment(endPoint[0], endPoint[1])) {
				return false;
			}
			if (!appendContour(target, source, true)) {
				return false;
			}
			target.removeNodeAt(srcCount - 1);
			target.removeNodeAt(srcCount);
		}
		return true;
	}

	/**
	 * Merges the paths first and returns false without touching nodes if that fails; with b false
	 * only the path merge happens.
	 */
	static boolean appendContour(Contour target, Contour source, boolean b) {
		if (!target.path.mergeWith(source.path, b)) {
			return false;
		}

		int oldCount = target.nodes.size();
		int addCount = source.nodes.size();
		if (b) {
			Vertex prior = null;
			int i = 0;
			while (i < addCount) {
				Vertex v1 = source.nodes.get(i);
				if (v1 == null) {
					return false;
				}
				// Each source node is inserted at the same position it had, so source's nodes end
				// up in front of target's in order, chained to each other, with the first one
				// having no prev.
				target.nodes.add(i, v1);
				v1.prev = prior;
				if (prior != null) {
					prior.next = v1;
				}
				++i;
				prior = v1;
			}

			// Target's old first node now sits at addCount; it is chained to source's last node,
			// and the joining length is stored on both sides of that link.
			Vertex tail = target.nodes.get(addCount);
			long dist = Vertex.distance(prior, tail);
			tail.prev = prior;
			prior.next = tail;
			prior.maxCost = dist;
			tail.minCost = dist;

			// Target's old nodes get their path indices moved past source's last node index and
			// gain the joining distance in their running cost.
			int indexIncrement = prior.index + 1;
			i = 0;
			while (i < oldCount) {
				Vertex v2 = target.nodes.get(i + addCount);
				v2.index += indexIncrement;
				v2.cost += dist;
				++i;
			}
		}
		return true;
	}

	/**
	 * The path is built with the approximate base-2 log of scale, while the raw scale is kept on
	 * the contour.
	 */
	static Contour create(int kind, int[] points, int count, long scale) {
		Contour contour = new Contour();
		long scaleLog = GeomMath.approxLog2(scale);
		contour.path = new Route(kind, points, count, scaleLog);
		contour.scale = scale;
		return contour;
	}

	/**
	 * Crosses line a+s(b-a) with line c+t(d-c), returning s and t in ratios as multiples of 1024
	 * and the crossing in point. Example: a=(0,0), b=(10,0), c=(15,5), d=(15,-5) gives s1=100,
	 * ratios 1536 and 512, and point (15,0). Returns false only when the lines are parallel, and
	 * ratios outside 0..1024 mean the crossing lies off a segment.
	 */
	static boolean intersect(long[] ratios, int[] point, int ax, int ay, int bx2, int by, int cx3, int cy3, int dx3, int dy3, boolean flag) {
		long v11 = (long) (bx2 - ax);
		long v12 = (long) (by - ay);
		long v13 = (long) (dx3 - cx3);
		long v14 = (long) (dy3 - cy3);
		long s2 = cx3 - ax;
		long s3 = cy3 - ay;
		long s1 = v13 * v12 - v11 * v14;    // lines are (p1+s(v1)), (p3+s(v3))
		Math.abs(v11);
		Math.abs(v12);
		Math.abs(v13);
		Math.abs(v14);
		if (s1 == 0L) {
			return false;
		}
		ratios[0] = (long) ((v13 * s3 - v14 * s2) * 1024L / (double) s1);
		ratios[1] = (long) ((s3 * v11 - s2 * v12) * 1024L / (double) s1);
		point[0] = ax + (int) (ratios[0] * v11 >> 10);
		point[1] = ay + (int) (ratios[0] * v12 >> 10);
		return true;
	}

	/**
	 * Places a new node at a path point between the two nodes whose index range holds it, rebuilds
	 * both links, and returns the new node's list position, or -1 when no segment holds the point.
	 */
	int insertNode(int pathPointIndex) {
		int segmentIndex = this.findSegment(pathPointIndex);
		if (segmentIndex == -1) {
			return -1;
		}
		Vertex leftNode = this.nodes.get(segmentIndex);
		Vertex rightNode = this.nodes.get(segmentIndex + 1);
		Vertex newNode = new Vertex();
		this.nodes.add(segmentIndex + 1, newNode);
		newNode.loadFrom(this.path, pathPointIndex);
		// deviationBetween leaves the span length in path.segmentLength, so each length must be
		// read right after its own deviation call.
		int leftDeviation = (int) this.path.deviationBetween(leftNode.index, pathPointIndex);
		long leftLength = GeomMath.toFixed(this.path.segmentLength);
		int rightDeviation = (int) this.path.deviationBetween(pathPointIndex, rightNode.index);
		long rightLength = GeomMath.toFixed(this.path.segmentLength);
		Vertex.link(leftNode, newNode, leftDeviation, leftLength);
		Vertex.link(newNode, rightNode, rightDeviation, rightLength);
		return segmentIndex + 1;
	}

	/**
	 * Swaps nodes from both ends inwards, mirroring each path index and swapping each node's
	 * neighbour links, then flips candidates and the path so that the indices stay valid.
	 */
	void reverse() {
		int count = this.nodes.size();
		int i = 0;
		int j = count - 1;
		while (i < count >> 1) {
			Vertex vertex1 = this.nodes.get(i);
			Vertex vertex2 = this.nodes.get(j);
			// Mirrored index: with a path of 10 points, a node at index 2 moves to 7.
			vertex1.index = this.path.size - 1 - vertex1.index;
			vertex2.index = this.path.size - 1 - vertex2.index;
			vertex1.swapNeighbours();
			vertex2.swapNeighbours();
			this.nodes.remove(j);
			this.nodes.add(j, vertex1);
			this.nodes.remove(i);
			this.nodes.add(i, vertex2);
			++i;
			--j;
		}
		// For an odd count the middle node never gets swapped but still needs its index mirrored
		// and its links swapped.
		if (count % 2 == 1) {
			Vertex middle = this.nodes.get(i);
			middle.index = this.path.size - 1 - middle.index;
			middle.swapNeighbours();
		}
		int candidateCount = this.candidates.size();
		for (int i2 = 0; i2 < candidateCount; ++i2) {
			this.candidates.get(i2).flipAxis(this.path.size);
		}
		this.path.reverse();
		this.reversed ^= true;
	}

	boolean isShort() {
		int d = this.path.maxExtent();
		return d < 7;
	}

	/**
	 * Step size and line width grow linearly between extents 32 and 128. Example: an extent of 80
	 * gives stepSize 5 + 48*7/96 = 8 and lineWidth 5 + 48*5/96 = 7, and at 128 both formulas reach
	 * the fixed upper values of 12 and 10.
	 */
	void updateParams() {
		int d = this.path.maxExtent();
		if (d < 32) {
			this.params.stepSize = 5;
			this.params.lineWidth = 5;
		} else if (d > 128) {
			this.params.stepSize = 12;
			this.params.lineWidth = 10;
		} else {
			this.params.stepSize = 5 + (d - 32) * 7 / 96;
			this.params.lineWidth = 5 + (d - 32) * 5 / 96;
		}
	}

	/**
	 * Moves the nodes so the centroid is at the origin and expresses them as multiples of 1024 of
	 * the path's largest extent; applyTransform undoes this using offsetX, offsetY and scale.
	 */
	void normalize() {
		int i2;
		int count = this.nodeCount();
		long[] nodePointsAndWeights = new long[count * 2];
		int i = 0;
		long xsum = 0;
		long ysum = 0;
		// The last node is left out of the mean, so a closed contour whose last node repeats the
		// first is not weighted twice; the mean is held in 1/1024 units, which is why the offsets
		// are shifted down by 10.
		int nodeCount1 = count - 1;
		while (i < nodeCount1) {
			Vertex vertex = this.nodeAt(i);
			xsum += (long) vertex.x;
			ysum += (long) vertex.y;
			++i;
		}
		long xmean = GeomMath.fixedDivide(xsum, nodeCount1);
		long yCentroid = GeomMath.fixedDivide(ysum, nodeCount1);
		this.offsetX = (int) (xmean >> 10);
		this.offsetY = (int) (yCentroid >> 10);
		i2 = 0;
		for (i = 0; i < count; ++i) {
			Vertex vertex = this.nodeAt(i);
			nodePointsAndWeights[i2++] = ((long) vertex.x << 10) - xmean;
			nodePointsAndWeights[i2++] = ((long) vertex.y << 10) - yCentroid;
		}
		this.scale = this.path.maxExtent();
		i2 = 0;
		for (i = 0; i < count; ++i) {
			Vertex vertex = this.nodeAt(i);
			// Example: x=150 with a mean of 100 and an extent of 200 gives (153600 - 102400) / 200
			// = 256, a quarter of the extent; applyTransform maps it back as 256*200>>10 + 100 =
			// 150.
			vertex.x = (int) (nodePointsAndWeights[i2++] / this.scale);
			vertex.y = (int) (nodePointsAndWeights[i2++] / this.scale);
			long minCost = vertex.minCost;
			vertex.minCost = minCost / this.scale << 10;
			minCost = vertex.maxCost;
			vertex.maxCost = minCost / this.scale << 10;
		}
		// The path receives the same scale and unrounded means, so its points stay aligned with
		// the nodes.
		this.path.normalize(this.scale, xmean, yCentroid);
	}

	/**
	 * Tests whether the first and last segments of a contour with more than four nodes run nearly
	 * parallel. When they do, it moves the last node onto the second node and drops the first, so
	 * the shape starts at the old second node.
	 */
	boolean isCorner(long[] outCos) {
		int count = this.nodeCount();
		if (count <= 4) {
			return false;
		}
		Vertex n1First = this.nodeAt(0);
		Vertex n2Second = this.nodeAt(1);
		Vertex n1Last = this.nodeAt(count - 2);
		Vertex n2Second2 = this.nodeAt(count - 1);
		if (n1First == null || n2Second == null || n1Last == null || n2Second2 == null) {
			return false;
		}
		// When the two ends are farther apart than the second and penultimate nodes, the contour
		// does not fold back over itself and is left alone.
		if (GeomMath.squaredDistance(n1First, n2Second2) > GeomMath.squaredDistance(n2Second, n1Last)) {
			return false;
		}
		long obliqueX = n2Second.x - n1First.x;
		long obliqueY = n2Second.y - n1First.y;
		long obliqueX2 = n2Second2.x - n1Last.x;
		long obliqueY2 = n2Second2.y - n1Last.y;
		// Each length is shifted down by 5, which together with the << 10 on the dot product makes
		// cosTheta 1024 for parallel directions.
		long obliqueLength = (Vertex.distance(n2Second, n1First) >> 5) * (Vertex.distance(n2Second2, n1Last) >> 5);
		if (obliqueLength == 0L) {
			return false;
		}
		long cosTheta = GeomMath.fixedDivide(obliqueX * obliqueX2 + obliqueY * obliqueY2 << 10, obliqueLength);
		if (outCos != null) {
			outCos[0] = cosTheta;
		}
		// outCos is written even when the test fails, so callers can read the cosine either way.
		if (1024L - cosTheta < 64L) {
			n2Second2.x = n2Second.x;
			n2Second2.y = n2Second.y;
			this.removeNodeAt(0);
			return true;
		}
		return false;
	}

	/**
	 * Repeatedly removes the node with the smallest length field until at most maxNodeCount nodes
	 * remain, and returns the energy summed from the removed nodes whose level is below 50.
	 */
	int trimNodes(int maxNodeCount) {
		int totalRemovedEnergy = 0;
		while (true) {
			Vertex worstNode;
			if (this.nodeCount() <= maxNodeCount) {
				return totalRemovedEnergy;
			}
			int worstCost = -999999;
			worstNode = null;
			int nodeCountMinus1 = this.nodeCount() - 1;
			int i = 0;
			while (i < nodeCountMinus1) {
				Vertex currentNode = this.nodeAt(i);
				int currentLength = (int) currentNode.length;
				// The last node is never picked, nor is a node whose length is exactly 2048; the
				// <= means a later node wins a tie, and lengths above 999999 are never chosen.
				if (currentLength != 2048 && worstCost <= -currentLength) {
					worstNode = currentNode;
					worstCost = -currentLength;
				}
				++i;
			}
			if (worstNode == null) {
				break;
			}
			if (worstNode.level < 50) {
				// Example: a removed node of length 1000 adds (1000 + 1024) >> 2 = 506.
				totalRemovedEnergy = (int) (worstNode.length + 1024L >> 2) + totalRemovedEnergy;
			}
			this.removeNode(worstNode);
		}
		return totalRemovedEnergy;
	}

	/**
	 * Removes and returns the first candidate with the given shape type, or null if there is none.
	 */
	StrokeShape takeCandidate(int candidateCode) {
		for (int i = 0; i < this.candidates.size(); ++i) {
			if (this.candidates.get(i).shapeType != candidateCode) {
				continue;
			}
			return this.candidates.remove(i);
		}
		return null;
	}

	/**
	 * Inserts a node at the path point and cuts there. keepHead=true discards everything before
	 * it, and false discards everything after it.
	 */
	boolean cutAt(int pathPointIndex, boolean keepHead) {
		int nodeIndex = this.insertNode(pathPointIndex);
		if (nodeIndex == -1) {
			return false;
		}
		return this.cutNodes(nodeIndex, keepHead);
	}

	/**
	 * Cuts at node n. With keepHead the path points from that node on are shifted to the front,
	 * their running lengths are rebased to start at zero, and the earlier nodes are dropped;
	 * otherwise the path and the node list are truncated after node n.
	 */
	boolean cutNodes(int n, boolean keepHead) {
		int i;
		int count = this.nodes.size();
		Route currentPath = this.path;
		Vertex nodeN = this.nodes.get(n);
		int nodeIndex = nodeN.index;
		if (keepHead) {
			if (n == 0 && nodeIndex == 0) {
				return true;
			}
			// Example: cutting at path index 5 copies point 5 to slot 0 and subtracts
			// cumLengths[5] from every kept running length.
			int readPtr = nodeIndex * 2;                    // read from index
			int writePtr = 2 * 0;                           // write to index
			int readLen = nodeIndex + 0;                    // read from length
			long cumOffset = currentPath.cumLengths[readLen];
			int writeLen = 0;
			for (i = nodeIndex; i < currentPath.size; ++i) {
				currentPath.points[writePtr] = currentPath.points[readPtr];
				currentPath.points[writePtr + 1] = currentPath.points[readPtr + 1];
				currentPath.cumLengths[writeLen] = currentPath.cumLengths[readLen] - cumOffset;
				// shift forward
				readPtr += 2;
				writePtr += 2;
				++readLen;
				++writeLen;
			}
			// adjust size of path
			currentPath.size -= nodeIndex;
			for (i = 0; i < n; ++i) {
				this.nodes.remove(0);
			}
			int nodesRemaining = count - n;
			i = 1;
			// The remaining nodes are rebased before nodeN's own index and cost are cleared,
			// because the subtraction reads those values. Example: nodeN at index 5 with cost 300
			// moves a node at 9 with cost 500 to 4 and 200.
			while (i < nodesRemaining) {
				Vertex nodeI = this.nodes.get(i);
				nodeI.index -= nodeN.index;
				nodeI.cost -= nodeN.cost;
				++i;
			}
			nodeN.prev = null;
			nodeN.index = 0;
			nodeN.minCost = 0L;
			nodeN.cost = 0L;
			nodeN.dir = 0;
		} else {
			// Nothing needs cutting when n is already the last node sitting on the last path
			// point.
			if (n == count - 1 && nodeIndex == currentPath.size - 1) {
				return true;
			}
			currentPath.size = nodeIndex + 1;
			i = n + 1;
			int index = i;
			while (i < count) {
				this.nodes.remove(index);
				++i;
			}
			nodeN.next = null;
			nodeN.maxCost = 0L;
			nodeN.dir = 0;
		}
		currentPath.updateBounds();
		return true;
	}

	/**
	 * Drops an end node when its end segment has zero length, or when it is a short stub with a
	 * large length value next to a much longer neighbouring segment.
	 */
	void removeWeakNodes() {
		Vertex node0;
		if (this.nodes.size() < 3) {
			return;
		}
		Vertex node1 = this.nodes.get(1);
		if (node1 == null) {
			return;
		}
		long dist0to1 = node1.minCost;
		if (dist0to1 == 0L) {
			this.removeNodeAt(0);
		} else {
			if (dist0to1 == 0L) {
				node1.minCost = 1L;
			}
			double otherDist0to1 = node1.maxCost;
			// The first node goes when the first segment is under 128, the second node's length is
			// above 1000 in magnitude, and the following segment is more than three times longer.
			if (node1.minCost < 128L && Math.abs(node1.length) > 1000L && (double) otherDist0to1 / (double) node1.minCost > 3.0) {
				this.removeNodeAt(0);
			}
		}
		int lastNodeIndex = this.nodes.size() - 1;
		// The node count is read again because the first node may have just been removed; the tail
		// is only checked when at least three nodes remain.
		if (lastNodeIndex >= 2 && (node0 = this.nodes.get(lastNodeIndex - 1)) != null) {
			dist0to1 = node0.maxCost;
			if (dist0to1 == 0L) {
				this.removeNodeAt(lastNodeIndex);
			} else {
				long min0 = node0.minCost;
				// The score blends the ratio of the penultimate node's incoming to outgoing
				// segment length with the outgoing length itself; a score of 108 or less, together
				// with a length above 1000 in magnitude, drops the last node.
				double weightedDist = GeomMath.blend(3L, 13L, 100L, 0L, min0 / dist0to1) + GeomMath.blend(13500L, 30000L, 0L, 100L, node0.maxCost);
				if (Math.abs(node0.length) > 1000L && weightedDist <= 108.0) {
					this.removeNodeAt(lastNodeIndex);
				}
			}
		}
	}

	/**
	 * Takes a node out of the chain; an inner node's neighbours are linked to each other and get a
	 * deviation and length recomputed over the span it leaves behind. An end node's neighbour just
	 * has that side cleared.
	 */
	boolean removeNode(Vertex node) {
		Vertex prev = node.prev;
		Vertex next = node.next;
		if (prev != null && next != null) {
			prev.next = next;
			next.prev = prev;
			// This deviationBetween call has to come before the next line, which reads the span
			// length it leaves in path.segmentLength.
			prev.altDir = next.dir = (int) this.path.deviationBetween(prev.index, next.index);
			prev.maxCost = next.minCost = GeomMath.toFixed(this.path.segmentLength);
		} else if (prev != null) {
			prev.next = null;
			prev.maxCost = 0L;
			prev.altDir = 0;
		} else if (next != null) {
			next.prev = null;
			next.minCost = 0L;
			next.dir = 0;
		}
		this.nodes.remove(node);
		return true;
	}

	/**
	 * Returns false when n is past the end of the list.
	 */
	boolean removeNodeAt(int n) {
		if (n >= this.nodes.size()) {
			return false;
		}
		Vertex node = this.nodes.get(n);
		return this.removeNode(node);
	}

	/**
	 * Adds the crossDifference of every edge, taken from the bounds' minimum corner and including
	 * the edge from the last node back to the first. Half the absolute sum becomes area and its
	 * sign sets clockwise; with fewer than three nodes nothing changes.
	 */
	void computeArea() {
		int count = this.nodeCount();
		if (count < 3) {
			return;
		}
		int px = this.path.bounds.minX();
		int py = this.path.bounds.minY();
		Vertex prev = this.nodeAt(count - 1);
		long windingNumber = 0;
		for (int i = 0; i < count; ++i) {
			Vertex current = this.nodeAt(i);
			windingNumber += GeomMath.crossDifference(px, py, prev.x, prev.y, prev.x, prev.y, current.x, current.y);
			prev = current;
		}
		long absValue = windingNumber > 0L ? windingNumber : -windingNumber;
		this.area = absValue >> 1;
		this.path.updateArea();
		this.clockwise = windingNumber > 0L;
	}

	/**
	 * Replaces the nodes with n points spaced evenly by running length, from the first path point
	 * to the last. The new inner nodes only get index, coordinates and links.
	 */
	boolean resample(int n) {
		// Clear existing nodes and set up the starting node.
		int existing = this.nodeCount();
		this.nodes.clear();
		int pointCount = this.path.size;    // number of points in the path
		Vertex startVertex = new Vertex();  // first vertex
		this.nodes.add(startVertex);
		startVertex.loadFrom(this.path, 0);

		// Compute total length and target spacing.
		int lastPointIndex = pointCount - 1;
		long remaining = this.path.cumLengths[lastPointIndex];
		int countminusone = n - 1;
		// Example: running lengths 0, 10, 30 and n=3 give a step of 15; the first target lands in
		// the segment ending at index 2, with t=5 of 20, so r works out to a quarter of 1024.
		long step = remaining / (long) countminusone;
		long targetLength = 0L;           // cumulative length target
		int segmentIndex = 1;           // index in cumLengths
		int pathIndex = 2;              // index in points[] (2 ints per point)
		for (int i = 1; i < countminusone; ++i) {
			for (targetLength += step; (this.path.cumLengths[segmentIndex] < targetLength) && (segmentIndex < pointCount); ++segmentIndex) {
				pathIndex += 2;
			}
			// When the targets run past the last path point, no node is added for that step.
			if (segmentIndex >= pointCount) continue;
			int prevPointIndex = pathIndex - 2;
			int prevLenIndex = segmentIndex - 1;
			// Compute segment interpolation parameter.
			long segmentLength = this.path.cumLengths[segmentIndex] - this.path.cumLengths[prevLenIndex];
			if (segmentLength == 0L) {
				return false;
			}
			long t = targetLength - this.path.cumLengths[prevLenIndex];
			long r = GeomMath.fixedDivide(t, segmentLength);
			// r and rm1 add up to 1024, so the coordinates below are a weighted mix of the
			// segment's two end points.
			long rm1 = 1024L - r;
			Vertex vertex = new Vertex();
			vertex.index = segmentIndex;
			vertex.prev = this.nodes.get(this.nodes.size() - 1);
			vertex.prev.next = vertex;
			// Interpolate coordinates.
			int x = (int) (((long) this.path.points[prevPointIndex] * rm1 + (long) this.path.points[pathIndex] * r) >> 10);
			int y = (int) (((long) this.path.points[prevPointIndex + 1] * rm1 + (long) this.path.points[pathIndex + 1] * r) >> 10);
			vertex.x = x;
			vertex.y = y;
			this.nodes.add(vertex);
		}
		Vertex endVertex = new Vertex();
		endVertex.index = lastPointIndex;
		endVertex.prev = this.nodes.get(this.nodes.size() - 1);
		endVertex.prev.next = endVertex;
		int lastIndex = lastPointIndex * 2;
		int lastX = this.path.points[lastIndex];
		int lastY = this.path.points[lastIndex + 1];
		endVertex.x = lastX;
		endVertex.y = lastY;
		this.nodes.add(endVertex);
		return true;
	}

	/**
	 * Reads coords two per node in list order, into depth and flags when flag is set and into x
	 * and y otherwise.
	 */
	public void loadCoords(int[] coords, int count, boolean flag) {
		int i = 0;
		if (flag) {
			for (Vertex node : this.nodes) {
				node.depth  = coords[i++];
				node.flags = coords[i++];
			}
		} else {
			for (Vertex node : this.nodes) {
				node.x = coords[i++];
				node.y = coords[i++];
			}
		}
	}

	/**
	 * Revisits each inner node: it is moved to the best split between its neighbours and kept only
	 * if the fit level plus an angle term clears a threshold set by stepSize. Any removal restarts
	 * the scan from the first inner node.
	 */
	void smoothNodes() {
		int i = 0;
		while (i < this.nodes.size() - 2) {
			++i;
			Vertex node = this.nodes.get(i);
			Vertex prev = node.prev;
			Vertex nxt = node.next;

			// The split fields are copied out here because fitSegment below writes into the same
			// split record.
			int splitIndex = this.findSplit(prev.index, nxt.index, this.split);
			int newIndex = this.split.index;
			int leftCost = this.split.leftDist;
			int rightCost = this.split.rightDist;
			long leftLen = (long) (this.split.leftBend * 1024.0);
			long rightLen = (long) (this.split.rightBend * 1024.0);
			long lineWidth = (long) (this.split.curvature * 1024.0);

			if (splitIndex > prev.index && splitIndex < nxt.index) {
				node.loadFrom(this.path, splitIndex);
			}

			// fitSegment returns the level and fills split.scale; a scale above 1024 in fixed
			// units scales the level down.
			int level = this.path.fitSegment(prev.index, nxt.index, this.split.scale);
			long scale = (long) (this.split.scale[0] * 1024.0);
			if (scale > 1024L) {
				level = (int) (((long) level << 8) / (scale >> 10));
			}

			this.path.deviationBetween(prev.index, node.index);
			long maxDev1 = GeomMath.toFixed(this.path.maxDeviation);

			this.path.deviationBetween(node.index, nxt.index);
			long maxDev2 = GeomMath.toFixed(this.path.maxDeviation);

			this.path.deviationBetween(prev.index, nxt.index);
			long maxDev = GeomMath.toFixed(this.path.maxDeviation);

			// The angle term is 12 minus ten times the larger half-span deviation over the
			// whole-span deviation, floored at 5. Example: halves 2 and 3 with a whole of 6 give
			// 12 - 30/6 = 7.
			long angle = 5L;
			if (maxDev > 0L && maxDev1 >= 0L && maxDev2 >= 0L) {
				angle = Math.max(12L - Math.max(maxDev1, maxDev2) * 10L / maxDev, 5L);
			}

			// after a removal, start again from the first inner node
			if (level < 0) {
				this.removeNode(node);
				i = 0;
				continue;
			}

			int threshold = (int) GeomMath.blend(5L, 12L, 6L, 10L, this.params.stepSize);
			// Example: level 10 and angle 7 give (10 + 7 - 12) / 2 = 2, which is compared against
			// the blended threshold.
			if (((long) level + angle - 12L) / 2L < (long) threshold) {
				this.removeNode(node);
				i = 0;
				continue;
			}
			if (splitIndex <= prev.index || splitIndex >= nxt.index) continue;

			node.loadFrom(this.path, splitIndex);
			node.level = level;
			node.length = lineWidth;

			leftCost = (int) this.path.deviationBetween(prev.index, node.index);
			leftLen = GeomMath.toFixed(this.path.segmentLength);

			rightCost = (int) this.path.deviationBetween(node.index, nxt.index);
			rightLen = GeomMath.toFixed(this.path.segmentLength);

			Vertex.link(prev, node, leftCost, leftLen);
			Vertex.link(node, nxt, rightCost, rightLen);
		}
	}

	/**
	 * Skipped for paths whose extent is under 32. It finds the first segment that is short
	 * relative to the extent and removes it: at the ends the end node goes, and inside the chain
	 * the two nodes merge into one at the best split.
	 */
	void pruneNodes() {
		int d = this.path.maxExtent();
		if (d < 32) {
			return;
		}

		// restart the scan after every change until no short segment is left
		while (true) {
			int count = this.nodes.size();
			if (count < 3) {
				return;
			}

			boolean restart = false;
			for (int i = 0; i < count - 1; ++i) {
				Vertex n1 = this.nodes.get(i);
				// The length after node i is maxCost, or the distance to the next node when that
				// is zero.
				long distToPrior = n1.maxCost;
				if (distToPrior == 0L) {
					Vertex n0 = this.nodes.get(i + 1);
					if (n0 != null) {
						distToPrior = Vertex.distance(n0, n1);
					}
				}
				if (distToPrior > 15000L || distToPrior == 0L) {
					continue;
				}
				// A segment counts as short only while its length divided by the extent stays
				// under params.angle.
				if (distToPrior / (long)d >= this.params.angle) {
					continue;
				}

				// With count lowered by 2, i == count means i is the last segment, and count + 1
				// is the last node.
				count = count - 2;
				restart = true;

				if (i == count) {
					this.removeNodeAt(count + 1);
					break;
				}
				if (i == 0) {
					this.removeNodeAt(0);
					break;
				}

				Vertex prev = n1.prev;
				Vertex nxt = n1.next;
				Vertex nxt2 = nxt.next;

				int splitIndex = this.findSplit(prev.index, nxt2.index, this.split);
				int level = this.split.index;
				int leftCost = this.split.leftDist;
				int rightCost = this.split.rightDist;
				long leftLen = (long) (this.split.leftBend * 1024.0);
				long rightLen = (long) (this.split.rightBend * 1024.0);
				long curvature = (long) (this.split.curvature * 1024.0);

				// A split outside the merged span is refused: the count is restored and the scan
				// moves on without restarting.
				if (splitIndex < prev.index || splitIndex > nxt2.index) {
					count = count + 2;
					restart = false;
					continue;
				}

				// n1 is dropped and nxt is moved to the split point, so the two short-linked nodes
				// become one node linked to prev and nxt2.
				this.nodes.remove(i);
				nxt.loadFrom(this.path, splitIndex);
				nxt.level = level;
				nxt.length = curvature;
				Vertex.link(prev, nxt, leftCost, leftLen);
				Vertex.link(nxt, nxt2, rightCost, rightLen);
				break;
			}
			if (!restart) {
				return;
			}
		}
	}

	/**
	 * Scores each inner node from the path roughness on both sides, the path's split score and a
	 * span term. Each squared error is floored at 140, and meanError is the root of their mean.
	 */
	void computeError() {
		int count = this.nodes.size();
		int errorSum = 0;

		// Two nodes have no inner node, so the score is the roughness of the single span.
		if (count <= 2) {
			Vertex nFirst = this.nodes.get(0);
			Vertex nSecond = this.nodes.get(1);
			this.meanError = this.path.roughness(nFirst.index, nSecond.index);
			this.totalCost = 0;
			return;
		}

		Vertex nFirst = this.nodes.get(0);
		Vertex nodeIm1 = this.nodes.get(1);
		int costSum = 0;
		int prevError = 0;
		int next;

		for (int i = 1; i < count - 1; i = next) {
			next = i + 1;
			Vertex nHead = this.nodes.get(next);

			// The node's length field is replaced here by a normalised area measure of its corner,
			// scaled by 1024.
			nodeIm1.length = (long) (GeomMath.normalizedArea(this.path.points, nFirst.index * 2, nodeIm1.index * 2, nHead.index * 2, nodeIm1.minCost >> 10, nodeIm1.maxCost >> 10) * 1024.0);

			int nodeIm1Level = this.path.bendAt(nFirst.index, nodeIm1.index, nHead.index, this.split);
			nodeIm1.level += nodeIm1Level;
			int nodeIm1Curvature = this.split.leftDist;
			if (i == 1) {
				prevError = this.path.roughness(nFirst.index, nodeIm1.index);
			}

			int nodeIm1Roughness = this.path.roughness(nodeIm1.index, nHead.index);
			int errorAdjI = (int) (prevError * GeomMath.blend(25L, 50L, 66L, 100L, (int) (this.path.lengthBetween(nFirst.index, nodeIm1.index) >> 10))) / 100;
			// The right-side value is carried over and becomes the next node's left-side input, so
			// each segment's roughness is computed once.
			prevError = (int) (nodeIm1Roughness * GeomMath.blend(25L, 50L, 66L, 100L, (int) (this.path.lengthBetween(nodeIm1.index, nHead.index) >> 10))) / 100;

			int pathError = this.path.splitScore(nFirst.index, nodeIm1.index, nHead.index);

			int errorMax = Math.max(prevError, errorAdjI);
			// Example: errorMax 3 and pathError 10 give max(3, 5) = 5; errorMax 8 and pathError 12
			// give max(max(10, 5), min(10, 8)) = 10. The blended span term is added to either
			// result.
			int error = (errorMax <= 4 ? Math.max(errorMax, pathError / 2)
					: errorMax <= 0 ? errorMax / 2
					: Math.max(Math.max(pathError - 2, (errorMax * 3 - 1) / 4), Math.min((pathError + errorMax) / 2, Math.min(pathError, errorMax))))
					+ (int) GeomMath.blend(32L, 64L, 5L, 5L, this.path.findSpan(nFirst.index, nodeIm1.index, nHead.index));

			errorSum += Math.max(error * error, 140);
			costSum += nodeIm1Curvature;

			Settings2 ps = this.params;
			int margin = ps.margin;

			nFirst = nodeIm1;
			nodeIm1 = nHead;
		}

		// The division is integer: a sum of 420 over 3 inner nodes gives 140, whose root truncates
		// to 11.
		this.meanError = (int) Math.sqrt(errorSum / (count - 2));
		this.totalCost = costSum;
	}

	/**
	 * Inserts before the first candidate with a larger index, so equal indices keep their arrival
	 * order; it returns true in every case.
	 */
	boolean addCandidate(StrokeShape candidate) {
		int n = this.candidates.size();
		for (int i = 0; i < n; ++i) {
			StrokeShape m = this.candidates.get(i);
			if (m.index <= candidate.index) continue;
			this.candidates.add(i, candidate);
			return true;
		}
		this.candidates.add(candidate);
		return true;
	}

	/**
	 * Appends a path point and a node on it, and links the node to the previous last node; it
	 * returns false without touching the nodes if the path refuses the point.
	 */
	boolean addSegment(int x, int y) {
		if (!this.path.addPoint(x, y)) {
			return false;
		}

		Vertex vn = new Vertex();
		this.nodes.add(vn);
		int count = this.nodes.size();
		vn.loadFrom(this.path, this.path.size - 1);

		Vertex v0 = this.nodes.get(count > 1 ? count - 2 : count - 1);
		v0.next = vn;
		vn.prev = v0;

		int pathSize = this.path.size;
		long distPrevToNext = this.path.lengthBetween(pathSize - 2, pathSize - 1);
		vn.minCost = distPrevToNext;
		v0.maxCost = distPrevToNext;
		// Running cost grows by the new segment's length, so the last node's cost equals the total
		// length.
		vn.cost = v0.cost + distPrevToNext;
		return true;
	}

	/**
	 * Least-squares fit of a 2x2 linear map from the template points to all nodes but the last. It
	 * returns the root mean squared deviation in 1/1024 units, or -1 when the counts differ or the
	 * moments are degenerate.
	 */
	long matchTemplate(ContourEntry templateEntry, long[] outMaxDev) {
		int templateCount = templateEntry.contour.size;
		int currentCount = this.nodeCount();

		// The template has one point fewer than the nodes, because the last node mirrors the
		// first.
		if (currentCount - 1 != templateCount) {
			return -1L;
		}

		int[] templatePts = templateEntry.contour.points;
		int i = 0, j = 0;
		long sumXX = 0L, sumXY = 0L, sumYY = 0L;
		long sumXU = 0L, sumYU = 0L;
		long sumXV = 0L, sumYV = 0L;

		for (i = 0, j = 0; i < currentCount - 1; ++i, j += 2) {
			Vertex current = this.nodeAt(i);
			long srcX = (long) templatePts[j];
			long srcY = (long) templatePts[j + 1];
			long targetX = (long) current.x;
			long targetY = (long) current.y;

			sumXX += srcX * srcX;
			sumXY += srcX * srcY;
			sumYY += srcY * srcY;
			sumXU += srcX * targetX;
			sumYU += targetX * srcY;
			sumXV += srcX * targetY;
			sumYV += targetY * srcY;
		}

		long divisor = currentCount - 1;
		long meanXX = sumXX / divisor;
		long meanXY = sumXY / divisor;
		long meanYY = sumYY / divisor;
		long meanXU = sumXU / divisor;
		long meanYU = sumYU / divisor;
		long meanXV = sumXV / divisor;
		long meanYV = sumYV / divisor;

		long a, b, c, d;
		// This branch fits each output axis separately when the cross moment XY is zero and both
		// XX and YY are non-zero; any other mix of zero moments fails.
		if (meanXX == 0L || meanYY == 0L || meanXY == 0L) {
			if (meanXY != 0L) {
				return -1L;
			}
			if (meanXX == 0L || meanYY == 0L) {
				return -1L;
			}
			a = GeomMath.fixedDivide(meanXU, meanXX);
			b = GeomMath.fixedDivide(meanYU, meanYY);
			c = GeomMath.fixedDivide(meanXV, meanXX);
			d = GeomMath.fixedDivide(meanYV, meanYY);
		} else {
			// The normal equations are solved by dividing through by XY, YY or XX and subtracting,
			// so det and detInv are the remaining coefficients of a and of b.
			long det = GeomMath.fixedDivide(meanXX, meanXY) - GeomMath.fixedDivide(meanXY, meanYY);
			long detInv = GeomMath.fixedDivide(meanYY, meanXY) - GeomMath.fixedDivide(meanXY, meanXX);
			if (det == 0L || detInv == 0L) {
				return -1L;
			}

			long re = GeomMath.fixedDivide(meanXU, meanXY);
			long fm = GeomMath.fixedDivide(meanYU, meanYY);
			long dc = GeomMath.fixedDivide(meanYU, meanXY) - GeomMath.fixedDivide(meanXU, meanXX);
			long n1 = GeomMath.fixedDivide(meanXV, meanXY) - GeomMath.fixedDivide(meanYV, meanYY);
			long n2 = GeomMath.fixedDivide(meanYV, meanXY) - GeomMath.fixedDivide(meanXV, meanXX);

			a = GeomMath.fixedDivide(re - fm, det);
			b = GeomMath.fixedDivide(dc, detInv);
			c = GeomMath.fixedDivide(n1, det);
			d = GeomMath.fixedDivide(n2, detInv);
		}

		this.transform[0] = a;
		this.transform[1] = b;
		this.transform[2] = c;
		this.transform[3] = d;

		long deviationSum = 0L;
		j = 0;
		for (i = 0; i < currentCount - 1; ++i, j += 2) {
			Vertex current = this.nodeAt(i);
			long srcX = (long) templatePts[j];
			long srcY = (long) templatePts[j + 1];
			int targetX = current.x;
			int targetY = current.y;

			long transformedX = (a * srcX + b * srcY) >> 10;
			long transformedY = (c * srcX + d * srcY) >> 10;

			// depth and flags are reused to hold the mapped template point next to each node's own
			// x and y.
			current.depth = (int) transformedX;
			current.flags = (int) transformedY;

			long dx = targetX - transformedX;
			long dy = targetY - transformedY;
			deviationSum += dx * dx + dy * dy;
		}

		Vertex lastNode = this.nodeAt(this.nodeCount() - 1);
		Vertex firstNode = this.nodeAt(0);
		lastNode.depth = firstNode.depth;
		lastNode.flags = firstNode.flags;

		long meanDeviation = deviationSum / divisor;
		// Both branches give about sqrt(mean) * 1024; the small-value branch shifts before the
		// root to keep fractional bits. Example: a mean of 9 becomes 9216, whose root 96 << 5 is
		// 3072.
		boolean useLargeScale = meanDeviation < Integer.MAX_VALUE;
		long errorScore;

		if (useLargeScale) {
			meanDeviation <<= 10;
		}

		long errorBase = (long) Math.sqrt((double) meanDeviation);

		if (!useLargeScale) {
			errorScore = errorBase << 10;
		} else {
			errorScore = errorBase << 5;
		}

		if (outMaxDev != null) {
			long areaSum = 0L;
			int count = this.nodeCount();
			int px2 = this.path.bounds.minX();
			int py2 = this.path.bounds.minY();
			Vertex prevPt = this.nodeAt(count - 1);

			for (int k = 0; k < count; ++k) {
				Vertex currPt = this.nodeAt(k);
				int dx = prevPt.depth;
				int dy = prevPt.flags;
				areaSum += Math.abs(GeomMath.crossDifference(px2, py2, dx, dy, dx, dy, currPt.depth, currPt.flags));
				prevPt = currPt;
			}
			// Ratio of the mapped polygon's area to the path area in 1/1024 units, reported as its
			// distance from 1024; a mapped area half the path area gives 512.
			outMaxDev[0] = (areaSum >> 1 << 10) / this.path.area;
			outMaxDev[0] = Math.abs(1024L - outMaxDev[0]);
		}
		return errorScore;
	}

	/**
	 * Checks every pair of non-adjacent node segments for a crossing strictly inside both.
	 * Touching at an end, as the closing segments of a closed contour do, is not counted.
	 */
	boolean hasSelfIntersection() {
		int nSegB, nodeIndex;
		long[] slopes = {0L, 0L};
		int[] intersectionPt = {0, 0};

		int nodeCount = this.nodeCount();
		if (nodeCount < 5) {
			return false;
		}

		nodeIndex = 0;
		while (nodeIndex <= nodeCount - 3) {
			Vertex v0 = this.nodeAt(nodeIndex);
			Vertex v1 = this.nodeAt(nodeIndex + 1);

			nSegB = nodeIndex + 2;
			while (nSegB <= nodeCount - 2) {
				Vertex v2 = this.nodeAt(nSegB);
				Vertex v3 = this.nodeAt(nSegB + 1);

				if (Contour.intersect(slopes, intersectionPt, v0.x, v0.y, v1.x, v1.y, v2.x, v2.y, v3.x, v3.y, false)
						&& slopes[0] > 1L && slopes[0] < 1024L && slopes[1] > 1L && slopes[1] < 1024L) {
					return true;
				}
				++nSegB;
			}

			++nodeIndex;
		}
		return false;
	}

	/**
	 * Looks for the closest pair of path points between the first and last third of the path, up
	 * to 16 each. If that pair is close enough, it trims the path to run between them and puts the
	 * last node on the first.
	 */
	boolean snapEnds() {
		int nodeIx1, nodeIx2;
		long minDistance = Long.MAX_VALUE;
		nodeIx2 = nodeIx1 = -1;
		int maxEndpoints = 16;
		int totalPoints = this.path.size;

		if (totalPoints < 3) {
			return false;
		}

		int segmentSize = totalPoints / 3;
		if (segmentSize > maxEndpoints) {
			segmentSize = maxEndpoints;
		}

		for (int i = 0; i < segmentSize; ++i) {
			int j = totalPoints - 1;

			while (j >= totalPoints - segmentSize) {
				long dist = this.path.segmentCost(i, j);
				if (minDistance > dist) {
					nodeIx1 = i;
					nodeIx2 = j;
					minDistance = dist;
				}
				--j;
			}
		}

		int maxExtent = this.path.maxExtent();
		if (minDistance > (long) this.params.threshold << 2) {
			return false;
		}

		// Example: a cost of 20 on an extent of 64 gives 20*128/64 = 40, above 30, so it is
		// rejected; costs of 10 or less always pass this test.
		long normalizedDist = (minDistance << 7) / maxExtent;
		if (nodeIx1 != -1 && nodeIx2 != -1) {
			if (minDistance > 10L && normalizedDist > 30L) {
				return false;
			}
			Vertex first = this.nodeAt(0);
			Vertex last = this.nodeAt(this.nodeCount() - 1);

			if (nodeIx1 > first.index) {
				// keepHead=true drops the points before nodeIx1, so every later path index shifts
				// down by nodeIx1.
				if (!this.cutAt(nodeIx1, true)) {
					return false;
				}
			}

			// last is the same Vertex the head cut rebased, so its index and nodeIx2 - nodeIx1
			// both use the shortened path's numbering.
			if (nodeIx2 - nodeIx1 < last.index) {
				if (!this.cutAt(nodeIx2 - nodeIx1, false)) {
					return false;
				}
			}

			first = this.nodeAt(0);
			last = this.nodeAt(this.nodeCount() - 1);
			last.x = first.x;
			last.y = first.y;

			this.snapped = true;
			return true;
		}
		return false;
	}

	/**
	 * Checks that the lines through the first and last segments meet in a way that suits closing
	 * the contour, then tries snapEnds.
	 */
	boolean checkFit() {
		long[] slopes1 = new long[2];
		int[] intersectionPt1 = new int[2];

		if (this.hintCount >= 32) {
			return false;
		}
		int m = this.params.spacing;
		int number = this.nodeCount();
		if (number < 4) {
			return false;
		}

		int pathSize = this.path.size;

		// The first line runs from node 1 to node 0, so its parameter is 1024 at the first node,
		// and the second runs from the penultimate node to the last.
		Vertex n0 = this.nodeAt(1);
		Vertex n1 = this.nodeAt(0);
		long distToPrior = this.segmentLength(0);
		int k = number - 2;
		Vertex nFirst2 = this.nodeAt(k);
		Vertex nSecond2 = this.nodeAt(number - 1);
		long distToPrior2 = this.segmentLength(k);

		if (n0 == null || n1 == null || nFirst2 == null || nSecond2 == null) {
			return false;
		}

		if (!Contour.intersect(slopes1, intersectionPt1, n0.x, n0.y, n1.x, n1.y, nFirst2.x, nFirst2.y, nSecond2.x, nSecond2.y, false)) {
			return false;
		}

		long deflection = GeomMath.dotProduct(n0, n1, distToPrior, nFirst2, nSecond2, distToPrior2);
		// At -990 or below all the geometric checks are skipped and snapEnds alone decides.
		if (deflection > -990L) {
			if (slopes1[0] < 0L || slopes1[1] < 0L) {
				return false;
			}
			if (deflection <= -256L || deflection >= 256L) {
				// For larger deflections the crossing must lie between 600/1024 and 1374/1024
				// along both segments.
				if (slopes1[0] > 1374L || slopes1[0] < 600L || slopes1[1] > 1374L || slopes1[1] < 600L) {
					return false;
				}
			} else {
				long sq2 = GeomMath.squaredDistance(n1, nSecond2);
				int extent = this.path.maxExtent();
				long div1 = extent * extent;
				if (div1 == 0L) {
					div1 = 1L;
				}

				// For small deflections the end gap, squared and divided by the squared extent,
				// must not exceed 256.
				if (GeomMath.fixedDivide(sq2, div1) > 256L) {
					return false;
				}
			}
		}

		return this.snapEnds();
	}

	/**
	 * Copies src into dst without reading this; nodes are copied and relinked in order, and the
	 * path is copied when present. Candidates and transform are not copied, and params is shared.
	 */
	boolean copyFrom(Contour dst, Contour src) {
		dst.params = src.params;
		dst.kind = src.kind;
		dst.weight = src.weight;
		dst.label = src.label;
		dst.errorCode = src.errorCode;
		dst.meanError = src.meanError;
		dst.totalCost = src.totalCost;
		dst.area = src.area;
		dst.hintCount = src.hintCount;

		for (int i = 0; i < src.hintCount; ++i) {
			dst.hints[i] = src.hints[i];
		}

		int n = src.nodeCount();
		Vertex vFirst = null;
		for (int i = 0; i < n; ++i) {
			Vertex vLast = src.nodes.get(i);

			Vertex vNext = vLast.copy();
			if (vNext == null) {
				return false;
			}

			vNext.prev = vFirst;
			if (vFirst != null) {
				vFirst.next = vNext;
			}
			dst.nodes.add(vNext);
			vFirst = vNext;
		}

		if (src.path != null) {
			dst.path = src.path.copy();
			if (dst.path == null) {
				return false;
			}
		}

		dst.scale = src.scale;
		dst.offsetX = src.offsetX;
		dst.offsetY = src.offsetY;
		dst.snapped = src.snapped;
		dst.closed = src.closed;
		dst.clockwise = src.clockwise;
		dst.reversed = src.reversed;
		return true;
	}

	/**
	 * Returns null when a node or the path fails to copy.
	 */
	Contour copy() {
		Contour c = new Contour();
		return !this.copyFrom(c, this) ? null : c;
	}

	/**
	 * Undoes normalize on both coordinate pairs, x/y and depth/flags, then resets scale to 1 and
	 * the offsets to 0.
	 */
	void applyTransform() {
		for (int i = 0; i < this.nodeCount(); ++i) {
			Vertex node = this.nodeAt(i);

			node.x = (int) ((long) node.x * this.scale >> 10) + this.offsetX;
			node.y = (int) ((long) node.y * this.scale >> 10) + this.offsetY;
			node.depth = (int) ((long) node.depth * this.scale >> 10) + this.offsetX;
			node.flags = (int) ((long) node.flags * this.scale >> 10) + this.offsetY;
		}
		this.scale = 1L;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	/**
	 * Fits the path span between v1 and v2. If the fit is good enough it links them; otherwise it
	 * adds a node at the best split, or splits at the midpoint and recurses on both halves.
	 */
	boolean subdivide(Vertex v1, Vertex v2) {
		Vertex vNew;
		double[] out = {0.0};
		Settings2 ps = this.params;
		int w = ps.lineWidth;
		int s = ps.stepSize;
		int errorAvg = this.path.fitSegment(v1.index, v2.index, out);
		long errorMax = (long) (out[0] * 1024.0);

		long distance = this.path.lengthBetween(v1.index, v2.index);
		// Span length divided by the path's segmentLength field plus one; it must stay under 1500
		// for a direct link.
		distance /= (long) this.path.segmentLength + 1L;

		if (errorAvg < 0) {
			return false;
		}
		// A span fits when its average error is below lineWidth and its length ratio is under
		// 1500; then only the link is set.
		if (errorAvg < w && distance < 1500L) {
			Vertex.link(v1, v2, errorAvg, errorMax);
			return true;
		}

		vNew = new Vertex();

		int nNew = this.findSplit(v1.index, v2.index, this.split);
		int level = this.split.index;
		int leftCost = this.split.leftDist;
		int rightCost = this.split.rightDist;
		long leftLen = (long) (this.split.leftBend * 1024.0);
		long rightLen = (long) (this.split.rightBend * 1024.0);
		long lineWidth = (long) (this.split.curvature * 1024.0);

		// no usable split point: halve the span and fit both halves
		if (nNew <= v1.index || nNew >= v2.index || level + leftCost + rightCost >= s) {
			// The left half is finished before vNew is appended, which keeps the list in path
			// order between v1 and v2. Midpoint nodes get level -1.
			int mid = v1.index + v2.index >> 1;
			vNew.loadFrom(this.path, mid);
			vNew.level = -1;
			if (!this.subdivide(v1, vNew)) {
				return false;
			}
			this.nodes.add(vNew);
			if (!this.subdivide(vNew, v2)) {
				this.nodes.remove(vNew);
				return false;
			}
			return true;
		}

		// A usable split adds one node linked to both ends, and neither half is subdivided
		// further.
		vNew.loadFrom(this.path, nNew);
		vNew.level = level;
		vNew.length = lineWidth;

		Vertex.link(v1, vNew, leftCost, leftLen);
		Vertex.link(vNew, v2, rightCost, rightLen);
		this.nodes.add(vNew);
		return true;
	}

	/**
	 * Removes nodes that turn against the contour's winding until none are left, and returns false
	 * then. It returns true at the first sharp one, leaving any later ones unchecked.
	 */
	boolean optimizeNodes() {
		while (true) {
			int i;
			boolean removed = false;

			int count = this.nodeCount();

			if (count <= 4) {
				return false;
			}
			for (i = 1; i < count; ++i) {
				int iPrev = i - 1;
				// The last node's neighbour wraps to node 1, treating the last node as a repeat of
				// the first.
				int iNext = i == count - 1 ? 1 : i + 1;
				Vertex v0 = this.nodeAt(iPrev);
				Vertex v1 = this.nodeAt(i);
				Vertex v2 = this.nodeAt(iNext);
				int x0 = v0.x;
				int y0 = v0.y;
				int x1 = v1.x;
				int y1 = v1.y;
				long crossDiff = GeomMath.crossDifference(x0, y0, x1, y1, x1, y1, v2.x, v2.y);
				// a node turning against the contour's winding is removed unless the turn is sharp
				if (this.clockwise && crossDiff < 0L || !this.clockwise && crossDiff > 0L) {
					if (this.turnPenalty(iPrev, i, iNext) >= 68L) {
						return true;
					}
					this.removeNodeAt(i);
					removed = true;
					break;
				}
			}
			if (!removed) {
				return false;
			}
		}
	}

	/**
	 * Needs a non-empty path. It adds the first node, subdivides towards the last point, appends
	 * the last node, and refines and scores the chain only when inner nodes were created.
	 */
	boolean build() {
		int pointCount = this.path.size;

		if (pointCount < 1) {
			this.errorCode = 100;
			return false;
		}

		Vertex vFirst = new Vertex();
		vFirst.loadFrom(this.path, 0);
		this.nodes.add(vFirst);
		if (pointCount == 1) {
			return true;
		}

		Vertex vLast = new Vertex();
		vLast.loadFrom(this.path, this.path.size - 1);

		// Two points cannot be split, so they are linked directly with zero deviation and the
		// first running length.
		if (pointCount > 2) {
			this.subdivide(vFirst, vLast);
		} else {
			Vertex.link(vFirst, vLast, 0, this.path.cumLength(1));
		}

		this.nodes.add(vLast);
		if (this.nodes.size() > 2) {
			this.smoothNodes();
			this.pruneNodes();
			this.computeError();
		}
		return true;
	}

	/**
	 * Picks the split point k between path indices i and j, adds the deviation of each half, and
	 * lets cornerScoreAt fill the rest of out.
	 */
	int findSplit(int i, int j, SplitInfo out) {
		int k = this.path.findSplit(i, j, out);
		out.leftDist = (int) this.path.deviationBetween(i, k);
		out.rightDist = (int) this.path.deviationBetween(k, j);
		this.path.cornerScoreAt(i, k, j, out);
		return k;
	}

	/**
	 * maxCost of a node is the length of the segment leaving it.
	 */
	long segmentLength(int segmentIndex) {
		Vertex node = this.nodes.get(segmentIndex);
		return node.maxCost;
	}

	/**
	 * Penalty for the angle at the node at firstLegIndex, with legs to the other two nodes. It
	 * grows with how sharply the legs fold together and with their total length relative to the
	 * extent.
	 */
	long turnPenalty(int cornerIndex, int firstLegIndex, int secondLegIndex) {
		long penalty;

		long sizeScaled = (long) this.path.maxExtent() << 10;
		if (sizeScaled == 0L) {
			return 0L;
		}
		Vertex v0 = this.nodeAt(cornerIndex);
		Vertex v1 = this.nodeAt(firstLegIndex);
		Vertex v2 = this.nodeAt(secondLegIndex);

		long v0v1 = GeomMath.toFixed(GeomMath.pointDistance(v0, v1));
		long v2v1 = GeomMath.toFixed(GeomMath.pointDistance(v2, v1));

		// Legs shorter than 3072 in fixed units score zero.
		if (v0v1 < 3072L || v2v1 < 3072L) {
			return 0L;
		}

		long dx1 = v0.x - v1.x;
		long dy1 = v0.y - v1.y;

		long dx2 = v2.x - v1.x;
		long dy2 = v2.y - v1.y;

		long wd1 = v0v1 >> 5;
		long wd2 = v2v1 >> 5;

		long adj1 = (long) (dx1 * dx2 + dy1 * dy2) << 10;
		long adj2 = wd1 * wd2;

		if (adj2 == 0L) {
			return 0L;
		}
		adj1 = GeomMath.fixedDivide(adj1, adj2);

		penalty = v0v1 + v2v1 >> 5;
		// adj1 is the cosine in 1/1024 units, so adj1 + 1024 runs from 0 for opposite legs, which
		// form a straight line, to 2048 for legs folded onto each other.
		penalty = (adj1 + 1024L >> 5) * penalty;
		penalty = GeomMath.fixedDivide(penalty, sizeScaled);
		return penalty >> 1;
	}

	/**
	 * For each span, compares the path against the straight line between the nodes' depth/flags
	 * points. It returns the largest mean deviation and writes the largest maximum deviation to
	 * maxErrorDist.
	 */
	long maxError(long[] maxErrorDist) {
		int count = this.nodes.size();
		double maxError = 0.0;
		double maxErrorSpan = 0.0;
		for (int i = 0; i < count - 1; ++i) {
			Vertex n0 = this.nodes.get(i);
			Vertex n1 = this.nodes.get(i + 1);
			double errorSpan = this.path.meanDeviation(n0.depth, n0.flags, n1.depth, n1.flags, n0.index, n1.index);
			double maxErrorNew = this.path.maxDeviation;
			if (maxError < errorSpan) {
				maxError = errorSpan;
			}
			if (!(maxErrorSpan < maxErrorNew)) continue;
			maxErrorSpan = maxErrorNew;
		}
		if (maxErrorDist != null) {
			maxErrorDist[0] = GeomMath.toFixed(maxErrorSpan);
		}
		return GeomMath.toFixed(maxError);
	}

	/**
	 * Returns the first node i whose index range up to its next node holds the point; bounds are
	 * inclusive, so a point on a shared node matches the earlier segment.
	 */
	int findSegment(int pathPointIndex) {
		int count = this.nodes.size();
		int i = 0;
		while (i < count - 1) {
			Vertex nodeI = this.nodes.get(i);
			if (nodeI == null) {
				return -1;
			}
			Vertex nodeIp1 = nodeI.next;
			if (nodeIp1 == null) {
				return -1;
			}
			if (pathPointIndex >= nodeI.index && pathPointIndex <= nodeIp1.index) {
				return i;
			}
			++i;
		}
		return -1;
	}

	/**
	 * Returns a copy scaled to the path extent and normalised by this.scale, or null if
	 * normalising fails.
	 */
	public StrokeShape restoreCandidate(int index) {
		StrokeShape candidate = this.candidates.get(index);
		if (candidate == null) {
			return null;
		}
		StrokeShape shapeCopy = candidate.copy();
		shapeCopy.scale = this.path.maxExtent();
		if (shapeCopy.normalize(this.scale)) {
			// The flag is cleared on the stored candidate, not on the returned copy.
			candidate.mirrored = false;
			return shapeCopy;
		}
		return null;
	}


	Vertex nodeAt(int i) {
		return this.nodes.get(i);
	}

	int nodeCount() {
		return this.nodes.size();
	}

	boolean isReady(boolean strict) {
		return true;
	}

	/**
	 * Result record for findSplit: leftDist and rightDist are the deviations of the two halves,
	 * and fitSegment writes the scale array.
	 */
	class SplitInfo {
		int index;
		int leftDist;
		int rightDist;
		double leftBend;
		double rightBend;
		double curvature;
		double[] scale = new double[2];
	}

}
