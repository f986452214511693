package config;

import java.util.List;

import jp.co.weltalin.android.velvovik2.recognizer.RecognizerResultListener;
import jp.co.weltalin.android.velvovik2.recognizer.config.RecognizeDomain;
import jp.co.weltalin.android.velvovik2.recognizer.config.TextNormalizer;
import kotlin.Pair;

/**
 * Settings of the velvovik2 recognizer: what goes into the recognizer part of the config request
 * (domain, N-best size, normalizer, filter, user dictionary), and how the local session runs
 * (buffer size, maximum duration, continuous and partial results).
 */
public class RecognizerConfig {
    /** Position data sent with a request; only checked, never sent. */
    public static class AdditionalConfig {
        private final double latitude;
        private final double longitude;

        public AdditionalConfig(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void validate() {
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("latitude/longitude out of range");
            }
        }
    }

    private RecognizeDomain domain = RecognizeDomain.VoiceSearch;
    private TextNormalizer textNormalizer = TextNormalizer.Normal;
    private Integer nBestSize = null;
    private Boolean partialDecoding = true;
    private Boolean profanityFilter = null;
    private Boolean optInLogging = null;
    private Integer startTimeOffset = null;
    private Integer wakewordEndTime = null;
    private Boolean outputDetail = null;
    private Boolean punctuation = null;
    private boolean continuousMode = false;
    private Boolean continuous = null;
    private boolean partialResultEnabled = true;
    private List<Pair<String, String>> userDic = null;
    private AdditionalConfig additionalConfig = null;
    private RecognizerResultListener resultCallback = null;
    /** Recording length in ms that one session keeps for the feedback log. */
    private int bufferSize = 20_000;
    /** Longest recognition in ms before the session stops by itself; 0 is no limit. */
    private int durationMillis = 0;

    public RecognizeDomain getDomain() { return domain; }
    public void setDomain(RecognizeDomain domain) { this.domain = domain; }
    public TextNormalizer getTextNormalizer() { return textNormalizer; }
    public void setFilter(TextNormalizer textNormalizer) { this.textNormalizer = textNormalizer; }
    public Integer getNBestSize() { return nBestSize; }
    public void setMaxResults(int maxResults) { this.nBestSize = maxResults > 0 ? maxResults : null; }
    public Boolean getPartialDecoding() { return partialDecoding; }
    public Boolean getProfanityFilter() { return profanityFilter; }
    public void setNgMasked(boolean ngMasked) { this.profanityFilter = ngMasked; }
    public Boolean getOptInLogging() { return optInLogging; }
    public Integer getStartTimeOffset() { return startTimeOffset; }
    public Integer getWakewordEndTime() { return wakewordEndTime; }
    public Boolean getOutputDetail() { return outputDetail; }
    public Boolean getPunctuation() { return punctuation; }
    public void setPunctuation(boolean punctuation) { this.punctuation = punctuation; }
    public boolean isContinuousMode() { return continuousMode; }
    public void setContinuousMode(boolean continuousMode) { this.continuousMode = continuousMode; }
    public Boolean isContinuous() { return continuous; }
    public void setContinuous(boolean continuous) { this.continuous = continuous; }
    public boolean isPartialResultEnabled() { return partialResultEnabled; }
    public List<Pair<String, String>> getUserDic() { return userDic; }
    public void setCustomWords(List<Pair<String, String>> customWords) { this.userDic = customWords; }
    public AdditionalConfig getAdditionalConfig() { return additionalConfig; }
    public void setAdditionalConfig(AdditionalConfig additionalConfig) { this.additionalConfig = additionalConfig; }
    public RecognizerResultListener getResultCallback() { return resultCallback; }
    public void setResultCallback(RecognizerResultListener resultCallback) { this.resultCallback = resultCallback; }
    public int getBufferSize() { return bufferSize; }
    public void setDurationMillis(int durationMillis) { this.durationMillis = durationMillis; }
    /** The limit that the session's SilenceDetector counts against. */
    public int getSilenceDetectorConfig() { return durationMillis; }
}
