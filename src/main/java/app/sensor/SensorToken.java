package app.sensor;

/**
 * A sensor as SensorAdapter hands it out: createSensor returns one, register and unregister take it
 * back.
 */
public interface SensorToken {
}
