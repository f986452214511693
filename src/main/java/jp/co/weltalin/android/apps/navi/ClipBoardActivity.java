/*
 * Copies the string from the launching intent's "clip_text" extra to the system clipboard as a
 * plain-text clip, shows a short confirmation toast and then calls finish, so the activity closes
 * as soon as it is created.
 */
package jp.co.weltalin.android.apps.navi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.Toast;

public class ClipBoardActivity extends Activity {
    /**
     * Key that a caller sets on the intent to pass the text to copy.
     */
    public static String CLIP_TEXT_KEY = "clip_text";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String text = getIntent().getStringExtra(CLIP_TEXT_KEY);
        final ClipData.Item item = new ClipData.Item(text);
        final String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        final ClipData clipData = new ClipData(new ClipDescription("text_data", mimeTypes), item);
        final ClipboardManager clipBoardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipBoardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "クリップボードにコピーしました", Toast.LENGTH_SHORT).show();
        finish();
    }
}
