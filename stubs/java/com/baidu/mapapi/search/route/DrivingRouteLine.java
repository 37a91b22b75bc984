/*
 * Stand-in for the Baidu map SDK's DrivingRouteLine: one driving route.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(int distance, int duration) {
        super(distance, duration);
    }
}
