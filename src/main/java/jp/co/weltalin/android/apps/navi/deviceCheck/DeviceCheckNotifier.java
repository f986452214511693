/*
 * Process-wide Observable that broadcasts device-check updates to observers registered on the
 * getInstance() object whenever notifyUpdate() runs.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck;

import java.util.Observable;

public class DeviceCheckNotifier extends Observable
{

    private static DeviceCheckNotifier instance;

    private DeviceCheckNotifier()
    {

    }

    public static DeviceCheckNotifier getInstance()
    {
        if ( instance == null )
        {
            instance = new DeviceCheckNotifier();
        }
        return instance;
    }

    public void notifyUpdate()
    {
        // Observable only notifies observers while its changed flag is set, so the flag must be
        // raised first.
        setChanged();
        notifyObservers();
    }

}
