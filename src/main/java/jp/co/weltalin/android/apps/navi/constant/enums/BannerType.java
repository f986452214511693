/*
 * Names the screens that can appear as the top banner and pairs each with a lowercase tag, so
 * REROUTE_INFO.getTag() returns "reroute_info". The constructor and getTag both turn null into an
 * empty string, so callers always get a non-null tag.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

/**
 * 最上部にbannerとして表示する可能性のある画面名を列挙
 */
public enum BannerType {

    /**
     * サンプル
     */
    SAMPLE("sample"),
    /**
     * 通信圏外
     */
    NOSERVICE("noservice"),
    /**
     * GPS利用不可
     */
    DISABLEGPS("disablegps"),
    /**
     * 発熱警告
     */
    OVERHEAT("overheat"),
    /**
     * リルート情報
     */
    REROUTE_INFO("reroute_info");

    private String mBannerViewTag = "";

    /**
     * コンストラクタ
     *
     * @param bannerViewTag タグ
     */
    BannerType(String bannerViewTag) {
        if (bannerViewTag != null) {
            this.mBannerViewTag = bannerViewTag;
        } else {
            this.mBannerViewTag = "";
        }
    }

    /**
     * 各画面の文字列を取得する
     *
     * @return タグ文字列
     */
    public String getTag() {
        return (mBannerViewTag != null) ? mBannerViewTag : "";
    }

}
