/*
 * Declares a single callback that receives one message string to be logged.
 */
package classifier.svm;

/* ======================================================================== *
 * Interface for a logger class
 * ======================================================================== */
public interface Logger {		
	public void	log(String message);
}
