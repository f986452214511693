/*
 * Builds the horizontal image strip of the facility detail screen and loads its pictures lazily
 * with Picasso. bindView clears the shared images list, skips some parking types and registers
 * this object as the scroll view's position listener. parseModules then walks every "image001"
 * module, and addImageViews inflates one view per usable entry, storing its URL in the view tag.
 * The first four views load at once, and onPositionSelected requests every image up to the visible
 * right edge; release detaches the listener again.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import navi.settings2.NumberPrefixMatcher;

class ImagesSection implements DetailSection, PositionListener {

    /**
     * Image views in the order they were appended to the strip, which is left to right;
     * loadVisibleImages relies on that order to stop early.
     */
    private final ArrayList<AppCompatImageView> images = new ArrayList<>();
    private ImagesScrollView scrollView;

    private void loadImage(final AppCompatImageView imageView) {
        // The URL comes from the tag set in addImageViews, and Picasso shows the icn_img
        // placeholder until the download finishes.
        String url = (String) imageView.getTag();
        Picasso.get().load(url).placeholder(R.drawable.icn_img).into(imageView);
    }

    private void addImageViews(final LayoutInflater inflater, final String parkingType, final ViewGroup parent, final JSONArray imagesInfo) throws JSONException {
        final int length = imagesInfo.length();
        for (int i = 0; i < length; i++) {
            JSONObject imageInfo = imagesInfo.getJSONObject(i);
            if (imageInfo == null) {
                continue;
            }

            JSONObject image = imageInfo.optJSONObject("image");
            // isNull is true both for a missing "normal" key and for a JSON null, so entries
            // without a normal-size URL add no view.
            if (image == null || image.isNull("normal")) {
                continue;
            }

            String imageUrl = image.getString("normal");

            final AppCompatImageView imageView = (AppCompatImageView) inflater.inflate(R.layout.image_view, parent, false);
            parent.addView(imageView);

            // Only 52f and 52h get the 160 dp height; 52g also passes the filter in bindView but
            // keeps the layout's own height.
            if ("52f".equals(parkingType)
                    || "52h".equals(parkingType)) {
                /*
                    駐車場系ジャンルの場合、画像の高さを変更する
                 */
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = UiUtils.dpToPx(160.0F, imageView.getContext());
                imageView.setLayoutParams(layoutParams);
            }

            imageView.setTag(imageUrl);
            images.add(imageView);
        }
    }

    private void parseModules(final LayoutInflater inflater, final JSONArray modules, final View view, final String parkingType, final ViewGroup imageScrollLayout) {
        try {
            for (int i = 0; i < modules.length(); i++) {
                JSONObject moduleInfo = modules.optJSONObject(i);
                if (moduleInfo == null) {
                    continue;
                }

                String typeValue = moduleInfo.optString("type");
                if ("image001".equals(typeValue) == false) {
                    continue;
                }

                JSONObject contents = moduleInfo.optJSONObject("contents");
                if (contents == null) {
                    continue;
                }

                JSONArray imagesInfo = contents.optJSONArray("images");
                if (imagesInfo == null || imagesInfo.length() == 0) {
                    continue;
                }

                addImageViews(inflater, parkingType, imageScrollLayout, imagesInfo);
                loadFirstImages();
            }
        } catch (JSONException e) {
            // A JSONException from addImageViews, for example an images element that is not an
            // object, is logged and the whole image area is hidden.
            DebugLog.logException(e);
            view.findViewById(R.id.image_scroll_div).setVisibility(View.GONE);
        }
    }

    private void loadFirstImages() {
        int count = images.size();
        for (int i = 0 ; i < count; i++) {
            // Stops after index 3, so at most the first four images, for example indexes 0 to 3 of
            // ten, are requested before any scrolling.
            if (i > 3) {
                break;
            }
            loadImage(images.get(i));
        }
    }

    private void loadVisibleImages(int scrollX) {
        // Example: scrollX 300 and a 1000 px wide view give 1300; every image whose left edge is
        // under 1300 is requested, and the first one at or past it ends the loop.
        int visibleWidth = scrollX + scrollView.getWidth();
        for (AppCompatImageView image : images) {
            if (image.getLeft() >= visibleWidth) {
                break;
            }
            loadImage(image);
        }
    }

    @Override
    public void release() {
        if (scrollView != null) {
            scrollView.setImagesScrollViewListener(null);

        }
    }

    @Override
    public void onPositionSelected(final int position) {
        loadVisibleImages(position);
    }

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {
        images.clear();

        String parkingType = PoiSupplementReader.INSTANCE.getSupplementValue(data, "parkingType");
        // When matches2 is true for the parking type, the section stays hidden unless the type is
        // 52f, 52g or 52h.
        if (NumberPrefixMatcher.matches2(parkingType) && !"52f".equals(parkingType)
                && !"52g".equals(parkingType)
                && !"52h".equals(parkingType)) {
            return view;
        }

        View imageScroll = view.findViewById(R.id.image_scroll_div);
        imageScroll.setVisibility(View.VISIBLE);

        scrollView = (ImagesScrollView) view.findViewById(R.id.ImagesScrollView);
        scrollView.setVisibility(View.VISIBLE);
        if (scrollView != null) {
            scrollView.setImagesScrollViewListener(this);
        }

        ViewGroup imageScrollLayout = (ViewGroup) view.findViewById(R.id.imgScrollLayout);
        LayoutInflater inflater = LayoutInflater.from(view.findViewById(R.id.ImagesScrollView).getContext());

        JSONArray modules = data.optJSONArray("modules");
        // Without modules the image area stays visible but empty.
        if (modules == null) {
            return view;
        }

        parseModules(inflater, modules, view, parkingType, imageScrollLayout);

        // Only the scroll view is hidden here; image_scroll_div keeps the VISIBLE state set above.
        if (images.size() == 0) {
            scrollView.setVisibility(View.GONE);
        }

        return view;
    }
}
