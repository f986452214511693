/*
 * Collects promotion-screen settings into one CustomizeViewInfo. The Builder creates it, each
 * with… method sets fields on it and returns the Builder for chaining, and build() wraps that same
 * object, which getViewInfo returns. No copy is made, so with… calls on the Builder after build()
 * also change the config already built.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;

public class PromotionViewConfig {
    private CustomizeViewInfo viewInfo;

    public CustomizeViewInfo getViewInfo() {
        return viewInfo;
    }

    public static class Builder {
        CustomizeViewInfo viewInfo;

        public Builder(Context context) {
            context = context.getApplicationContext();
            viewInfo = new CustomizeViewInfo();
        }

        public PromotionViewConfig build() {
            return new PromotionViewConfig(this);
        }

        /**
         * プロモーション画面のアプリタイトルを設定する。
         * @param appTitle アプリタイトル
         * @return Builderインスタンス
         */
        public Builder withAppTitle(String appTitle) {
            viewInfo.setAppTitle(appTitle);
            return this;
        }

        /**
         * 導入ボタンの色。色指定はカラーコードにて行う。
         * @param buttonColorCode ボタンの色
         * @return Builderインスタンス
         */
        public Builder withButtonColor(String buttonColorCode) {
            // The colour code string is passed on as-is; nothing parses or checks it here.
            viewInfo.setBtnBgColor(buttonColorCode);
            return this;
        }

        /**
         * プロモーション画面に表示する画像の背景色。
         * @param imageBackgroundColor 背景色
         * @return Builderインスタンス
         */
        public Builder withImageBgColor(String imageBackgroundColor) {
            viewInfo.setImgBgColor(imageBackgroundColor);
            return this;
        }

        /**
         * プロモーション画面に表示する画像と、そのサイズを設定する。
         * - サイズのパラメータはなし、幅の指定、幅・高さの指定、上下左右のパディング指定の順に可能
         * @param imageUri 画像のURI
         * @param size 0～4つのパラメータ。サイズの指示ができる。
         * @return Builderインスタンス
         */
        public Builder withImage(String imageUri, int... size) {
            viewInfo.setImgPath(imageUri);
            // The cases fall through, so each length sets its own fields plus those of every
            // shorter case. (100) sets width 100. (100, 50) sets height 50 and width 100. (100,
            // 50, 8, 16) also sets top-bottom padding 8 and left-right padding 16.
            switch (size.length) {
                case 4:
                    viewInfo.setImgPaddingLR(size[3]);
                    viewInfo.setImgPaddingUD(size[2]);
                case 2:
                    viewInfo.setImgHeight(size[1]);
                case 1:
                    viewInfo.setImgWidth(size[0]);
                case 0:
                default:
            }
            return this;
        }

        /**
         * プロモーション画面のプロモーション文。
         * @param promotionWords プロモーション文
         * @return Builderインスタンス
         */
        public Builder withPromoWords(String promotionWords) {
            viewInfo.setPromoWords(promotionWords);
            return this;
        }
    }

    /**
     * Private so that instances come only from Builder.build().
     */
    private PromotionViewConfig(final Builder builder) {
        viewInfo = builder.viewInfo;
    }
}
