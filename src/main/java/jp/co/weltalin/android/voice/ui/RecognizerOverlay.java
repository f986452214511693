/*
 * Inflates voice_ui_overlay, adds it straight to the activity's WindowManager and moves its views
 * through listening, hint and result states. The owner calls showAnimated to attach and reset,
 * then onRecognitionStart, setVolumeLevel and onRecognitionEnd while listening, setRecognizedTexts
 * and setCandidateTexts before updateItems to fill the rows, and dismiss to detach. isShowing is
 * true while the root has a parent, and it stops a second attach or detach. Clicks and the back
 * key go to one OverlayListener, window changes to a VisibilityListener and popup closing to an
 * ActionListener. While attached, the activity's orientation is locked.
 */
package jp.co.weltalin.android.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import display.DrawableTint;
import jp.co.weltalin.android.apps.navi.R;
import display.OrientationLock;
import display.ViewSpacing;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiPreferences;
import jp.co.weltalin.android.voice.ui.internal.view.BeatingView;
import jp.co.weltalin.android.voice.ui.internal.view.RevealAnimationLayout;
import result.VoiceResult;
import ui.AnimationEndCallback;
import ui.SlideAnimator;
import ui.ToggleView;

class RecognizerOverlay {
  /**
   * Runs each time the back popup is dismissed, after the popup's checked state has been saved.
   */
  interface ActionListener {
    void perform();
  }

  interface OverlayListener {
    void onBackClick();
    void onBackKeyPressed();
    void onCloseClick();
    void onClearClick();
    void onKeyboardClick();
    void onMicClick();
    void onRetryClick();
    void onTextItemClick(String text);
  }

  interface VisibilityListener {
    void onHidden();
    void onShown();
  }

  /**
   * Stands in whenever null is set, so every click handler can call overlayListener without a null
   * check.
   */
  private static final OverlayListener EMPTY_OVERLAY_LISTENER = new OverlayListener() {
    @Override public void onBackClick() {}
    @Override public void onBackKeyPressed() {}
    @Override public void onCloseClick() {}
    @Override public void onClearClick() {}
    @Override public void onKeyboardClick() {}
    @Override public void onMicClick() {}
    @Override public void onRetryClick() {}
    @Override public void onTextItemClick(String text) {}
  };

  private static final VisibilityListener EMPTY_VISIBILITY_LISTENER = new VisibilityListener() {
    @Override public void onHidden() {}
    @Override public void onShown() {}
  };

  /**
   * Default action after the back popup closes; it does nothing.
   */
  private static final ActionListener EMPTY_ACTION = () -> noOp();

  /**
   * Row holders inflated once, in the constructor, numbering maxItems plus minItems. They are
   * never re-inflated; updateItems only detaches and re-adds them.
   */
  private final List<ResultItemHolder> resultItems = new ArrayList<>();
  /**
   * Holds maxRows holders, built once in the constructor, and updateItems re-adds them the same
   * way as the rows.
   */
  private final List<KaraokeHintHolder> suggestionItems = new ArrayList<>();
  /**
   * Source pool for the recognized rows. fillItemTexts draws from a copy, so this list keeps its
   * contents across fills.
   */
  private final List<String> recognizedTexts = new ArrayList<>();
  /**
   * Source pool for the candidate rows, which fill whatever rows remain after the recognized ones.
   */
  private final List<String> candidateTexts = new ArrayList<>();
  private final Random random = new Random();
  private final Activity activity;
  private final ViewGroup rootView;
  private final RevealAnimationLayout revealLayout;
  private final TextView inputText;
  private final BeatingView beatingView;
  private final HorizontalScrollView horizontalScroll;
  private final ScrollView scrollView;
  private final LinearLayout resultContainer;
  private final LinearLayout suggestionContainer;
  private final View bottomBar;
  private final ImageView logoIcon;
  private final ImageView keyboardIcon;
  private final ImageView clearIcon;
  private final ImageView doneIcon;
  private final TextView hintLabel;
  private final ImageView closeButton;
  private final WindowManager windowManager;
  /**
   * Distance in pixels that a view starts below its place before it slides in.
   */
  private final float slideOffset;
  private final SlideAnimator logoAnimator;
  private VoiceConfig style;
  private VoiceResult pendingResult = null;
  private ToggleView backPopup;
  private OverlayListener overlayListener = EMPTY_OVERLAY_LISTENER;
  private VisibilityListener visibilityListener = EMPTY_VISIBILITY_LISTENER;
  private ActionListener actionListener = EMPTY_ACTION;
  /**
   * The requested orientation saved just before the lock, and restored when the overlay is
   * removed. -1 is SCREEN_ORIENTATION_UNSPECIFIED.
   */
  private int savedOrientation = -1;

  RecognizerOverlay(Activity activity, VoiceConfig style) {
    this.activity = activity;
    this.style = style;
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    // The decor view is passed only so the layout params resolve. The root is not attached to it,
    // because it is added to the WindowManager as a separate window.
    rootView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.voice_ui_overlay, decor, false);
    revealLayout = rootView.findViewById(R.id.voice_ui_reveal_layout);
    inputText = rootView.findViewById(R.id.voice_ui_input_text);
    beatingView = rootView.findViewById(R.id.voice_ui_beating_view);
    horizontalScroll = rootView.findViewById(R.id.voice_ui_horizontal_scroll);
    scrollView = rootView.findViewById(R.id.voice_ui_scroll);
    resultContainer = rootView.findViewById(R.id.voice_ui_result_container);
    suggestionContainer = rootView.findViewById(R.id.voice_ui_suggestion_container);
    bottomBar = rootView.findViewById(R.id.voice_ui_bottom_bar);
    logoIcon = rootView.findViewById(R.id.voice_ui_logo);
    keyboardIcon = rootView.findViewById(R.id.voice_ui_keyboard);
    clearIcon = rootView.findViewById(R.id.voice_ui_clear);
    doneIcon = rootView.findViewById(R.id.voice_ui_done);
    hintLabel = rootView.findViewById(R.id.voice_ui_hint_label);
    closeButton = rootView.findViewById(R.id.voice_ui_close);
    closeButton.setOnClickListener(this::onBackClicked);
    beatingView.setOnClickListener(this::onMicClicked);
    bottomBar.setOnClickListener(this::onClearClicked);
    // VoiceScreen answers onRetryClick by asking the host for text input, so the keyboard icon
    // takes that callback; onKeyboardClick re-shows the result rows.
    clearIcon.setOnClickListener(this::onKeyboardClicked);
    doneIcon.setOnClickListener(this::onCloseClicked);
    keyboardIcon.setOnClickListener(this::onRetryClicked);
    // Row counts come from style, so these calls depend on style being assigned above.
    addResultItems();
    addSuggestionItems();
    slideOffset = activity.getResources().getDimension(R.dimen.voice_ui_slide_offset);
    windowManager = activity.getWindowManager();
    logoAnimator = new SlideAnimator(activity);
    // The root must hold focus in touch mode, or onKey never receives the back key.
    rootView.setFocusableInTouchMode(true);
    rootView.requestFocus();
    rootView.setOnKeyListener(this::onKey);
  }

  /**
   * Counts as input when the hint no longer equals the default hint text, or when the field holds
   * text. Any apply*Hint call that sets a different hint therefore makes this true even when the
   * field is empty.
   */
  private boolean hasUserInput() {
    boolean hintChanged = !TextUtils.equals(inputText.getHint(), style.resolveHintText(activity));
    boolean gotRecognition = !TextUtils.isEmpty(inputText.getText());
    return hintChanged || gotRecognition;
  }

  private boolean hasPendingResult() {
    return false;
  }

  private void onPopupBackPressed(ToggleView popup) {
    dismissBackPopup();
  }

  private void onBackClicked(View view) {
    overlayListener.onBackClick();
  }

  private void onMicClicked(View view) {
    overlayListener.onMicClick();
  }

  private void onClearClicked(View view) {
    overlayListener.onClearClick();
  }

  private void onKeyboardClicked(View view) {
    overlayListener.onKeyboardClick();
  }

  private void onCloseClicked(View view) {
    overlayListener.onCloseClick();
  }

  private void onRetryClicked(View view) {
    overlayListener.onRetryClick();
  }

  /**
   * Consumes every key event. On release of back, an open popup is only dismissed. Otherwise the
   * listener is told once and the key listener is removed, so a second release is not reported.
   */
  private boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      if (backPopup != null) {
        dismissBackPopup();
      } else {
        overlayListener.onBackKeyPressed();
        rootView.setOnKeyListener(null);
      }
    }
    return true;
  }

  private void onItemClicked(ResultItemHolder holder, View view) {
    overlayListener.onTextItemClick(holder.getText());
  }

  /**
   * Returns null for an empty list, and updateItems checks for that before using the result.
   */
  private <T> T last(List<T> list) {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /**
   * Removes the chosen string so later rows in the same fill don't repeat it, but returns the last
   * one without removing it. Example: with pool [a,b,c] and three rows, the picks come from 3,
   * then 2, then the sole remaining entry.
   */
  private String pickRandom(List<String> pool) {
    return pool.size() == 1 ? pool.get(0) : pool.remove(random.nextInt(pool.size()));
  }

  private void removeFromWindow() {
    if (isShowing()) {
      // removeViewImmediate detaches synchronously, so isShowing is already false when the
      // orientation is restored and onHidden fires.
      windowManager.removeViewImmediate(rootView);
      activity.setRequestedOrientation(savedOrientation);
      visibilityListener.onHidden();
    }
  }

  /**
   * Puts the views back in the listening layout: default hint, empty text, idle mic, bar, icons
   * and all rows hidden. The clear icon is only shown here, never hidden.
   */
  private void resetViews() {
    style.applyHintText(inputText);
    inputText.setText("");
    beatingView.resetToIdle();
    beatingView.setVisibility(View.VISIBLE);
    bottomBar.setVisibility(View.INVISIBLE);
    keyboardIcon.setVisibility(View.INVISIBLE);
    if (style.isHintEnabled()) {
      clearIcon.setVisibility(View.VISIBLE);
    }
    doneIcon.setVisibility(View.INVISIBLE);
    hintLabel.setVisibility(View.INVISIBLE);
    for (ResultItemHolder item : resultItems) {
      item.getRoot().setVisibility(View.INVISIBLE);
    }
    for (KaraokeHintHolder suggestion : suggestionItems) {
      suggestion.getRootView().setVisibility(View.INVISIBLE);
    }
  }

  private void addResultItems() {
    LayoutInflater inflater = activity.getLayoutInflater();
    // One row for each possible recognized text plus one for each candidate; maxItems 3 and
    // minItems 2 give 5 rows. They are not attached yet (attachToRoot false).
    int totalRows = style.getMaxItems() + style.getMinItems();
    for (int i = 0; i < totalRows; i++) {
      View rowView = inflater.inflate(R.layout.voice_ui_result_row, resultContainer, false);
      ResultItemHolder holder = new ResultItemHolder(rowView);
      // The lambda keeps the holder, so a click reports the row's text at the moment of the click.
      rowView.setOnClickListener(v -> onItemClicked(holder, v));
      resultItems.add(holder);
    }
  }

  private void addSuggestionItems() {
    LayoutInflater inflater = activity.getLayoutInflater();
    int totalCandidates = style.getMaxRows();
    for (int i = 0; i < totalCandidates; i++) {
      View suggestionView = inflater.inflate(R.layout.voice_ui_karaoke_hint, suggestionContainer, false);
      KaraokeHintHolder holder = new KaraokeHintHolder(suggestionView);
      suggestionItems.add(holder);
    }
  }

  /**
   * Clears the rows and text, slides the input field in, switches the bar to its input layout and,
   * with animation on, resets and slides the logo in.
   */
  private void showIdleState() {
    hideResultItems();
    hideSuggestionItems();
    inputText.setText("");
    slideInView(inputText);
    showInputState();
    if (style.isAnimationEnabled()) {
      logoAnimator.resetTranslation(logoIcon);
      logoAnimator.slideIn(logoIcon);
    }
  }

  /**
   * Scrolls both containers back to the start and replaces a user-changed input with the footer
   * hint. It then rebuilds the shown container from the prebuilt holders.
   */
  void updateItems() {
    if (horizontalScroll != null) {
      horizontalScroll.scrollTo(0, 0);
    }
    if (scrollView != null) {
      scrollView.scrollTo(0, 0);
    }
    if (hasUserInput()) {
      style.applyFooterHint(inputText);
      inputText.setText("");
      slideInView(inputText);
    }
    // Both containers are emptied before re-adding, since adding a view that still has a parent
    // throws IllegalStateException.
    resultContainer.removeAllViews();
    resultContainer.setVisibility(View.GONE);
    suggestionContainer.removeAllViews();
    suggestionContainer.setVisibility(View.GONE);
    if (hasPendingResult()) {
      suggestionContainer.setVisibility(View.VISIBLE);
      for (KaraokeHintHolder s : suggestionItems) {
        suggestionContainer.addView(s.getRootView());
      }
      onResultsShown();
    } else {
      resultContainer.setVisibility(View.VISIBLE);
      for (ResultItemHolder item : resultItems) {
        resultContainer.addView(item.getRoot());
      }
      ResultItemHolder lastItem = last(resultItems);
      if (lastItem != null) {
        // Only the last row gets a start margin, equal to the slide-offset dimension in whole
        // pixels.
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.voice_ui_slide_offset);
        ViewSpacing.setStartMargin(lastItem.getRoot(), spacing);
      }
      showResultItems();
    }
  }

  void onRecognitionEnd() {
    style.applyCancelHint(inputText);
    showIdleState();
  }

  private void showWindow() {
    if (!isShowing()) {
      // A fresh params object is filled with copyFrom, so the style's own instance is never handed
      // to the WindowManager.
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.copyFrom(style.getLayoutParams());
      windowManager.addView(rootView, params);
      // Read after addView but before the lock, so the saved value is the orientation from before
      // the overlay.
      savedOrientation = activity.getRequestedOrientation();
      OrientationLock.lockOrientation(activity);
      // Styling is reapplied on every show, so a changed style field is picked up on the next
      // attach.
      applyStyle();
      visibilityListener.onShown();
    }
  }

  private void applyStyle() {
    beatingView.setConfig(style);
    rootView.setBackgroundColor(style.getOverlayColor());
    DrawableTint.tint(logoIcon.getDrawable(), style.getPrimaryColor());
    DrawableTint.tint(closeButton.getDrawable(), style.getButtonColor());
    DrawableTint.tint(clearIcon.getDrawable(), style.getButtonColor());
    DrawableTint.tint(doneIcon.getDrawable(), style.getButtonColor());
    DrawableTint.tint(keyboardIcon.getDrawable(), style.getButtonColor());
    inputText.setHintTextColor(style.getHintTextColor());
    inputText.setTextColor(style.getInputTextColor());
    inputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getTextSize());
    inputText.setGravity(style.getGravity());
    hintLabel.setTextColor(style.getSecondaryHintColor());
    // The casts require the bar's and each row's background to be a GradientDrawable, or a
    // ClassCastException is thrown here.
    GradientDrawable barBg = (GradientDrawable) bottomBar.getBackground();
    barBg.setColor(style.getAccentColor());
    for (ResultItemHolder item : resultItems) {
      GradientDrawable itemBg = (GradientDrawable) item.getRoot().getBackground();
      itemBg.setColor(style.getSecondaryColor());
      item.getTextView().setTextColor(style.getInputHintColor());
      item.getIcon().setColorFilter(style.getHighlightColor());
    }
  }

  /**
   * Hides the mic and shows the bar and hint label. In fullscreen the done icon replaces the clear
   * icon; otherwise the clear icon shows only when hints are enabled.
   */
  private void showInputState() {
    beatingView.setVisibility(View.INVISIBLE);
    bottomBar.setVisibility(View.VISIBLE);
    if (style.isKeyboardEnabled()) {
      keyboardIcon.setVisibility(View.VISIBLE);
    }
    if (style.isFullscreenEnabled()) {
      clearIcon.setVisibility(View.INVISIBLE);
      doneIcon.setVisibility(View.VISIBLE);
    } else if (style.isHintEnabled()) {
      clearIcon.setVisibility(View.VISIBLE);
    }
    hintLabel.setVisibility(View.VISIBLE);
    fadeIn(hintLabel);
  }

  /**
   * Capped by both the style and the pool: maxItems 3 with 5 texts gives 3, and with 1 text gives
   * 1.
   */
  private int countRecognizedItems() {
    return Math.min(style.getMaxItems(), recognizedTexts.size());
  }

  private void fadeIn(View view) {
    view.setAlpha(0f);
    view.animate().alpha(1f).setDuration(300L).start();
  }

  /**
   * Never exceeds maxItems + minItems, the number of rows built, so indexing resultItems with it
   * stays in range.
   */
  private int totalResultItems() {
    return countRecognizedItems() + countSuggestionItems();
  }

  private int countSuggestionItems() {
    return Math.min(style.getMinItems(), candidateTexts.size());
  }

  /**
   * Resets only when a view Animation is attached. animate() animations run through
   * ViewPropertyAnimator and are not returned by getAnimation.
   */
  private void cancelAnimation(View view) {
    if (view.getAnimation() == null) return;
    view.clearAnimation();
    view.setTranslationY(0f);
    view.setAlpha(1f);
  }

  private void slideInView(View view) {
    slideInViewDelayed(view, 0L);
  }

  private void hideResultItems() {
    clearIcon.setVisibility(View.INVISIBLE);
    for (ResultItemHolder item : resultItems) {
      item.getRoot().setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Starts slideOffset below and fully transparent, then rises and fades in over 300 ms after the
   * given delay.
   */
  private void slideInViewDelayed(View view, long delay) {
    view.setTranslationY(slideOffset);
    view.setAlpha(0f);
    view.animate().alpha(1f).translationY(0f).setDuration(300L).setStartDelay(delay).start();
  }

  private void hideSuggestionItems() {
    for (KaraokeHintHolder suggestion : suggestionItems) {
      suggestion.getRootView().setVisibility(View.INVISIBLE);
    }
  }

  private ToggleView createBackPopup(Context context, VoiceConfig style) {
    ToggleView popup = new ToggleView(context, style);
    popup.setOnBackButtonClickListener(this::onPopupBackPressed);
    // The popup gets the bottom bar's elevation, so it is drawn at the same height.
    float elevation = bottomBar.getElevation();
    float elevationPx = elevation;
    popup.setElevation(elevationPx);
    return popup;
  }

  /**
   * Saves the checked state to VoiceUiPreferences before removal. It clears backPopup so the back
   * key reaches the listener again, then runs the action.
   */
  private void dismissBackPopup() {
    if (backPopup != null) {
      new VoiceUiPreferences(activity).setLogStoreEnabled(backPopup.isChecked());
      rootView.removeView(backPopup);
      backPopup = null;
      actionListener.perform();
    }
  }

  private static void noOp() {}

  /**
   * The first recognizedCount rows get the recognized icon and recognized texts, and the rest get
   * candidates. Example: maxItems 3, minItems 2, four recognized and one candidate give rows 0–2
   * as three distinct recognized texts and row 3 as the candidate.
   */
  private void fillItemTexts() {
    int recognizedCount = countRecognizedItems();
    int totalItems = totalResultItems();
    List<String> recognized = new ArrayList<>(recognizedTexts);
    List<String> suggestions = new ArrayList<>(candidateTexts);
    for (int i = 0; i < totalItems; i++) {
      ResultItemHolder item = resultItems.get(i);
      if (i < recognizedCount) {
        item.getIcon().setImageResource(R.drawable.voice_ui_item_recognized);
        item.getTextView().setText(pickRandom(recognized));
      } else {
        item.getIcon().setImageResource(R.drawable.voice_ui_item_candidate);
        item.getTextView().setText(pickRandom(suggestions));
      }
    }
  }

  /**
   * An exponent below 1 lifts quiet levels: 0.25 becomes about 0.38, while 0 and 1 stay fixed.
   */
  private float applyCurve(float normalizedLevel) {
    return (float) Math.pow(normalizedLevel, 0.7);
  }

  // Scales the raw level by 1/10000, curves it and clamps it to 0..1.
  void setVolumeLevel(short level) {
    // Example: level 2500 becomes 0.25, then about 0.38. Level 15000 becomes 1.5, then about 1.33,
    // and the clamp brings it to 1.
    float normalized = level / 10000f;
    float curved = applyCurve(normalized);
    float clamped = MathUtils.clamp(curved, 0f, 1f);
    beatingView.boostPulse(clamped);
  }

  private void onResultsShown() {}

  void resetToHint() {
    resetViews();
    slideInView(inputText);
  }

  /**
   * Replaces the pool's contents. The rows change only on the next updateItems or refreshIfEdited.
   */
  void setRecognizedTexts(Collection<String> texts) {
    recognizedTexts.clear();
    recognizedTexts.addAll(texts);
  }

  void setCandidateTexts(Collection<String> texts) {
    candidateTexts.clear();
    candidateTexts.addAll(texts);
  }

  void handleResult(VoiceResult naviEvent) {
    if (hasPendingResult()) {
      throw null;
    }
    pendingResult = null;
  }

  void showHint() {
    style.applyExampleHint(inputText);
    slideInView(inputText);
  }

  /**
   * Null resets to the no-op listener. The same rule holds for the two setters below.
   */
  void setVisibilityListener(VisibilityListener listener) {
    visibilityListener = (listener != null) ? listener : EMPTY_VISIBILITY_LISTENER;
  }

  void setOverlayListener(OverlayListener listener) {
    overlayListener = (listener != null) ? listener : EMPTY_OVERLAY_LISTENER;
  }

  void setActionListener(ActionListener listener) {
    actionListener = (listener != null) ? listener : EMPTY_ACTION;
  }

  /**
   * Clears any attached view Animation first, so the text shows at full opacity and in place.
   */
  void setInputText(String text) {
    cancelAnimation(inputText);
    inputText.setText(text);
  }

  /**
   * Returns the bar to its input layout and resets the logo without sliding it in. It rebuilds the
   * rows only when hasUserInput is true.
   */
  void restoreInput() {
    showInputState();
    if (style.isAnimationEnabled()) {
      logoAnimator.resetTranslation(logoIcon);
    }
    refreshIfEdited();
  }

  void onRecognitionStart() {
    style.applyTitleHint(inputText);
    showIdleState();
  }

  private void refreshIfEdited() {
    if (hasUserInput()) {
      updateItems();
    }
  }

  /**
   * Fills the texts, then reveals rows in a 100 ms stagger: row 0 starts at 100 ms, row 1 at 200
   * ms, and so on.
   */
  private void showResultItems() {
    fillItemTexts();
    int totalItems = totalResultItems();
    long delay = 0L;
    for (int i = 0; i < totalItems; i++) {
      ResultItemHolder item = resultItems.get(i);
      item.getRoot().setVisibility(View.VISIBLE);
      delay += 100L;
      slideInViewDelayed(item.getRoot(), delay);
    }
  }

  /**
   * While the popup is set, the back key closes it instead of reaching the overlay listener.
   */
  void addBackPopup() {
    backPopup = createBackPopup(activity, style);
    rootView.addView(backPopup);
  }

  void hideItems() {
    hideResultItems();
  }

  /**
   * Posted to the view's queue, so the pulse starts on the UI thread after pending work.
   */
  void startVoiceAnimation() {
    if (style.isAnimationEnabled()) {
      beatingView.post(beatingView::startPulsing);
    }
  }

  /**
   * Does nothing if already attached. Otherwise it attaches, resets the views, starts rendering
   * when animation is on, slides the input in after 300 ms and plays the reveal.
   */
  void showAnimated() {
    if (isShowing()) return;
    showWindow();
    resetViews();
    if (style.isAnimationEnabled()) {
      beatingView.startRendering();
    }
    slideInViewDelayed(inputText, 300L);
    revealLayout.show(null);
  }

  void stopVoiceAnimation() {
    if (style.isAnimationEnabled()) {
      beatingView.post(beatingView::stopPulsing);
    }
  }

  void dismiss() {
    removeFromWindow();
  }

  /**
   * Starts the reveal layout's hide animation and passes it the callback.
   */
  void setRevealListener(AnimationEndCallback listener) {
    revealLayout.hide(listener);
  }

  /**
   * Starts the beating view's animation and passes it the callback.
   */
  void setBeatingListener(AnimationEndCallback listener) {
    beatingView.startAnimation(listener);
  }

  /**
   * The root only gets a parent through WindowManager.addView, because the constructor inflated it
   * unattached.
   */
  boolean isShowing() {
    return rootView.getParent() != null;
  }

  /**
   * Looks up a row's icon and text views once, so refilling rows needs no further findViewById
   * calls.
   */
  private static class ResultItemHolder {
    final TextView textView;
    final View root;
    final ImageView icon;

    ResultItemHolder(View root) {
      this.root = root;
      this.icon = root.findViewById(R.id.voice_ui_row_icon);
      this.textView = root.findViewById(R.id.voice_ui_row_text);
    }

    ImageView getIcon() {
      return icon;
    }

    View getRoot() {
      return root;
    }

    String getText() {
      return textView.getText().toString();
    }

    TextView getTextView() {
      return textView;
    }
  }
}
