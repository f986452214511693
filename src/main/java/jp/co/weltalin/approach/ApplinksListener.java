package jp.co.weltalin.approach;

import android.content.Intent;

/**
 * Callbacks reporting whether Applinks parsing found a map action, with intents when it did.
 */
public interface ApplinksListener {

    /**
     * Applinksを解析、地図のアクションが発生したら呼ばれます。
     * @param applinkIntent Applinksが地図を見つけたとき受け取ったIntent
     * @param fallbackIntent Approach でウェブを表示するIntent
     */
    public void OnMapFound(Intent applinkIntent, Intent fallbackIntent);

    /**
     * Applinksから地図のアクションが発見されなかったときに呼ばれます。
     */
    public void OnMapNotFound();
}
