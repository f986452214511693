/*
 * Connects a LoaderManager to TokenUpdateLoader. The loader is built from the string list stored
 * under updateList in the start arguments, and its Boolean result goes to the listener.
 */
package tokenupdate;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

/**
 * ローダーのコールバッククラスです。
 */
public class TokenUpdateCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * トークン更新処理終了後に呼ばれるリスナーです。
     */
    private TokenUpdateListener listener;

    /**
     * @param context  コンテキスト
     * @param listener トークン更新後に呼ばれるリスナーです。
     */
    public TokenUpdateCallbacks(final Context context, final TokenUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
        // args must be non-null. If the updateList key is missing, the loader receives a null
        // list.
        ArrayList<String> updateList = args.getStringArrayList("updateList");
        return new TokenUpdateLoader(context, updateList);
    }

    @Override
    public void onLoadFinished(final Loader<Boolean> loader, final Boolean isUpdated) {
        // The listener must be non-null; the result is handed over unchanged, including null.
        listener.onTokenUpdated(isUpdated);
    }

    /**
     * The Boolean result holds nothing that needs releasing, so a reset requires no work.
     */
    @Override
    public void onLoaderReset(final Loader<Boolean> loader) {
    }
}
