package jp.co.weltalin.android.apps.navi.ui.selectCarIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.weltalin.android.apps.navi.ad.tracking.AdRequestFactory;
import jp.co.weltalin.android.apps.navi.image.ImageLoader;
import jp.co.weltalin.android.apps.navi.image.HttpImageCallback;
import jp.co.weltalin.android.apps.navi.image.ImageRequest;

/**
 * Sends the "yes" or "no" beacon for each load result.
 */
public class SelectCarIconHttpImageView
        extends ImageView
        implements HttpImageCallback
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

    private String httpImageUrl = null;

    private boolean loadRequested = false;

    /**
     * Resets the request flag so the next loadImage call fetches the new URL.
     */
    public void setHttpImageURL(String _httpImageUrl)
    {
        this.loadRequested = false;
        this.httpImageUrl = _httpImageUrl;
    }

    /**
     * Issues at most one request per URL; repeated calls do nothing until setHttpImageURL is
     * called again.
     */
    public void loadImage()
    {
        if (!this.loadRequested)
        {
            this.loadRequested = true;
            ImageLoader.load(this.getContext(), this.httpImageUrl, this);
        }
    }

    /**
     * The "yes" beacon is sent and the bitmap shown even when _exception is set.
     */
    @Override
    public void onBitmapLoaded(final Bitmap _bitmap, final Exception _exception, final ImageRequest _request)
    {
        AdRequestFactory.sendBeacon(this.getContext(), "BeaconSet", "loginbnr", "yes");
        this.setImageBitmap(_bitmap);
        this.invalidate();
    }

    /**
     * The current image is kept; only the "no" beacon is sent.
     */
    @Override
    public void onBitmapLoadFailed(final ImageRequest _request)
    {
        AdRequestFactory.sendBeacon(this.getContext(), "BeaconSet", "loginbnr", "no");
    }
}
