/*
 * OneTapLoginActivity variant whose flows report PROMOTION_LOGIN as their login type.
 */
package jp.co.weltalin.yconnect.sso;

public class PromotionLoginActivity extends OneTapLoginActivity {

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.PROMOTION_LOGIN;
    }
}
