/*
 * Chooses the day or night map scene from the color scheme and applies that scene's layer styles
 * to the map when the scene changes. selectScene returns the scene now in effect, or null when
 * applying the style fails, in which case the caller should keep its previous scene.
 */
package app.map;

import com.mapbox.maps.MapboxMap;

import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.map.DayNightStyleSwitcher;
import jp.co.weltalin.android.apps.navi.map.Scene;
import jp.co.weltalin.android.apps.navi.map.Situation;

public class SceneSelector {
    /**
     * Only NIGHT maps to the night scene; null and every other scheme fall back to daytime.
     */
    private static Scene toScene(ColorScheme colorScheme) {
        if (colorScheme == null) {
            return Scene.DAYTIME;
        }
        switch (colorScheme) {
            case NIGHT:
                return Scene.NIGHT;
            default:
                return Scene.DAYTIME;
        }
    }

    public static Scene selectScene(MapboxMap mapboxMap,
                                    ColorSchemeController colorSchemeController,
                                    Scene currentScene, Situation situation) {
        Scene newScene = SceneSelector.toScene(colorSchemeController.getScheme());

        // When the scene is unchanged, no style work is done and the map is left untouched.
        if (currentScene == newScene) {
            // scheme is not changed
            return newScene;
        }

        // Update style.
        boolean successFlg = new DayNightStyleSwitcher(newScene, situation).updateLayerStyles(mapboxMap);
        if (!successFlg) {
            // When set style is failed, hold an old scene. And ignore it.
            return null;
        }

        return newScene;
    }
}
