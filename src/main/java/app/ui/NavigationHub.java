/*
 * Process-wide Observable singleton created on first getInstance; notifyChanged passes no
 * argument, so each observer's update receives null as its data.
 */
package app.ui;

import java.util.Observable;

public class NavigationHub extends Observable {

    private static NavigationHub instance;

    private NavigationHub(){
    }


    public static NavigationHub getInstance() {
        if (instance == null){
            instance = new NavigationHub();
        }
        return instance;
    }

    public void notifyChanged(){

        // Without setChanged, notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers();
    }

}
