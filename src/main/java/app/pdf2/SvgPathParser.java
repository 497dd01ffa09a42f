/*
 * Parses an SVG path string into drawable segments, reading the text this object holds through
 * toString. An inherited cursor, parseIndex, walks the string. Each command letter picks a segment
 * type, and parseNumber consumes that segment's coordinates.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroDomPoint;

import app.markup.PathData;

import java.util.LinkedList;
import java.util.List;

public class SvgPathParser extends PathData {

    public List<PathSegment> parse() {
        return parseSegments(toString());
    }

    public List<PathSegment> parseSegments(String path) {
        // The reset and the cursor reset both happen before the null check, so a null path still
        // clears earlier state and then returns null rather than an empty list.
        reset();

        parseIndex = 0;

        if (path == null) return null;

        // Path in SVG is a series of segments
        // Each segment starts with the type of segment e.g. M/L/C and is followed by its coordinates

        List<PathSegment> segments = new LinkedList<PathSegment>();

        int pathLength = path.length();

        while (parseIndex < pathLength) {
            // Skip spaces and commas to reach next character
            while (parseIndex < pathLength && (path.charAt(parseIndex) == ' ' || path.charAt(parseIndex) == ',')) {
                parseIndex++;
            }

            if (parseIndex >= pathLength) break;

            List<DaltetroDomPoint> points = new LinkedList<DaltetroDomPoint>();

            char command = path.charAt(parseIndex++);
            switch (command) {
            case 'Z':
            case 'z':
                segments.add(new ClosePathSegment());
                break;
            case 'M':
                // Java evaluates arguments left to right, so the first number read is the point's
                // first constructor argument; for example, "M 10 20 L 30 40 Z" gives a move, a
                // line and a close.
                points.add(new DaltetroDomPoint(parseNumber(path), parseNumber(path)));
                segments.add(new MoveToSegment(points));
                break;
            case 'L':
                points.add(new DaltetroDomPoint(parseNumber(path), parseNumber(path)));
                segments.add(new LineToSegment(points));
                break;
            case 'C':
                points.add(new DaltetroDomPoint(parseNumber(path), parseNumber(path)));
                points.add(new DaltetroDomPoint(parseNumber(path), parseNumber(path)));
                points.add(new DaltetroDomPoint(parseNumber(path), parseNumber(path)));
                segments.add(new CurveToSegment(points));
                break;
            default:
                // Only uppercase M, L and C and either case of Z are recognised; any other
                // character, including a lowercase command, is skipped one character at a time.
                continue; // Skip unknown commands
            }
        }

        return segments;
    }
}
