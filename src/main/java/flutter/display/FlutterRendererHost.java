package flutter.display;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/** Host that a {@link FlutterRenderer} renderer can be attached to. */
public interface FlutterRendererHost {
  /**
   * Get the {@link FlutterRenderer} implementation currently attached to this host.
   */
  FlutterRenderer getAttachedRenderer();

  /** Attach a {@link FlutterRenderer} implementation to this host. */
  void attachRenderer(FlutterRenderer renderer);

  /**
   * Pause rendering on this host.
   */
  void pause();

  /**
   * Detaches the attached {@link FlutterRenderer} implementation from this host.
   */
  void detachRenderer();
}
