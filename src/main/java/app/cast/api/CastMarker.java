/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package app.cast.api;

public class CastMarker {

}
