/*
 * Holds the settings for the voice input window: timing values, colors, text size, hint texts,
 * window layout, feature switches, item counts, sound resource IDs and a nested RecognizerConfig.
 * Construction sets defaults, resolving colors through ColorResolver and sound IDs through
 * RawIdResolver. Setters return the same object so calls chain, and the recognizer-related getters
 * and setters forward to the nested RecognizerConfig instead of a field here. Each hint is a
 * resource ID plus an optional literal text, and a non-null text wins. writeToParcel and the
 * Parcel constructor move every field in one fixed order, so the two must change together.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.apps.navi.R;

public class VoiceConfig implements android.os.Parcelable {
    /**
     * Required by the Parcelable contract: createFromParcel rebuilds a config from a Parcel filled
     * by writeToParcel, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<VoiceConfig> CREATOR = new Parcelable.Creator<VoiceConfig>() {
        @Override
        public VoiceConfig createFromParcel(Parcel in) {
            return new VoiceConfig(in);
        }

        @Override
        public VoiceConfig[] newArray(int size) {
            return new VoiceConfig[size];
        }
    };
    /**
     * Returned as getTimeoutDelay and used by VoiceScreen as a Handler delay, so it is in
     * milliseconds; the default 2000 posts the hint step two seconds after a start.
     */
    private long recognitionTimeout;
    /**
     * Returned as getSecondTimeoutDelay; VoiceScreen posts its refresh step after this many
     * milliseconds, 4000 by default, and only when hints are enabled.
     */
    private long recognitionLimit;
    private long pollInterval;
    private long hintDelay;
    private long hintDuration;
    private int primaryColor;
    private int secondaryColor;
    private int overlayColor;
    private int textSize;
    private int buttonColor;
    private int accentColor;
    private int hintTextColor;
    private int secondaryHintColor;
    private int inputTextColor;
    private int highlightColor;
    private int inputHintColor;
    private int footerColor;
    private int titleColor;
    private int exampleColor;
    private int cancelColor;
    private int hintBackgroundColor;
    /**
     * Each hint below is a pair of a string resource ID and a literal text; the apply and resolve
     * methods use the text when it is non-null and otherwise fall back to the resource, so
     * clearing the text makes the resource take effect again.
     */
    private int cancelHintRes;
    private String cancelHintText;
    private int titleHintRes;
    private String titleHintText;
    private int footerHintRes;
    private String footerHintText;
    private int hintRes;
    private String hintText;
    private int exampleHintRes;
    private String exampleHintText;
    private float marginDp;
    private int gravity;
    /**
     * Filled in by both constructors; setLayoutParams ignores null, so that setter cannot clear
     * it.
     */
    private WindowManager.LayoutParams layoutParams;
    private boolean fullscreenEnabled;
    private boolean darkModeEnabled;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean hintEnabled;
    private boolean keyboardEnabled;
    private boolean animationEnabled;
    private int maxItems;
    private int minItems;
    private int maxRows;
    private int startJingleId;
    private int successJingleId;
    private int errorJingleId;
    private int cancelJingleId;
    /**
     * Recognizer options kept as their own Parcelable; setDomain, setFilter, setNgMaskedEnabled
     * and setNgMaskedMode write into it, and getNgMaskedConfig hands out this same instance.
     */
    private RecognizerConfig ngMaskedConfig;

    /**
     * Wraps the Context in the two resolvers, so colors and sound IDs are looked up once here and
     * kept as plain ints.
     */
    public VoiceConfig(Context context) {
        this(new ColorResolver(context), new RawIdResolver(context));
    }

    /**
     * Fills the defaults in a fixed order: timing, layout and switches first, then colors through
     * the ColorResolver, hint resource IDs, and finally sound IDs looked up by name. The literal
     * hint texts stay null, so each hint starts out showing its resource.
     */
    VoiceConfig(ColorResolver colors, RawIdResolver raw) {
        this.recognitionTimeout = 2000L;
        this.recognitionLimit = 4000L;
        this.pollInterval = 200L;
        this.hintDelay = 300L;
        this.hintDuration = 400L;
        this.marginDp = 30.0f;
        this.gravity = 8388659;
        // A fresh LayoutParams per config, so two configs never share one mutable params object.
        this.layoutParams = VoiceConfig.LayoutParamsFactory.create();
        this.fullscreenEnabled = false;
        this.darkModeEnabled = false;
        this.soundEnabled = true;
        this.vibrationEnabled = true;
        this.hintEnabled = true;
        this.keyboardEnabled = false;
        this.animationEnabled = true;
        this.maxItems = 3;
        this.minItems = 1;
        this.maxRows = 5;
        this.ngMaskedConfig = new RecognizerConfig();
        // Colors are stored as resolved color ints, not resource IDs, so the color setters also
        // take color values rather than R.color IDs.
        this.primaryColor = colors.resolve(R.color.voice_ui_primary);
        this.secondaryColor = colors.resolve(R.color.voice_ui_secondary);
        this.overlayColor = colors.resolve(android.R.color.white);
        this.textSize = 14;
        this.buttonColor = colors.resolve(R.color.voice_ui_button);
        this.accentColor = colors.resolve(R.color.voice_ui_accent);
        this.hintTextColor = colors.resolve(R.color.voice_ui_hint_text);
        // Starts from the same resource as hintTextColor, as inputHintColor does from
        // inputTextColor below, but each is stored separately.
        this.secondaryHintColor = colors.resolve(R.color.voice_ui_hint_text);
        this.inputTextColor = colors.resolve(R.color.voice_ui_input_text);
        this.highlightColor = colors.resolve(R.color.voice_ui_highlight);
        this.inputHintColor = colors.resolve(R.color.voice_ui_input_text);
        this.footerColor = colors.resolve(R.color.voice_ui_footer);
        this.titleColor = colors.resolve(R.color.voice_ui_title);
        this.exampleColor = colors.resolve(R.color.voice_ui_example);
        this.cancelColor = colors.resolve(R.color.voice_ui_cancel);
        this.hintBackgroundColor = colors.resolve(R.color.voice_ui_hint_background);
        this.cancelHintRes = R.string.voice_ui_cancel_hint;
        this.titleHintRes = R.string.voice_ui_title_hint;
        this.footerHintRes = R.string.voice_ui_footer_hint;
        this.hintRes = R.string.voice_ui_hint;
        this.exampleHintRes = R.string.voice_ui_example_hint;
        // getIdentifier returns 0 when no raw resource has that name, so a missing sound leaves
        // its jingle ID at 0.
        this.startJingleId = raw.resolve("voice_ui_jingle_start");
        this.successJingleId = raw.resolve("voice_ui_jingle_success");
        this.errorJingleId = raw.resolve("voice_ui_jingle_error");
        this.cancelJingleId = raw.resolve("voice_ui_jingle_cancel");
    }

    public int getButtonColor() {
        return this.buttonColor;
    }

    public int getInputTextColor() {
        return this.inputTextColor;
    }

    public int getAccentColor() {
        return this.accentColor;
    }

    /**
     * Same rule as resolveHintText but for the example hint: a non-null exampleHintText is
     * returned as is, otherwise the string is loaded from the given Context.
     */
    String resolveExampleHint(Context context) {
        String hint;
        if (this.exampleHintText == null) {
            hint = context.getString(this.exampleHintRes);
        } else {
            hint = this.exampleHintText;
        }

        return hint;
    }

    /** The hint the input field shows first: the explicit text, else the string resource. */
    String resolveHintText(Context context) {
        return this.hintText != null ? this.hintText : context.getString(this.hintRes);
    }

    void applyExampleHint(TextView view) {
        this.applyHint(view, this.exampleHintRes, this.exampleHintText);
    }

    public int getHintTextColor() {
        return this.hintTextColor;
    }

    public int getMinItems() {
        return this.minItems;
    }

    public int getMaxRows() {
        return this.maxRows;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    public int getOverlayColor() {
        return this.overlayColor;
    }

    public RecognizerParams$NgMaskedMode getNgMaskedMode() {
        return this.ngMaskedConfig.getNgMaskedMode();
    }

    public int getSecondaryHintColor() {
        return this.secondaryHintColor;
    }

    public int getGravity() {
        return this.gravity;
    }

    public float getMarginDp() {
        return this.marginDp;
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public int getStartJingleId() {
        return this.startJingleId;
    }

    public int getSuccessJingleId() {
        return this.successJingleId;
    }

    public long getPollInterval() {
        return this.pollInterval;
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    public boolean isHintEnabled() {
        return this.hintEnabled;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    /**
     * Reads the punctuation flag of the nested RecognizerConfig; VoiceScreen.createConfig seeds
     * that flag from the stored preferences.
     */
    public boolean isNgMaskedEnabled() {
        return this.ngMaskedConfig.isPunctuation();
    }

    public boolean isAnimationEnabled() {
        return this.animationEnabled;
    }

    public boolean isKeyboardEnabled() {
        return this.keyboardEnabled;
    }

    public boolean isFullscreenEnabled() {
        return this.fullscreenEnabled;
    }

    public boolean isDarkModeEnabled() {
        return this.darkModeEnabled;
    }

    void applyHintText(TextView view) {
        this.applyHint(view, this.hintRes, this.hintText);
    }

    /**
     * Setters store the value as given, with no range check, and return this, e.g.
     * config.setTextSize(18).setSoundEnabled(false).
     */
    public VoiceConfig setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public VoiceConfig setRecognitionTimeout(long delay) {
        this.recognitionTimeout = delay;
        return this;
    }

    public VoiceConfig setDomain(RecognizerParams$Domain domain) {
        this.ngMaskedConfig.setDomain(domain);
        return this;
    }

    /**
     * Text beats resource: with hint "Say a place" the view shows that text whatever res is; with
     * hint null and a nonzero res the resource is shown; with hint null and res 0 setHint is not
     * called and the view keeps its previous hint.
     */
    private void applyHint(TextView view, int res, String hint) {
        if(hint != null) {
            view.setHint(hint);
        } else if(res != 0) {
            view.setHint(res);
        }

    }

    public VoiceConfig setFilter(RecognizerParams$Filter filter) {
        this.ngMaskedConfig.setFilter(filter);
        return this;
    }

    /**
     * Null is ignored rather than stored, keeping the previous or default params; the call still
     * returns this for chaining.
     */
    public VoiceConfig setLayoutParams(WindowManager.LayoutParams layoutParams) {
        if(layoutParams != null) {
            this.layoutParams = layoutParams;
        }

        return this;
    }

    public VoiceConfig setVibrationEnabled(boolean on) {
        this.vibrationEnabled = on;
        return this;
    }

    /**
     * Stored as the nested config's punctuation setting, the same value isNgMaskedEnabled reads
     * back.
     */
    public VoiceConfig setNgMaskedEnabled(boolean enabled) {
        this.ngMaskedConfig.setPunctuation(enabled);
        return this;
    }

    /**
     * Passes the int to setMaxResults on the nested RecognizerConfig; VoiceScreen calls this with
     * its ngMaskedMode constructor argument.
     */
    public VoiceConfig setNgMaskedMode(int maxResults) {
        this.ngMaskedConfig.setMaxResults(maxResults);
        return this;
    }

    void applyTitleHint(TextView view) {
        this.applyHint(view, this.titleHintRes, this.titleHintText);
    }

    public VoiceConfig setInputTextColor(int inputTextColor) {
        this.inputTextColor = inputTextColor;
        return this;
    }

    public VoiceConfig setHintEnabled(boolean on) {
        this.hintEnabled = on;
        return this;
    }

    public VoiceConfig setSoundEnabled(boolean on) {
        this.soundEnabled = on;
        return this;
    }

    void applyFooterHint(TextView view) {
        this.applyHint(view, this.footerHintRes, this.footerHintText);
    }

    /**
     * A non-null text makes resolveHintText and applyHintText ignore hintRes; passing null brings
     * the resource back.
     */
    public VoiceConfig setHintText(String exampleHint) {
        this.hintText = exampleHint;
        return this;
    }

    void applyCancelHint(TextView view) {
        this.applyHint(view, this.cancelHintRes, this.cancelHintText);
    }

    public VoiceConfig setAnimationEnabled(boolean on) {
        this.animationEnabled = on;
        return this;
    }

    /** The hint shown as the voice window's title (the keyword screen sets its own). */
    public VoiceConfig setHintTitle(int titleHint) {
        // Clearing titleHintText is what lets the new resource show, because applyHint prefers a
        // non-null text.
        this.titleHintRes = titleHint;
        this.titleHintText = null;
        return this;
    }

    /**
     * Clears hintText for the same reason, so applyHintText and resolveHintText now use this
     * resource.
     */
    public VoiceConfig setHintRes(int exampleHint) {
        this.hintRes = exampleHint;
        this.hintText = null;
        return this;
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public VoiceConfig setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public VoiceConfig setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        return this;
    }

    public VoiceConfig setSecondaryHintColor(int inputHintColor) {
        this.secondaryHintColor = inputHintColor;
        return this;
    }

    public int getInputHintColor() {
        return this.inputHintColor;
    }

    public VoiceConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public VoiceConfig setMarginDp(float margin) {
        this.marginDp = margin;
        return this;
    }

    public long getHintDelay() {
        return this.hintDelay;
    }

    public VoiceConfig setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public VoiceConfig setFullscreenEnabled(boolean on) {
        this.fullscreenEnabled = on;
        return this;
    }

    public int getCancelJingleId() {
        return this.cancelJingleId;
    }

    public long getHintDuration() {
        return this.hintDuration;
    }

    public int getSecondaryColor() {
        return this.secondaryColor;
    }

    public long getTimeoutDelay() {
        return this.recognitionTimeout;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: the Parcel constructor reads the same fields in exactly
        // this sequence, so adding, removing or reordering a field here must be mirrored there, or
        // every later value lands in the wrong field.
        dest.writeLong(this.recognitionTimeout);
        dest.writeLong(this.recognitionLimit);
        dest.writeLong(this.pollInterval);
        dest.writeLong(this.hintDelay);
        dest.writeLong(this.hintDuration);
        dest.writeInt(this.primaryColor);
        dest.writeInt(this.secondaryColor);
        dest.writeInt(this.overlayColor);
        dest.writeInt(this.textSize);
        dest.writeInt(this.buttonColor);
        dest.writeInt(this.accentColor);
        dest.writeInt(this.hintTextColor);
        dest.writeInt(this.secondaryHintColor);
        dest.writeInt(this.inputTextColor);
        dest.writeInt(this.highlightColor);
        dest.writeInt(this.inputHintColor);
        dest.writeInt(this.footerColor);
        dest.writeInt(this.titleColor);
        dest.writeInt(this.exampleColor);
        dest.writeInt(this.cancelColor);
        dest.writeInt(this.hintBackgroundColor);
        dest.writeInt(this.cancelHintRes);
        // writeString accepts null and readString gives null back, so an unset literal hint
        // survives the round trip and its resource still wins.
        dest.writeString(this.cancelHintText);
        dest.writeInt(this.titleHintRes);
        dest.writeString(this.titleHintText);
        dest.writeInt(this.footerHintRes);
        dest.writeString(this.footerHintText);
        dest.writeInt(this.hintRes);
        dest.writeString(this.hintText);
        dest.writeInt(this.exampleHintRes);
        dest.writeString(this.exampleHintText);
        dest.writeFloat(this.marginDp);
        dest.writeInt(this.gravity);
        dest.writeParcelable(this.layoutParams, flags);
        // Booleans go as one byte each, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.fullscreenEnabled ? 1 : 0));
        dest.writeByte((byte) (this.darkModeEnabled ? 1 : 0));
        dest.writeByte((byte) (this.soundEnabled ? 1 : 0));
        dest.writeByte((byte) (this.vibrationEnabled ? 1 : 0));
        dest.writeByte((byte) (this.hintEnabled ? 1 : 0));
        dest.writeByte((byte) (this.keyboardEnabled ? 1 : 0));
        dest.writeByte((byte) (this.animationEnabled ? 1 : 0));
        dest.writeInt(this.maxItems);
        dest.writeInt(this.minItems);
        dest.writeInt(this.maxRows);
        dest.writeInt(this.startJingleId);
        dest.writeInt(this.successJingleId);
        dest.writeInt(this.errorJingleId);
        dest.writeInt(this.cancelJingleId);
        dest.writeParcelable(this.ngMaskedConfig, flags);
    }

    /**
     * Assigns the same defaults as the main constructor and then overwrites each field from the
     * Parcel in writeToParcel order; colors and sound IDs come from the Parcel, so no Context is
     * needed here.
     */
    protected VoiceConfig(Parcel in) {
        this.recognitionTimeout = 2000L;
        this.recognitionLimit = 4000L;
        this.pollInterval = 200L;
        this.hintDelay = 300L;
        this.hintDuration = 400L;
        this.marginDp = 30.0f;
        this.gravity = 8388659;
        this.layoutParams = VoiceConfig.LayoutParamsFactory.create();
        this.fullscreenEnabled = false;
        this.darkModeEnabled = false;
        this.soundEnabled = true;
        this.vibrationEnabled = true;
        this.hintEnabled = true;
        this.keyboardEnabled = false;
        this.animationEnabled = true;
        this.maxItems = 3;
        this.minItems = 1;
        this.maxRows = 5;
        this.ngMaskedConfig = new RecognizerConfig();
        this.recognitionTimeout = in.readLong();
        this.recognitionLimit = in.readLong();
        this.pollInterval = in.readLong();
        this.hintDelay = in.readLong();
        this.hintDuration = in.readLong();
        this.primaryColor = in.readInt();
        this.secondaryColor = in.readInt();
        this.overlayColor = in.readInt();
        this.textSize = in.readInt();
        this.buttonColor = in.readInt();
        this.accentColor = in.readInt();
        this.hintTextColor = in.readInt();
        this.secondaryHintColor = in.readInt();
        this.inputTextColor = in.readInt();
        this.highlightColor = in.readInt();
        this.inputHintColor = in.readInt();
        this.footerColor = in.readInt();
        this.titleColor = in.readInt();
        this.exampleColor = in.readInt();
        this.cancelColor = in.readInt();
        this.hintBackgroundColor = in.readInt();
        this.cancelHintRes = in.readInt();
        this.cancelHintText = in.readString();
        this.titleHintRes = in.readInt();
        this.titleHintText = in.readString();
        this.footerHintRes = in.readInt();
        this.footerHintText = in.readString();
        this.hintRes = in.readInt();
        this.hintText = in.readString();
        this.exampleHintRes = in.readInt();
        this.exampleHintText = in.readString();
        this.marginDp = in.readFloat();
        this.gravity = in.readInt();
        // readParcelable needs a class loader to find the concrete class, so each nested
        // Parcelable is read with the loader of its own class.
        this.layoutParams = in.readParcelable(WindowManager.LayoutParams.class.getClassLoader());
        this.fullscreenEnabled = in.readByte() != 0;
        this.darkModeEnabled = in.readByte() != 0;
        this.soundEnabled = in.readByte() != 0;
        this.vibrationEnabled = in.readByte() != 0;
        this.hintEnabled = in.readByte() != 0;
        this.keyboardEnabled = in.readByte() != 0;
        this.animationEnabled = in.readByte() != 0;
        this.maxItems = in.readInt();
        this.minItems = in.readInt();
        this.maxRows = in.readInt();
        this.startJingleId = in.readInt();
        this.successJingleId = in.readInt();
        this.errorJingleId = in.readInt();
        this.cancelJingleId = in.readInt();
        this.ngMaskedConfig = in.readParcelable(RecognizerConfig.class.getClassLoader());
    }

    public int getMaxItems() {
        return this.maxItems;
    }

    public int getErrorJingleId() {
        return this.errorJingleId;
    }

    public long getSecondTimeoutDelay() {
        return this.recognitionLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live nested config, not a copy, so changes made through it and through the
     * delegating setters land on the same object.
     */
    RecognizerConfig getNgMaskedConfig() {
        return this.ngMaskedConfig;
    }

    /**
     * Looks a resource up by name among the raw resources of the Context's own package.
     */
    static class RawIdResolver {
        private final Context context;

        RawIdResolver(Context context) {
            this.context = context;
        }

        int resolve(String name) {
            return this.context.getResources().getIdentifier(name, "raw", this.context.getPackageName());
        }
    }

    static class ColorResolver {
        private final Context context;

        ColorResolver(Context context) {
            this.context = context;
        }

        /**
         * Turns a color resource ID into a color int through ContextCompat.
         */
        int resolve(int colorRes) {
            return ContextCompat.getColor(this.context, colorRes);
        }
    }

    public static class LayoutParamsFactory {
        public static WindowManager.LayoutParams create() {
            // The arguments are window type, flags and pixel format for this LayoutParams
            // constructor; a new object is built on every call.
            return new WindowManager.LayoutParams(2, 0, -3);
        }
    }
}
