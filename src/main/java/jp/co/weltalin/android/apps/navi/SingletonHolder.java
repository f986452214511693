/*
 * Holds one StopDetector, created when the class loads and returned by every call to getInstance.
 */
package jp.co.weltalin.android.apps.navi;

import classifier.svm.StopDetector;

public class SingletonHolder {
    private static StopDetector instance = new StopDetector();

    public static StopDetector getInstance() {
        return instance;
    }
}
