/**
 * Has no state. The constructor ignores its value, so any instance or null works.
 */
class EmptyMarker {
    // Marker parameter type for CellPosition's package-private constructor
}
