package app.ui;

/**
 * Posted on the default EventBus when a PanelSnackBar hides, so that views that make room for the
 * bar (HomeRegisterToolChip) lay themselves out again.
 */
public class SnackBarShownEvent {
}
