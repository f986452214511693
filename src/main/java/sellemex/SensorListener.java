/*
 * Callbacks for each sample's angles and for each event's speed, severity and position.
 */
package sellemex;

public interface SensorListener {
 void onSample( double alpha, double beta, double gamma, int hasEarth );
 void onEvent( double id, double speed, double severity, double lat, double lon );
}
