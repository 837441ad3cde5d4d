/*
 * Marker type for reply items; HttpPoster passes null for these arrays.
 */
package app.rating.net;

public interface ResponseItem {
}
