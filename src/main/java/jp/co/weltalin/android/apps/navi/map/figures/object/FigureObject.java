package jp.co.weltalin.android.apps.navi.map.figures.object;

/** One figure drawn over the map, as FigureObjectHolder lists them. */
public class FigureObject {
}
