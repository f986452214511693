/*
 * Two text outputs, write and log, whose behaviour implementations define.
 */
package sellemex;

public interface Logger {
 void write(String text);
 void log( String text );
}
