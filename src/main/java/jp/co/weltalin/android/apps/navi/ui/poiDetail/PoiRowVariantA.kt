/*
 * Three-value row using the variant A layout. Each name and tag must be non-null, because !!
 * throws on null.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import jp.co.weltalin.android.apps.navi.R

/**
 * 3行の補足情報を表示する行(レイアウトその1)
 */
internal class PoiRowVariantA(
    name: String?,
    tag: String?,
    subName: String?,
    subTag: String?,
    thirdName: String?,
    thirdTag: String?) : PoiInfoRow(name!!, tag!!, subName!!, subTag!!, thirdName!!, thirdTag!!) {

    override fun getLayoutId(): Int {
        return R.layout.poi_detail_supplement_info_variant_a
    }
}
