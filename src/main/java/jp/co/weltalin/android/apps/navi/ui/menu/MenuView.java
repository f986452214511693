package jp.co.weltalin.android.apps.navi.ui.menu;

/**
 * The side menu (written from its callers): its items, by which the screens tell MainActivity which
 * item to highlight ({@code selectMenuItem}) and which one's badge or state changed
 * ({@code updateMenuItem}, {@code refreshMenuItem}, {@code updateMenuFlag}).
 */
public final class MenuView {

    /** The menu's items that the screens name. */
    public enum MenuItem {
        /** お知らせ: the notices, with their unread badge. */
        NOTICE,
        /** 自宅: the registered home. */
        DOMICILE,
        /** 職場: the registered work place. */
        WORK_PLACE
    }

    private MenuView() {
    }
}
