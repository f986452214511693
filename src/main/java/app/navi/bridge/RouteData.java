package app.navi.bridge;

/**
 * Marks the next zone-30 point or speed point that guidance reports ahead; the engine gives it only
 * when the point has a valid position.
 */
public class RouteData {
}
