/*
 * Runs the token update off the main thread. loadInBackground hands the context and the list to
 * NetworkUtils.updateTokens and returns its result, which the LoaderManager then delivers to the
 * callbacks' onLoadFinished.
 */
package tokenupdate;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import app.util.Logger;

/**
 * V2トークン更新を行うクラスです。
 */
public class TokenUpdateLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "a";

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * 更新リスト
     */
    private List<String> updateList;

    /**
     * @param context    コンテキスト
     * @param updateList 更新リスト
     */
    public TokenUpdateLoader(final Context context, final List<String> updateList) {
        super(context);

        this.context = context;
        this.updateList = updateList;
    }

    @Override
    public Boolean loadInBackground() {
        Logger.log(TAG, "Update to V2 token.");
        return NetworkUtils.updateTokens(context, updateList);
    }

    /**
     * No result is cached, so every start runs the update again.
     */
    @Override
    protected void onStartLoading() {
        // ローダーが読み込みを開始するようにします。
        forceLoad();
    }
}
