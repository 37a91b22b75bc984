/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays (markers) added to it in a list
 * and the marker click listener. performMarkerClick(marker) does what a tap on that marker does
 * on the real map; getOverlays() lists what is on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        overlays.clear();
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /**
     * The listener is dropped, so map and POI click callbacks never fire, unlike the SDK's
     * BaiduMap, which calls them on taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the marker: the click listener's answer, false when there is none. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && markerClickListener != null
                && markerClickListener.onMarkerClick(marker);
    }

    public void hideInfoWindow() {
    }

    /**
     * Does nothing here, whereas the SDK's BaiduMap moves the camera to the update's centre and
     * zoom.
     */
    public void animateMapStatus(MapStatusUpdate update) {
    }
}
