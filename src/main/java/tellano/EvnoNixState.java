package tellano;

/**
 * Process-wide state of the EV charger (EvnoNix) link, shared by the connect screen and the finder
 * service.
 */
public final class EvnoNixState {
    private EvnoNixState() {
    }

    public static boolean bleExit;
    public static boolean connected;
    public static boolean connecting;
    public static boolean destroyed;
    public static boolean discovering;
    public static boolean enabled;
    public static boolean evnoNixEnabled;
    public static boolean firstPaired;
    public static boolean handlingEvnoNixAction;
    public static boolean isConnected;
    public static boolean isSelectedFromEvnoNix;
    public static boolean linkLoss;
    public static boolean linkLossNotified;
    public static boolean noPairedDevice;
    public static boolean pairing;
    public static boolean ready;
    public static boolean refreshOne;
    public static boolean removeDone;
    public static boolean removeRequested;
    public static boolean removed;
    public static boolean routeSelectRequested;
    public static boolean searchStopped;
    public static boolean selectedByEvnoNix;
}
