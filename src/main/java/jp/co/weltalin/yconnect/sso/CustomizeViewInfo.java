package jp.co.weltalin.yconnect.sso;

import java.io.Serializable;

/**
 * Serializable holder for login-screen customization values. Setters store values as given with no
 * validation. Unset strings read as null, ints as 0 and the status bar flag as false.
 */
public class CustomizeViewInfo implements Serializable {

    /**
     * Keep this value fixed. Changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -4937659113280861051L;

    /**
     * Colors are kept as plain strings, and no format is checked in this class.
     */
    private String btnBgColor;
    private String btnCharColor;

    private String imgPath;
    /**
     * Sizes and paddings are raw ints with no unit or range check.
     */
    private int imgWidth;
    private int imgHeight;
    private int imgPaddingLR;
    private int imgPaddingUD;
    private String imgBgColor;
    private String promoWords;

    /**
     * App logo and title values are separate from the promotion image values above.
     */
    private String appLogoPath;
    private String appTitle;
    private int appLogoWidth;
    private int appLogoHeight;
    private boolean lightStatusBar;

    /**
     * アプリロゴの高さを取得する。
     * @return 高さ
     */
    public int getAppLogoHeight() {
        return appLogoHeight;
    }

    /**
     * アプリロゴのパスを取得する。
     * @return アプリロゴパス
     */
    public String getAppLogoPath() {
        return appLogoPath;
    }

    /**
     * アプリロゴの幅を取得する。
     * @return 幅
     */
    public int getAppLogoWidth() {
        return appLogoWidth;
    }

    /**
     * アプリ名を取得する。
     * @return アプリ名
     */
    public String getAppTitle() {
        return appTitle;
    }

    /**
     * ボタンの背景色を取得する。
     * @return 背景色
     */
    public String getBtnBgColor() {
        return btnBgColor;
    }

    /**
     * ボタン上の文字色を取得する。
     * @return ボタン上の文字色
     */
    public String getBtnCharColor() {
        return btnCharColor;
    }

    /**
     * 画像の背景色を取得する。
     * @return 背景色
     */
    public String getImgBgColor() {
        return imgBgColor;
    }

    /**
     * 画像の高さを取得する。
     * @return 高さ
     */
    public int getImgHeight() {
        return imgHeight;
    }

    /**
     * 画像の左右パディングを取得する。
     * @return 左右パディング
     */
    public int getImgPaddingLR() {
        return imgPaddingLR;
    }

    /**
     * 画像の上下パディングを取得する。
     * @return 上下パディング
     */
    public int getImgPaddingUD() {
        return imgPaddingUD;
    }

    /**
     * 画像のパスを取得する。
     * @return パス
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * 画像の幅を取得する。
     * @return 幅
     */
    public int getImgWidth() {
        return imgWidth;
    }

    /**
     * プロモーション文言を取得する。
     * @return テキスト
     */
    public String getPromoWords() {
        return promoWords;
    }

    /**
     * Returns false when setLightStatusBar was never called.
     */
    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * アプリのロゴ高さを設定する。
     * @param appLogoHeight アプリロゴ高さ
     */
    public void setAppLogoHeight(final int appLogoHeight) {
        this.appLogoHeight = appLogoHeight;
    }

    /**
     * アプリのロゴパスを設定する。
     * @param appLogoPath アプリロゴパス
     */
    public void setAppLogoPath(final String appLogoPath) {
        this.appLogoPath = appLogoPath;
    }

    /**
     * アプリのロゴ幅を設定する。
     * @param appLogoWidth アプリロゴ幅
     */
    public void setAppLogoWidth(final int appLogoWidth) {
        this.appLogoWidth = appLogoWidth;
    }

    /**
     * アプリタイトルを設定する。
     * @param appTitle アプリタイトル
     */
    public void setAppTitle(final String appTitle) {
        this.appTitle = appTitle;
    }

    /**
     * ボタンの背景色を設定する。
     * @param btnBgColor ボタン背景色
     */
    public void setBtnBgColor(final String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    /**
     * ボタン上の文字色を設定する。
     * @param btnCharColor ボタン上文字色
     */
    public void setBtnCharColor(final String btnCharColor) {
        this.btnCharColor = btnCharColor;
    }

    /**
     * 画像背景色を設定する。
     * @param imgBgColor 画像背景色
     */
    public void setImgBgColor(final String imgBgColor) {
        this.imgBgColor = imgBgColor;
    }

    /**
     * 画像高さを設定する。
     * @param imgHeight 画像高さ
     */
    public void setImgHeight(final int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * 画像の左右パディングを設定する。
     * @param imgPaddingLR 左右パディング
     */
    public void setImgPaddingLR(final int imgPaddingLR) {
        this.imgPaddingLR = imgPaddingLR;
    }

    /**
     * 画像の上下パディングを設定する。
     * @param imgPaddingUD 上下パディング
     */
    public void setImgPaddingUD(final int imgPaddingUD) {
        this.imgPaddingUD = imgPaddingUD;
    }

    /**
     * 画像のパスを設定する。
     * @param imgPath 画像パス
     */
    public void setImgPath(final String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * 画像の幅を設定する。
     * @param imgWidth 画像幅
     */
    public void setImgWidth(final int imgWidth) {
        this.imgWidth = imgWidth;
    }

    /**
     * Stored as given. Nothing in this class applies it to a window.
     */
    public void setLightStatusBar(final boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    /**
     * プロモーション文言を設定する。
     * @param promoWords プロモーション文言
     */
    public void setPromoWords(final String promoWords) {
        this.promoWords = promoWords;
    }
}
