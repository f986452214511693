/*
 * Observable subclass with no fields or methods of its own.
 */
package app.observable;

import java.util.Observable;

public class SignalObservable extends Observable {
}
