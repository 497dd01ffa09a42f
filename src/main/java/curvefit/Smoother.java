package curvefit;

// special joins of two contours and the smoothing of polygon contours
class Smoother {

	/**
	 * Two end nodes touch when their Manhattan distance (|dx|+|dy|) is below the limit, as in the
	 * end-to-end join of Contour.
	 */
	private static boolean touches(Vertex a, Vertex b, int limit) {
		return a != null && b != null && Math.abs(a.x - b.x) + Math.abs(a.y - b.y) < limit;
	}

	/**
	 * Orients both contours so that source's last node meets target's first node, trying the
	 * pairs of ends in the order of Contour.tryJoin. False, with nothing changed, when no pair of
	 * ends touches.
	 */
	private static boolean orient(Contour source, Contour target, int limit) {
		if (source.nodes.size() < 2 || target.nodes.size() < 2) {
			return false;
		}
		Vertex srcFirst = source.nodes.get(0);
		Vertex srcLast = source.nodes.get(source.nodes.size() - 1);
		Vertex tgtFirst = target.nodes.get(0);
		Vertex tgtLast = target.nodes.get(target.nodes.size() - 1);
		if (touches(tgtFirst, srcFirst, limit)) {
			source.reverse();
		} else if (touches(tgtLast, srcFirst, limit)) {
			target.reverse();
			source.reverse();
		} else if (touches(tgtFirst, srcLast, limit)) {
			// already oriented
		} else if (touches(tgtLast, srcLast, limit)) {
			target.reverse();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Puts source's nodes in front of target's. Source's last node takes the place of target's
	 * first node, which it touches.
	 */
	private static boolean splice(Contour source, Contour target) {
		int srcCount = source.nodes.size();
		if (!Contour.appendContour(target, source, true)) {
			return false;
		}
		target.removeNodeAt(srcCount);
		return true;
	}

	/**
	 * Joins an array contour onto the start of target when one of its ends touches target's
	 * first node.
	 */
	static boolean joinEdgeAtStart(Contour source, Contour target) {
		if (source.nodes.size() < 2 || target.nodes.size() < 2) {
			return false;
		}
		int limit = target.params.spacing;
		Vertex tgtFirst = target.nodes.get(0);
		if (touches(tgtFirst, source.nodes.get(0), limit)) {
			source.reverse();
		} else if (!touches(tgtFirst, source.nodes.get(source.nodes.size() - 1), limit)) {
			return false;
		}
		return splice(source, target);
	}

	/**
	 * Joins an array contour onto the end of target when one of its ends touches target's last
	 * node. Target keeps its direction.
	 */
	static boolean joinEdgeAtEnd(Contour source, Contour target) {
		if (target.nodes.size() < 2) {
			return false;
		}
		target.reverse();
		boolean joined = joinEdgeAtStart(source, target);
		target.reverse();
		return joined;
	}

	/**
	 * Source closes target: each end of source touches an end of target. The joined contour is
	 * closed.
	 */
	static boolean joinByClosing(Contour source, Contour target) {
		return joinClosed(source, target, target.params.spacing);
	}

	/**
	 * Two strokes drawn as one round shape: their ends meet at both sides, within twice the
	 * spacing, as the ends of a hand-drawn circle seldom touch. The joined contour is closed.
	 */
	static boolean joinAsCircle(Contour source, Contour target) {
		return joinClosed(source, target, target.params.spacing * 2);
	}

	/**
	 * Source continues target as one bent stroke: one pair of ends touches and the end segments
	 * meet at a shallow turn (tolerance 64/1024, looser than the straight join's 16).
	 */
	static boolean joinAsArc(Contour source, Contour target) {
		if (!orient(source, target, target.params.spacing)) {
			return false;
		}
		int srcCount = source.nodes.size();
		Vertex srcPenult = source.nodes.get(srcCount - 2);
		Vertex srcLast = source.nodes.get(srcCount - 1);
		Vertex tgtFirst = target.nodes.get(0);
		Vertex tgtSecond = target.nodes.get(1);
		long srcSegLen = source.segmentLength(srcCount - 2);
		long tgtSegLen = target.segmentLength(0);
		if (srcSegLen == 0L || tgtSegLen == 0L) {
			return false;
		}
		if (!GeomMath.checkSlope(srcPenult.x, srcPenult.y, srcLast.x, srcLast.y, srcSegLen,
				tgtFirst.x, tgtFirst.y, tgtSecond.x, tgtSecond.y, tgtSegLen, 64)) {
			return false;
		}
		return splice(source, target);
	}

	private static boolean joinClosed(Contour source, Contour target, int limit) {
		if (target.closed || !orient(source, target, limit)) {
			return false;
		}
		if (!touches(source.nodes.get(0), target.nodes.get(target.nodes.size() - 1), limit)) {
			return false;
		}
		if (!splice(source, target)) {
			return false;
		}
		target.closed = true;
		return true;
	}

	/**
	 * Straightens a polygon contour: an inner node between two nearly collinear segments
	 * (tolerance 16/1024, as in the straight join) is removed, until none is left.
	 */
	static void smooth(Contour con) {
		int i = 1;
		while (i < con.nodes.size() - 1) {
			Vertex prev = con.nodes.get(i - 1);
			Vertex node = con.nodes.get(i);
			Vertex next = con.nodes.get(i + 1);
			long lenA = con.segmentLength(i - 1);
			long lenB = con.segmentLength(i);
			if (lenA != 0L && lenB != 0L && GeomMath.checkSlope(prev.x, prev.y, node.x, node.y, lenA,
					node.x, node.y, next.x, next.y, lenB, 16)) {
				con.removeNode(node);
			} else {
				i++;
			}
		}
	}
}
