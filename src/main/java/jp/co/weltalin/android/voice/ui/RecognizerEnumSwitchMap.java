/*
 * Builds two lookup tables that turn a Filter or Domain constant's ordinal into a fixed case
 * number from 1 upward. A switch can then use stable labels however the enum constants are
 * ordered. Each entry is set inside its own NoSuchFieldError guard, so a missing constant leaves
 * its slot at 0 and the other entries are still filled.
 */
package jp.co.weltalin.android.voice.ui;

class RecognizerEnumSwitchMap {
  /**
   * Indexed by Filter.ordinal() and sized to values().length, so any constant has a slot; a
   * constant not listed below reads 0.
   */
  static final int[] $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Filter =
      new int[RecognizerParams$Filter.values().length];
  static final int[] $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain;

  static {
    try {
      // NORMAL maps to 1, NUMBER to 2 and SENTENCE to 3.
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Filter[RecognizerParams$Filter.NORMAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Filter[RecognizerParams$Filter.NUMBER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Filter[RecognizerParams$Filter.SENTENCE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // Allocated inside the static block after the Filter entries, sized to every Domain constant.
    $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain =
        new int[RecognizerParams$Domain.values().length];
    try {
      // SEARCH through CARNAVI_8K map to 1 through 6, each 8K variant right after its base domain.
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.SEARCH.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.SEARCH_8K.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.TALK.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.TALK_8K.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.CARNAVI.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$jp$co$yahoo$android$voice$ui$RecognizerParams$Domain[RecognizerParams$Domain.CARNAVI_8K.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
  }
}
