/*
 * Stand-in for the Baidu map SDK's WalkingRouteResult (the app never searches walking routes).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
