/*
 * Keeps a one-slot array of FigureObject lists; the constructor fills each slot with an empty
 * list, so no slot starts out null.
 */
package app.figures;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.apps.navi.map.figures.object.FigureObject;

public class FigureObjectHolder {
    private ArrayList<FigureObject>[] figuresList;

    public FigureObjectHolder() {
        this.figuresList = new ArrayList[1];
        int arrayLength = this.figuresList.length;
        for (int i = 0; i < arrayLength; i++) {
            this.figuresList[i] = new ArrayList();
        }
        new HashMap();
    }

}
