/*
 * An alert dialog that shows a progress bar and a message from a custom layout. setMessage may be
 * called before the dialog is created: the text is held and applied once onCreate has inflated the
 * views.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.weltalin.yconnect.sdk.R;

/**
 * ProgressDialog
 */
public class ProgressDialog2 extends AlertDialog {
    private Context context;
    private CharSequence pendingMessage;
    private ProgressBar progressBar;
    private TextView messageView;

    /**
     * コンストラクタ
     * @param context
     */
    ProgressDialog2(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * メッセージ設定
     * @param message
     */
    public void setMessage(CharSequence message) {
        // Before onCreate the views do not exist yet, so the text is kept here and onCreate
        // applies it.
        if (progressBar == null || messageView == null) {
            pendingMessage = message;
            return;
        }
        messageView.setText(message);
    }

    /**
     * 画面作成
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.progress_dialog, null);
        progressBar = content.findViewById(R.id.progress_bar);
        messageView = content.findViewById(R.id.progress_message);
        // setView comes before super.onCreate so the inflated content is in place when the dialog
        // builds itself.
        setView(content);

        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }
}
