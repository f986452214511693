/*
 * Carries one native ad's data as mutable fields: text, landing and impression URLs, two ImageInfo
 * records, rating and position values, an ImageSet, an ImageBundle of bitmaps, a verification
 * session holder and script list, and lists of trackers and extra impression URLs. A loader fills
 * it through the setters and views read it through the getters, which return the stored references
 * as they are. The standard and low image accessors forward to the two ImageInfo objects instead
 * of holding their own fields. toString builds a one-line dump for logs and masks the ad unit id.
 */
package ads.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.ad.verify.FriendlyObstruction;
import app.ad.verify.AdSessionHolder;
import app.ad.verify.VerificationScript;

import app.util3.TextMasker;

public class NativeAdData {

    /**
     * Every String field starts null and each getter returns null until its setter has run; no
     * setter here checks its input.
     */
    public String adUnitId = null;
    public String adType = null;
    public String title = null;
    public String description = null;
    /**
     * Both ImageInfo objects exist from construction and no setter here replaces them, so the
     * image setters change them in place and the image getters return -1 or null until set.
     */
    public ImageInfo standardImage = new ImageInfo();
    public ImageInfo lowImage = new ImageInfo();
    public String imarkText = null;
    public String imarkOptoutUrl = null;
    public String displayUrl = null;
    public String lpUrl = null;
    /**
     * rank, appRating and positionIndex start at -1 and keep that value until their setters are
     * called.
     */
    public int rank = -1;
    public double appRating = -1;
    public String packageName = null;
    public String impsUrl = null;
    public String principal = null;
    public String designCode = null;
    public String adCategory = null;
    public String vastXml = null;
    public String lpButtonText = null;
    public String ydnAdId = null;
    public String requestId = null;
    public String price = null;
    public String badgeText = null;
    public String badgeType = null;
    public String ratingStars = null;
    public String ratingText = null;
    /**
     * imageSet, bitmaps and adSession stay null until set; toString checks bitmaps for null but
     * never reads imageSet or adSession.
     */
    public ImageSet imageSet = null;
    /**
     * No setter exists for trackers; getTrackers returns this same list, not a copy, so callers
     * add trackers through it and the additions land in this object.
     */
    public List<AdTracker> trackers = new ArrayList<AdTracker>();
    public String positionLabel = null;
    public int positionIndex = -1;
    public ImageBundle bitmaps = null;
    /**
     * adSession and omSdkJs are read only by their own getters; nothing else in this class uses
     * them.
     */
    public AdSessionHolder adSession = null;
    public String omSdkJs = null;
    /**
     * verificationScripts and exImpsUrls start as empty lists, but their setters can replace them with
     * any list, including null.
     */
    public List<VerificationScript> verificationScripts = new ArrayList<VerificationScript>();
    public List<String> exImpsUrls = new ArrayList<String>();
    /**
     * Read back through isLogTarget and printed as IsLogTarget in toString.
     */
    public boolean logTarget = false;

    public NativeAdData() {
        new HashSet<>();
    }

    public void onViewAttached(View view) {
    }

    public void noteObstructions(FriendlyObstruction[] obstructions) {
        new HashSet<FriendlyObstruction>();
        if (obstructions == null || obstructions.length == 0) {
            return;
        }
        for (FriendlyObstruction obstruction : obstructions) {
        }
    }

    public String getRatingStars() {
        return ratingStars;
    }

    public void setVastXml(String vastXml) {
        this.vastXml = vastXml;
    }

    public String getRatingText() {
        return ratingText;
    }

    /**
     * This stores the caller's list reference, so later changes the caller makes to that list are
     * visible through getVerificationScripts.
     */
    public void setVerificationScripts(List<VerificationScript> list) {
        verificationScripts = list;
    }

    public int getStandardImageHeight() {
        return standardImage.getHeight();
    }

    public String getStandardImageUrl() {
        return standardImage.getUrl();
    }

    public void setYdnAdId(String ydnAdId) {
        this.ydnAdId = ydnAdId;
    }

    public int getStandardImageWidth() {
        return standardImage.getWidth();
    }

    public String getAdCategory() {
        return adCategory;
    }

    public String getTitle() {
        return title;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public String getVastXml() {
        return vastXml;
    }

    public List<VerificationScript> getVerificationScripts() {
        return verificationScripts;
    }

    public String getYdnAdId() {
        return ydnAdId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBitmaps(ImageBundle bitmaps) {
        this.bitmaps = bitmaps;
    }

    /**
     * Stored as given with no range check, so any double, including a negative one, can be read
     * back.
     */
    public void setAppRating(double appRating) {
        this.appRating = appRating;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesignCode(String designCode) {
        this.designCode = designCode;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getExImpsUrls.
     */
    public void setExImpsUrls(List<String> exImpsUrls) {
        this.exImpsUrls = exImpsUrls;
    }

    public void setImarkOptoutUrl(String imarkOptoutUrl) {
        this.imarkOptoutUrl = imarkOptoutUrl;
    }

    public void setImarkText(String imarkText) {
        this.imarkText = imarkText;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setImpsUrl(String impsUrl) {
        this.impsUrl = impsUrl;
    }

    public double getAppRating() {
        return appRating;
    }

    public void setImageSet(ImageSet imageSet) {
        this.imageSet = imageSet;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setLogTarget(boolean logTarget) {
        this.logTarget = logTarget;
    }

    public List<AdTracker> getTrackers() {
        return trackers;
    }

    public void setLowImageHeight(int height) {
        lowImage.setHeight(height);
    }

    public String getDescription() {
        return description;
    }

    public void setLowImageUrl(String url) {
        lowImage.setUrl(url);
    }

    public String getDesignCode() {
        return designCode;
    }

    public void setLowImageWidth(int width) {
        lowImage.setWidth(width);
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setLpButtonText(String lpButtonText) {
        this.lpButtonText = lpButtonText;
    }

    public List<String> getExImpsUrls() {
        return exImpsUrls;
    }

    public void setLpUrl(String lpUrl) {
        this.lpUrl = lpUrl;
    }

    public String getImarkOptoutUrl() {
        return imarkOptoutUrl;
    }

    public void setOmSdkJs(String omSdkJs) {
        this.omSdkJs = omSdkJs;
    }

    public String getImarkText() {
        return imarkText;
    }

    public void setAdSession(AdSessionHolder adSession) {
        this.adSession = adSession;
    }

    public String getImpsUrl() {
        return impsUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ImageSet getImageSet() {
        return imageSet;
    }

    /**
     * The label and positionIndex are separate fields; setting one leaves the other unchanged, and
     * only the label appears in toString as Position.
     */
    public void setPositionLabel(String positionLabel) {
        this.positionLabel = positionLabel;
    }

    public boolean isLogTarget() {
        return logTarget;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getLowImageHeight() {
        return lowImage.getHeight();
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getLowImageUrl() {
        return lowImage.getUrl();
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLowImageWidth() {
        return lowImage.getWidth();
    }

    public void setRatingStars(String ratingStars) {
        this.ratingStars = ratingStars;
    }

    public String getLpButtonText() {
        return lpButtonText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public String getLpUrl() {
        return lpUrl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOmSdkJs() {
        return omSdkJs;
    }

    /**
     * Like the other standard and low image setters, this changes a field of the existing
     * ImageInfo rather than replacing it, so any code holding standardImage sees the new value.
     */
    public void setStandardImageHeight(int height) {
        standardImage.setHeight(height);
    }

    public AdSessionHolder getAdSession() {
        return adSession;
    }

    public void setStandardImageUrl(String url) {
        standardImage.setUrl(url);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setStandardImageWidth(int width) {
        standardImage.setWidth(width);
    }

    public String getPositionLabel() {
        return positionLabel;
    }

    public void onAdFailed(String failureUrl) {
    }

    public String getPrice() {
        return price;
    }

    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    @Override
    public String toString() {
        // These four locals stay null when bitmaps is absent, and the dump then prints the text
        // null in their place.
        String imarkImage = null;
        String imarkDarkImage = null;
        String rightPrImage = null;
        String leftPrImage = null;
        // When bitmaps is set, each of its four bitmaps must be non-null, because toString is
        // called on every one of them and a null would throw NullPointerException.
        boolean hasBitmaps = bitmaps != null;

        if (hasBitmaps) {
            imarkImage = bitmaps.getImarkImage().toString();
        }
        if (hasBitmaps) {
            imarkDarkImage = bitmaps.getImarkDarkImage().toString();
        }
        if (hasBitmaps) {
            rightPrImage = bitmaps.getRightPrImage().toString();
        }
        if (hasBitmaps) {
            leftPrImage = bitmaps.getLeftPrImage().toString();
        }

        // Only adUnitId passes through TextMasker.mask; every other value is printed as stored, so
        // URLs and titles appear in full. The dump leaves out adCategory, imageSet, trackers,
        // adSession, omSdkJs, verificationScripts, exImpsUrls and positionIndex. appRating prints
        // in Java's default double form, for example -1.0 before setAppRating runs.
        return "YJNativeAdData{" +
                "AdUnitId='" + TextMasker.mask(adUnitId) + '\'' +
                ", AdType='" + adType + '\'' +
                ", Title='" + title + '\'' +
                ", Description='" + description + '\'' +
                ", StandardImageUrl=" + standardImage.getUrl() + '\'' +
                ", StandardImageWidth=" + standardImage.getWidth() + '\'' +
                ", StandardImageHeight=" + standardImage.getHeight() +
                ", LowImageUrl=" + lowImage.getUrl() + '\'' +
                ", LowImageWidth=" + lowImage.getWidth() + '\'' +
                ", LowImageHeight=" + lowImage.getHeight() +
                ", ImarkText='" + imarkText + '\'' +
                ", ImarkImage='" + imarkImage + '\'' +
                ", ImarkDarkImage='" + imarkDarkImage + '\'' +
                ", RightPrImage='" + rightPrImage + '\'' +
                ", LeftPrImage='" + leftPrImage + '\'' +
                ", ImarkOptoutUrl='" + imarkOptoutUrl + '\'' +
                ", DisplayUrl='" + displayUrl + '\'' +
                ", LpUrl='" + lpUrl + '\'' +
                ", Rank=" + rank +
                ", AppRating=" + appRating +
                ", PackageName='" + packageName + '\'' +
                ", ImpsUrl='" + impsUrl + '\'' +
                ", Principal='" + principal + '\'' +
                ", DesignCode='" + designCode + '\'' +
                ", VastXml='" + vastXml + '\'' +
                ", LpButtonText='" + lpButtonText + '\'' +
                ", YdnAdId='" + ydnAdId + '\'' +
                ", RequestId='" + requestId + '\'' +
                ", Price='" + price + '\'' +
                ", BadgeText='" + badgeText + '\'' +
                ", BadgeType='" + badgeType + '\'' +
                ", RatingStars='" + ratingStars + '\'' +
                ", RatingText='" + ratingText + '\'' +
                ", Position=" + positionLabel +
                ", IsLogTarget=" + logTarget +
                '}';
    }

    public void onClick(String clickUrl) {
    }

    public void onImpression(String impUrl) {
    }

    public void onAdExpired(String expirationUrl) {
    }
}
