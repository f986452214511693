/*
 * Process-wide Observable singleton created on first getInstance; notifyChanged marks it changed
 * so notifyObservers reaches every registered observer.
 */
package app.ui;

import java.util.Observable;

public class MapStateHub extends Observable {

    private static MapStateHub instance;

    private MapStateHub() {

    }

    public static MapStateHub getInstance() {
        if(instance == null){

            instance = new MapStateHub();
        }
        return instance;
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

}
