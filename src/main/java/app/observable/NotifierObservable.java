/*
 * Declares no members of its own beyond what Observable provides.
 */
package app.observable;

import java.util.Observable;

public class NotifierObservable extends Observable {
}
