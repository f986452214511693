package flutter.display;

/** Host that a {@link NaviEvent} renderer can be attached to. */
public interface FlutterRendererHost {
  /**
   * Get the {@link NaviEvent} implementation currently attached to this host.
   */
  NaviEvent getAttachedRenderer();

  /** Attach a {@link NaviEvent} implementation to this host. */
  void attachRenderer(NaviEvent naviEvent);

  /**
   * Pause rendering on this host.
   */
  void pause();

  /**
   * Detaches the attached {@link NaviEvent} implementation from this host.
   */
  void detachRenderer();
}
