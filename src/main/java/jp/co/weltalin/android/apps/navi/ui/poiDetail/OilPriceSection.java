/*
 * Fills the fuel price part of the facility detail screen from the "oilPrice" object inside the
 * detail's "supplements". Six prices are shown: regular, premium and diesel, each for general and
 * member customers. For each one, an apply method reads the price and its creation date and passes
 * them to applyPrice, which writes either the price with its formatted date or a dash and reports
 * which one it did. bindView then uses those six results to restore the default colour of unpriced
 * regular prices and to hide the member block, the general block, or neither.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONObject;

/**
 * 施設詳細 のガソリン価格セクションを表す
 */
class OilPriceSection implements DetailSection {

    /**
     * TextViewのテキストを既定のテキストカラーに戻す
     * @param textView 既定の色を設定するTextView
     */
    private void setDefaultTextColor(View mainView, TextView textView) {
        // The colour comes from the theme attribute uikit_attr_03d0, resolved against the view's
        // context.
        if (mainView.getContext() != null) {
            // テーマ属性のID
            int targetAttr;
            targetAttr = R.attr.uikit_attr_03d0;
            textView.setTextColor(mainView.getContext().getResources().getColor(ThemeUtils.resolveThemeAttr(targetAttr, mainView.getContext())));
        }
    }

    /**
     * 施設詳細 の会員・一般セクションを非表示にする
     * @param targetLayout  会員セクションＩｔｅｍコンテナ
     * @param targetLabel   会員セクションラベル
     */
    private void hideViews(LinearLayout targetLayout, TextView targetLabel) {
        targetLayout.setVisibility(View.GONE);
        targetLabel.setVisibility(View.GONE);
    }


    private boolean applyGeneralDiesel(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("generalPriceDiesel");
        String updatedDate = profile.optString("generalPriceDieselCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyMemberDiesel(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("memberPriceDiesel");
        String updatedDate = profile.optString("memberPriceDieselCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyMemberPremium(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("memberPricePremium");
        String updatedDate = profile.optString("memberPricePremiumCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyMemberRegular(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("memberPriceRegular");
        String updatedDate = profile.optString("memberPriceRegularCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyGeneralPremium(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("generalPricePremium");
        String updatedDate = profile.optString("generalPricePremiumCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyGeneralRegular(JSONObject profile, TextView textView, TextView updatedView) {
        String price = profile.optString("generalPriceRegular");
        String updatedDate = profile.optString("generalPriceRegularCreateDate");
        return applyPrice(price, updatedDate, textView, updatedView);
    }

    private boolean applyPrice(String price, String updatedDate, TextView priceView, TextView updatedView) {
        // Both the price and its date must be non-empty; a price without a date is shown as a
        // dash, just like a missing price.
        if (!price.isEmpty() && !updatedDate.isEmpty()) {
            updatedView.setVisibility(View.VISIBLE);
            // Example: a price of "150" is shown as "150円" in bold, next to the date produced by
            // formatDate.
            priceView.setText(String.format("%s%s", price, "円"));
            priceView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            updatedView.setText(formatDate(updatedDate));
            return true;
        } else {
            // The dash branch hides the date view and leaves the typeface as it was.
            updatedView.setVisibility(View.GONE);
            priceView.setText("-");
            return false;
        }
    }

    public String formatDate(String dateString) {
        String formattedDate = null;
        try {
            // The input must match year/month/day hour:minute:second with slashes and colons, and
            // parsing uses the default locale and time zone.
            SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = beforeFormat.parse(dateString);

            // The output drops leading zeros on month and day, and "k" counts hours from 1 to 24,
            // so the midnight hour prints as 24.
            SimpleDateFormat afterFormat = new SimpleDateFormat("M/d k:mm");
            formattedDate = afterFormat.format(date);
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
        // null is returned when parsing fails, and applyPrice passes it to setText unchanged.
        return formattedDate;
    }

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {
        // Without data or an activity nothing is shown and the view is returned untouched.
        if (data == null || activity == null) {
            return view;
        }

        DebugLog.logTaggedInfo("devtag", data);

        // The image area and the gas section are shown first; only the oilPrice branch below can
        // hide the gas section again.
        view.findViewById(R.id.image_scroll_div).setVisibility(View.VISIBLE);
        view.findViewById(R.id.gas_station_section).setVisibility(View.VISIBLE);

        LinearLayout nonMemberLayout = (LinearLayout) view.findViewById(R.id.nonmember_layout);
        LinearLayout memberLayout = (LinearLayout) view.findViewById(R.id.member_layout);

        TextView nonMemberLabel = (TextView) view.findViewById(R.id.nonmember_label);
        TextView memberLabel = (TextView) view.findViewById(R.id.member_lavel);

        TextView generalDiePrice = (TextView) view.findViewById(R.id.cate_reg_diesel_price);
        TextView generalDieDate =  (TextView) view.findViewById(R.id.cate_reg_diesel_date);
        TextView generalPremiumPrice = (TextView) view.findViewById(R.id.cate_pre_price);
        TextView generalPremiumDate = (TextView) view.findViewById(R.id.cate_pre_date);
        TextView generalRegPrice = (TextView) view.findViewById(R.id.cate_reg_price);
        TextView generalRegDate = (TextView) view.findViewById(R.id.cate_reg_date);

        TextView memberRegPrice = (TextView) view.findViewById(R.id.member_reg_price);
        TextView memberRegDate = (TextView) view.findViewById(R.id.member_reg_date);
        TextView memberPrePrice = (TextView) view.findViewById(R.id.member_pre_price);
        TextView memberPreDate = (TextView) view.findViewById(R.id.member_pre_date);
        TextView memberDiePrice = (TextView) view.findViewById(R.id.member_diesel_price);
        TextView memberDieDate = (TextView) view.findViewById(R.id.member_diesel_date);

        View gasStation = view.findViewById(R.id.gas_station_section);

        LinearLayout evPriceContainer = (LinearLayout) view.findViewById(R.id.ev_price_container);


        // Every flag starts false, so when supplements or oilPrice is missing, all prices count as
        // absent in the hiding rules below.
        JSONObject main = data.optJSONObject("supplements");
        boolean generalRegular = false;
        boolean memberRegular = false;
        boolean generalPremium = false;
        boolean memberPremium = false;
        boolean generalDeisel = false;
        boolean memberDeisel = false;

        if (main != null) {
            gasStation.setVisibility(View.VISIBLE);
            evPriceContainer.setVisibility(View.GONE);
            JSONObject price = main.optJSONObject("oilPrice");

            if (price != null) {
                generalRegular = applyGeneralRegular(price, generalRegPrice, generalRegDate);
                memberRegular = applyMemberRegular(price, memberRegPrice, memberRegDate);
                generalPremium = applyGeneralPremium(price, generalPremiumPrice, generalPremiumDate);
                memberPremium = applyMemberPremium(price, memberPrePrice, memberPreDate);
                generalDeisel = applyGeneralDiesel(price, generalDiePrice, generalDieDate);
                memberDeisel = applyMemberDiesel(price, memberDiePrice, memberDieDate);

            } else if (poiData.getPoiType() != SearchedData.PoiType.GAS) {
                gasStation.setVisibility(View.GONE);
                evPriceContainer.setVisibility(View.GONE);
            }
        }

        // Only the two regular price views have their colour reset; the premium and diesel views
        // keep whatever colour they had.
        if (!generalRegular) {
            setDefaultTextColor(view, generalRegPrice);
        }
        if (!memberRegular) {
            setDefaultTextColor(view, memberRegPrice);
        }

        // The member block is hidden when none of its three prices applied.
        if (!memberRegular && !memberPremium && !memberDeisel) {
            hideViews(memberLayout, memberLabel);
        }
        // The general block is hidden only when it has no prices and the member block has at least
        // one, so when all six are missing the general block stays visible and only the member
        // block disappears.
        if (!generalRegular && !generalPremium && !generalDeisel && (memberRegular || memberPremium || memberDeisel)) {
            hideViews(nonMemberLayout, nonMemberLabel);
        }

        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }
}
