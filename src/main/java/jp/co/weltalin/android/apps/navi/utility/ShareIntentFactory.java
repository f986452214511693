/*
 * Builds a chooser intent that wraps a plain-text ACTION_SEND share of the given text. It also
 * adds an extra entry that opens ClipBoardActivity with the same text.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;

import jp.co.weltalin.android.apps.navi.ClipBoardActivity;
import jp.co.weltalin.android.apps.navi.R;

/**
 * ShareIntentを取得できるクラス
 * 
 */
public class ShareIntentFactory {

    /**
     * ShareIntentを作成して返します
     */
    public static Intent createShareIntent(Context context, String text) {
        Intent i = new Intent();
        // アクション設定
        i.setAction(Intent.ACTION_SEND);
        // EXTRA設定
        i.putExtra(Intent.EXTRA_TEXT, text);
        // 種別設定
        i.setType("text/plain");

        // アプリ独自のInitialIntentを追加
        Intent clipBoardIntent = new Intent(context, ClipBoardActivity.class);
        clipBoardIntent.putExtra(ClipBoardActivity.CLIP_TEXT_KEY, text);
        // The chooser shows the clipboard entry under this label and the app icon, attributed to
        // this app's package.
        LabeledIntent chooserLabeledIntent = new LabeledIntent(clipBoardIntent,
                context.getPackageName(),
                "クリップボードにコピー",
                R.drawable.app_icon);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // 共有のIntentを含める
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        // InitialIntentの追加
        Intent otherIntents[] = new Intent[] {
                chooserLabeledIntent
        };
        // Intents given as EXTRA_INITIAL_INTENTS are listed in the chooser ahead of the apps that
        // match the wrapped send intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntents);
        return chooserIntent;
    }
}
