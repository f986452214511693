/*
 * Holds the settings for one speech recognizer and lets them cross process or component boundaries
 * as an Android Parcel. The package-private constructor fills in the defaults and the setters
 * change them before the object is handed to a RecognizerFactory. writeToParcel and the Parcel
 * constructor must keep the same field order: four enum ordinals, two flag bytes, then maxResults.
 */
package jp.co.weltalin.android.voice.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import kotlin.Pair;

public class RecognizerConfig implements Parcelable {
  private RecognizerParams$Filter filter;
  private RecognizerParams$Mode mode;
  private RecognizerParams$Domain domain;
  private RecognizerParams$NgMaskedMode ngMaskedMode;
  /**
   * Left at 0 unless setMaxResults is called, because neither constructor's defaults touch it.
   */
  private int maxResults;
  private boolean continuous = false;
  private boolean punctuation = true;
  /**
   * Null until set. The getter returns this same list reference.
   */
  private List<Pair<String, String>> customWords = null;

  /**
   * Defaults are SENTENCE, PHRASE, SEARCH and NONE. The field initialisers leave continuous false,
   * punctuation true and maxResults 0.
   */
  RecognizerConfig() {
    filter = RecognizerParams$Filter.SENTENCE;
    mode = RecognizerParams$Mode.PHRASE;
    domain = RecognizerParams$Domain.SEARCH;
    ngMaskedMode = RecognizerParams$NgMaskedMode.NONE;
  }

  RecognizerParams$Domain getDomain() {
    return domain;
  }

  RecognizerParams$Filter getFilter() {
    return filter;
  }

  RecognizerParams$Mode getMode() {
    return mode;
  }

  RecognizerParams$NgMaskedMode getNgMaskedMode() {
    return ngMaskedMode;
  }

  int getMaxResults() {
    return maxResults;
  }

  List<Pair<String, String>> getCustomWords() {
    return customWords;
  }

  boolean isPunctuation() {
    return punctuation;
  }

  boolean isContinuous() {
    return continuous;
  }

  void setDomain(RecognizerParams$Domain domain) {
    this.domain = domain;
  }

  void setFilter(RecognizerParams$Filter filter) {
    this.filter = filter;
  }

  void setPunctuation(boolean punctuation) {
    this.punctuation = punctuation;
  }

  void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null enum is written as -1 because ordinal() cannot be called on null. The reader maps -1
    // back to null.
    dest.writeInt(filter == null ? -1 : filter.ordinal());
    dest.writeInt(mode == null ? -1 : mode.ordinal());
    dest.writeInt(domain == null ? -1 : domain.ordinal());
    dest.writeInt(ngMaskedMode == null ? -1 : ngMaskedMode.ordinal());
    // Each flag takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
    dest.writeByte(continuous ? (byte) 1 : 0);
    dest.writeByte(punctuation ? (byte) 1 : 0);
    dest.writeInt(maxResults);
  }

  /**
   * Reads values in exactly the order writeToParcel wrote them. Each ordinal indexes values(), so
   * reordering an enum's constants changes what a stored number means, and an out-of-range ordinal
   * throws ArrayIndexOutOfBoundsException.
   */
  protected RecognizerConfig(Parcel in) {
    int filterOrdinal = in.readInt();
    filter = filterOrdinal == -1
        ? null
        : RecognizerParams$Filter.values()[filterOrdinal];
    int modeOrdinal = in.readInt();
    mode = modeOrdinal == -1
        ? null
        : RecognizerParams$Mode.values()[modeOrdinal];
    int domainOrdinal = in.readInt();
    domain = domainOrdinal == -1
        ? null
        : RecognizerParams$Domain.values()[domainOrdinal];
    int maskedOrdinal = in.readInt();
    ngMaskedMode = maskedOrdinal == -1
        ? null
        : RecognizerParams$NgMaskedMode.values()[maskedOrdinal];
    continuous = in.readByte() != 0;
    punctuation = in.readByte() != 0;
    maxResults = in.readInt();
  }

  /**
   * The Parcelable contract requires this static field; Parcel reads go through it to rebuild
   * instances.
   */
  public static final Parcelable.Creator<RecognizerConfig> CREATOR =
      new Parcelable.Creator<RecognizerConfig>() {
        @Override
        public RecognizerConfig createFromParcel(Parcel source) {
          return new RecognizerConfig(source);
        }

        @Override
        public RecognizerConfig[] newArray(int size) {
          return new RecognizerConfig[size];
        }
      };

  @Override
  public int describeContents() {
    // 0 declares that the parcel holds no file descriptors.
    return 0;
  }
}
