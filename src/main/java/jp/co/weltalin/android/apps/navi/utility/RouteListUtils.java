/*
 * Prepares a list of route results for display. removeDuplicateRoutes drops routes whose point
 * sequences are identical, keeping the one whose search condition ranks higher in RoutePriority.
 * sortByPriority puts highway routes first and orders each group by total time. Neither method
 * removes from or reorders the list passed in, though sortByPriority hands back that same list
 * when it holds fewer than two routes.
 */
package jp.co.weltalin.android.apps.navi.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class RouteListUtils {

    /*************************************
     * エラーチェック
     ************************************/
    public static boolean isNullOrEmpty (String aStr) {
        // Null and zero-length count as empty; a string of spaces does not.
        return null == aStr || aStr.length() == 0;
    }

    /*************************************
     * ルート重複削除系
     ************************************/
    public static ArrayList<YNNaviWrapper.RouteData> removeDuplicateRoutes(ArrayList<YNNaviWrapper.RouteData> routeArray){
        //リストがnullか空のとき
        if(null == routeArray || routeArray.isEmpty()){
            // Null or empty input gives a new empty list, never null.
            return new ArrayList<>();
        }
        //重複判定
        ArrayList<YNNaviWrapper.RouteData> tmpRouteArray = (ArrayList<YNNaviWrapper.RouteData>) routeArray.clone();

        for (int i = 0; i < tmpRouteArray.size()-1; i++){
            for (int j = i+1; j < tmpRouteArray.size(); j++){

                // Routes count as duplicates only if they have the same number of points and each
                // pair at the same index satisfies isSameAs; the same points in a different order
                // stay distinct.
                if(tmpRouteArray.get(i).points.size() == tmpRouteArray.get(j).points.size()){

                    boolean isDuplicate = true;

                    for (int k = 0; k < tmpRouteArray.get(i).points.size(); k++){
                        if(!tmpRouteArray.get(i).points.get(k).isSameAs(tmpRouteArray.get(j).points.get(k))){

                            isDuplicate = false;
                            break;
                        }
                    }
                    if(isDuplicate){
                        // Keeps the route at i when its condition ranks at least as high as j's,
                        // so on a tie the earlier route survives. remove(Object) deletes the first
                        // element equal to the given one.
                        if(RoutePriority.isPreferred(tmpRouteArray.get(i).routeName, tmpRouteArray.get(j).routeName)){
                            tmpRouteArray.remove(tmpRouteArray.get(j));
                        } else {
                            tmpRouteArray.remove(tmpRouteArray.get(i));
                        }
                        // After a removal the scan restarts: i is 0 and the inner increment makes
                        // j 1, so every remaining pair is checked again. With routes A, B, C where
                        // C duplicates A, C is removed and A is compared with B again.
                        i=0;
                        j=0;
                    }
                }
            }
        }

        return tmpRouteArray;
    }

    /*************************************
     * 有料高速を最上部で所要時間順sort
     ************************************/
    public static ArrayList<YNNaviWrapper.RouteData> sortByPriority(ArrayList<YNNaviWrapper.RouteData> routeArray) {
        //リストがnullか空のとき,1件のみのとき
        if(null == routeArray || routeArray.isEmpty() || routeArray.size() < 2){
            // Lists of zero or one route come back as the same object, not a copy.
            return routeArray;
        }
        //高速道路利用ルートと下道ルートを振り分け
        ArrayList<YNNaviWrapper.RouteData> highwayList = new ArrayList<>();
        ArrayList<YNNaviWrapper.RouteData> nonHighwayList = new ArrayList<>();

        // Only isHighway decides the group; RoutePriority plays no part in this ordering.
        for (YNNaviWrapper.RouteData route : routeArray){
            if(route.isHighway){
                highwayList.add(route);
            } else {
                nonHighwayList.add(route);
            }
        }

        sortByRank(highwayList);
        sortByRank(nonHighwayList);
        highwayList.addAll(nonHighwayList);

        // On this path the result is a new list, separate from the input.
        return new ArrayList<>(highwayList);
    }

    //所要時間順にソート
    private static void sortByRank(ArrayList<YNNaviWrapper.RouteData> routeArray) {
        // Collections.sort is stable, so routes with equal totalTime keep their input order.
        Collections.sort(routeArray, new Comparator<YNNaviWrapper.RouteData>() {
            @Override
            public int compare(YNNaviWrapper.RouteData route1, YNNaviWrapper.RouteData route2) {
                // Integer.compare avoids the overflow that a subtraction-based comparison could
                // hit.
                return Integer.compare(route1.totalTime, route2.totalTime);
            }
        });
    }

    /**
     * Ranks route search-condition names; a lower priority number is preferred when duplicates are
     * resolved.
     */
    private enum RoutePriority {
        HIGHWAY(0),         //高速利用
        RECOMMEND(1),       //推奨
        CITYHWYNOUSE(2),    //都市高速不使用
        HWYNOUSE(3),        //高速不使用
        LOCAL(4),           //下道
        DISTANCE(5);        //距離優先

        public final int priority;

        private RoutePriority(int num){
            this.priority = num;
        }

        /**
         * Maps a condition string to its rank; TOLLROAD gets the highway rank, and any unknown
         * string such as "FOO" is treated as RECOMMEND. A null condition throws
         * NullPointerException from the string switch.
         */
        private static RoutePriority conditionPriority(String condition){

            switch (condition){
                case "TOLLROAD":
                    return HIGHWAY;
                case "RECOMMEND":
                    return RECOMMEND;
                case "CITYHWYNOUSE":
                    return CITYHWYNOUSE;
                case "HWYNOUSE":
                    return HWYNOUSE;
                case "FREEROAD":
                    return LOCAL;
                case "DISTANCE":
                    return DISTANCE;
                default:
                    return RECOMMEND;
            }
        }

        private static boolean isHighPriority(String condition1, String condition2){

            RoutePriority route1 = conditionPriority(condition1);
            RoutePriority route2 = conditionPriority(condition2);

            // Ties return true. For example RECOMMEND (1) against an unknown name (also 1) is
            // true, FREEROAD (4) against DISTANCE (5) is true, and DISTANCE against FREEROAD is
            // false.
            return (route1.priority <= route2.priority);
        }

        /**
         * Entry point for removeDuplicateRoutes; true means the first route should be kept.
         */
        static boolean isPreferred(String condition1, String condition2){
            return isHighPriority(condition1, condition2);
        }
    }
}
