package marker;

/**
 * A tag interface: it declares no members, and a type extends it only to be recognised as a marker.
 */
public interface Marker {
}
