package flutter.display;

/**
 * Listens for the Flutter UI starting and stopping to display pixels.
 */
public interface FlutterUiDisplayListener {
  /**
   * Invoked when the Flutter UI starts displaying pixels.
   */
  void onFlutterUiDisplayed();

  /**
   * Invoked when the Flutter UI no longer displays pixels.
   */
  void onFlutterUiNoLongerDisplayed();
}
