/*
 * Mutable holder describing one navigation choice. The constructor copies the display and launch
 * fields from a DeeplinkMapData and takes the deeplink and the direction value from separate
 * arguments. The mapping's id, domain, regex and client id are not kept. Setters allow any field
 * to be replaced afterwards without validation, and toString prints every field.
 */
package jp.co.weltalin.approach.data;

import android.net.Uri;

/**
 * The constructor's argument values can be replaced by the setters below.
 */
public class DirectionInfo {

    private String mDirection;
    /**
     * Kept as text; a null Uri in the constructor leaves it null.
     */
    private String mDeepLink;
    private String mLaunch;
    private String mName;
    private String mIdentifier;
    private String mIconUrl;
    private String mStoreUrl;
    private String mTag;
    private String mAction;
    /**
     * Boxed so a setter can clear it with null; after construction it is always set, defaulting to
     * 0 when the mapping had no priority.
     */
    private Integer mPriority;

    /**
     * deeplinkMapData must be non-null because its getters are called directly. The deeplink Uri
     * may be null.
     */
    public DirectionInfo(DeeplinkMapData deeplinkMapData, Uri deeplink, String direction) {
        mDirection = direction;
        mDeepLink = deeplink != null ? deeplink.toString() : null;
        mLaunch = deeplinkMapData.getLaunch();
        mName = deeplinkMapData.getName();
        mIdentifier = deeplinkMapData.getIdentifier();
        mIconUrl = deeplinkMapData.getIconUrl();
        mStoreUrl = deeplinkMapData.getStoreUrl();
        mTag = deeplinkMapData.getTag();
        mAction = deeplinkMapData.getAction();
        mPriority = deeplinkMapData.getPriority();
    }

    public String getAction() {
        return this.mAction;
    }

    public String getDeepLink() {
        return this.mDeepLink;
    }

    public String getDirection() {
        return this.mDirection;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public String getIdentifier() {
        return this.mIdentifier;
    }

    public String getLaunch() {
        return this.mLaunch;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * May be null only after setPriority(null).
     */
    public Integer getPriority() {
        return mPriority;
    }

    public String getStoreUrl() {
        return this.mStoreUrl;
    }

    public String getTag() {
        return this.mTag;
    }

    /**
     * Setters assign as given, with no null or format checks.
     */
    public void setAction(final String action) {
        this.mAction = action;
    }

    public void setDeepLink(final String deepLink) {
        this.mDeepLink = deepLink;
    }

    public void setDirection(final String direction) {
        this.mDirection = direction;
    }

    public void setIconUrl(final String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setIdentifier(final String identifier) {
        this.mIdentifier = identifier;
    }

    public void setLaunch(final String launch) {
        this.mLaunch = launch;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public void setPriority(final Integer priority) {
        this.mPriority = priority;
    }

    public void setStoreUrl(final String storeUrl) {
        this.mStoreUrl = storeUrl;
    }

    public void setTag(final String tag) {
        this.mTag = tag;
    }

    /**
     * Wraps every value, including priority, in single quotes; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "DirectionInfo{"
                + "mDirection='"
                + this.mDirection
                + '\''
                + ", mDeepLink='"
                + this.mDeepLink
                + '\''
                + ", mLaunch='"
                + this.mLaunch
                + '\''
                + ", mName='"
                + this.mName
                + '\''
                + ", mIdentifier='"
                + this.mIdentifier
                + '\''
                + ", mIconUrl='"
                + this.mIconUrl
                + '\''
                + ", mStoreUrl='"
                + this.mStoreUrl
                + '\''
                + ", mTag='"
                + this.mTag
                + '\''
                + ", mAction='"
                + this.mAction
                + '\''
                + ", mPriority='"
                + this.mPriority
                + '\''
                + '}';
    }
}
