/*
 * Declares a single computation from an int and a double to a double.
 */
package app.device;

public interface ScoreFunction {

	double compute(int x, double s);
	
}
