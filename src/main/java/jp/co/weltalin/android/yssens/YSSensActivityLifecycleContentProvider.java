/*
 * Uses the content provider's place in app startup as an initialization hook. attachInfo registers
 * a LifecycleCallbacks instance on the Application, and onCreate, which the framework runs from
 * super.attachInfo, calls SdkInitializer.init. The data methods return 0 or null and store
 * nothing.
 */
package jp.co.weltalin.android.yssens;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class YSSensActivityLifecycleContentProvider extends ContentProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            // Registration needs API 14 or newer. Any failure, such as a context that is not an
            // Application, is swallowed so the provider still attaches.
            if (Build.VERSION.SDK_INT >= 14) {
                ((Application)context).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            }
        } catch (Throwable t) {
        }
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        SdkInitializer.init();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null; 
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
