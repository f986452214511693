/*
 * Text view that can swap its URL spans for ClickableUrlSpan instances, which report each click to
 * a listener.
 */
package jp.co.weltalin.android.apps.navi.ui.notificationDetail;

import android.content.Context;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import jp.co.weltalin.android.apps.navi.ui.view.textView.BaseTextView;

public class UrlLinkTextView extends BaseTextView {

    private final Context mContext;

    public UrlLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Call this after the text and its links are set, since it only rewrites spans already
     * present; text that is not Spannable is left unchanged. Each URLSpan is replaced over the
     * same range with the same URL.
     */
    public void setOnUrlClickListener(OnUrlClickListener listener) {

        CharSequence text = getText();

        if (text instanceof Spannable) {

            Spannable spannable = (Spannable) text;

            int spanStart = 0;
            int spanEnd = text.length();
            URLSpan[] spans = spannable.getSpans(spanStart, spanEnd, URLSpan.class);

            for (URLSpan span : spans) {
                // Start and end are read before removal, because a span that has been removed no
                // longer reports a position.
                spanStart = spannable.getSpanStart(span);
                spanEnd = spannable.getSpanEnd(span);

                spannable.removeSpan(span);
                ClickableUrlSpan clickableSpan = new ClickableUrlSpan(mContext, span.getURL(), listener);
                spannable.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

}
