/*
 * Stand-in for the Baidu map SDK's RouteLine: one route's length (metres) and time (seconds).
 */
package com.baidu.mapapi.search.core;

public class RouteLine {

    private final int distance;
    private final int duration;

    protected RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
