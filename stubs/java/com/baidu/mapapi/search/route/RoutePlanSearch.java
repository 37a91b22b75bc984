/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch. There is no routing service here: a driving
 * search gives one route whose distance is the straight-line (great-circle) distance between the
 * two points in metres and whose duration follows from a fixed driving speed; a missing or
 * invalid point gives RESULT_NOT_FOUND. The result reaches the listener asynchronously on the
 * main looper, unless the search was destroyed first.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private static final double EARTH_RADIUS_METRES = 6371000;
    /**
     * The duration is derived from a fixed 30 km/h, not from traffic or roads, so 10000 m
     * straight-line gives round(10000 / 8.333…) = 1200 s.
     */
    private static final double DRIVING_METRES_PER_SECOND = 30 / 3.6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.from == null ? null : option.from.location;
        LatLng to = option.to == null ? null : option.to.location;
        if (valid(from) && valid(to)) {
            int distance = (int) Math.round(distance(from, to));
            int duration = (int) Math.round(distance / DRIVING_METRES_PER_SECOND);
            result.getRouteLines().add(new DrivingRouteLine(distance, duration));
            result.error = SearchResult.ERRORNO.NO_ERROR;
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static boolean valid(LatLng point) {
        return point != null && Math.abs(point.latitude) <= 90 && Math.abs(point.longitude) <= 180;
    }

    /** Haversine distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
