// Stand-in for the Baidu map SDK: the map shown by a MapView. It keeps the map status (centre,
// zoom), the overlays (markers, circles), the shown info window and the click listeners; the
// MapView draws and places them.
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

	final MapView view;
	/** The SDK's starting status: Beijing at zoom 12. */
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = Math.max(3, Math.min(21, update.zoom));
		}
		if (update.center != null) {
			center = update.center;
		}
		view.changed();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			view.addMarker((Marker) overlay);
		}
		view.changed();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				view.removeOverlayView(((Marker) overlay).view);
				((Marker) overlay).view = null;
			}
		}
		overlays.clear();
		hideInfoWindow();
		view.changed();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.addInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeOverlayView(infoWindow.view);
			infoWindow.view = null;
			infoWindow = null;
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}
}
