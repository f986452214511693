/*
 * Shows an image downloaded from a URL set beforehand, with the view itself passed to AjaxRequests
 * as the BitmapCallback. setHttpImageURL stores the URL and re-arms a one-shot flag, and loadImage
 * sends at most one request per URL set. The callbacks send a "loginbnr" beacon: "yes" with the
 * bitmap shown on success, "no" on failure or cancel with the current image left as it is.
 */
package jp.co.weltalin.android.apps.navi.ui.selectCarIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.BitmapCallback;
import beacon2.LogHelper;

public class SelectCarIconHttpImageView
        extends ImageView
        implements BitmapCallback
{
    public SelectCarIconHttpImageView(Context _context)
    {
        super(_context);
    }

    public SelectCarIconHttpImageView(Context _context, AttributeSet _attributeSet)
    {
        super(_context, _attributeSet);
    }

    public SelectCarIconHttpImageView(Context _context, AttributeSet _attributeSet, int _defStyle)
    {
        super(_context, _attributeSet, _defStyle);
    }

    /**
     * Stays null until setHttpImageURL is called; loadImage passes whatever is stored here without
     * checking it.
     */
    private String httpImageUrl = null;

    /**
     * One-shot guard, so repeated loadImage calls for the same URL send only the first request.
     */
    private boolean loadRequested = false;

    public void setHttpImageURL(String _httpImageUrl)
    {
        // Clearing the flag lets the next loadImage fetch the new URL even when the previous one
        // was already requested.
        this.loadRequested = false;
        this.httpImageUrl = _httpImageUrl;
    }

    public void loadImage()
    {
        if (!this.loadRequested)
        {
            this.loadRequested = true;
            AjaxRequests.execBitmapUrl(this.getContext(), this.httpImageUrl, this);
        }
    }

    /**
     * When _exception is set, the current image is kept and the "no" beacon is sent.
     */
    @Override
    public void onCallbackAjax(final Bitmap _bitmap, final Exception _exception, final AjaxConfig _request)
    {
        if (_exception != null)
        {
            LogHelper.logTopEventParams(this.getContext(), "BeaconSet", "loginbnr", "no");
            return;
        }
        LogHelper.logTopEventParams(this.getContext(), "BeaconSet", "loginbnr", "yes");
        this.setImageBitmap(_bitmap);
        this.invalidate();
    }

    @Override
    public void onCancelledAjax(final AjaxConfig _request)
    {
        // A cancelled request is logged as "no", the same as a failed one, and the image is left
        // unchanged.
        LogHelper.logTopEventParams(this.getContext(), "BeaconSet", "loginbnr", "no");
    }
}
