package acookie;

import android.content.Context;

/**
 * Holds the application context that the A-cookie library works with once it is initialised.
 */
public interface AppContextHolder {

    Context getContext();

    void setContext(Context context);
}
