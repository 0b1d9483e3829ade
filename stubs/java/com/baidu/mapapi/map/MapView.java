// Stand-in for the Baidu map SDK: MapView, the map as a plain view (usable from layouts). It paints
// a blank map ground with the circles, and shows each marker and the info window as an image child
// placed on its point (Projection). A tap on a marker goes to the map's OnMarkerClickListener, on the
// info window to its listener, elsewhere to the OnMapClickListener with the tapped point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in map has no zoom buttons. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Releases the map: its overlays and info window go away. */
	public void onDestroy() {
		map.clear();
	}

	void changed() {
		requestLayout();
		invalidate();
	}

	void addMarker(final Marker marker) {
		ImageView iv = new ImageView(getContext());
		if (marker.icon != null && marker.icon.bitmap != null) {
			iv.setImageBitmap(marker.icon.bitmap);
		}
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = iv;
		// Drawing order follows zIndex; the info window stays on top.
		int index = 0;
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && o != marker && ((Marker) o).view != null && ((Marker) o).zIndex <= marker.zIndex) {
				index++;
			}
		}
		addView(iv, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void addInfoWindow(final InfoWindow window) {
		ImageView iv = new ImageView(getContext());
		if (window.bitmap != null && window.bitmap.bitmap != null) {
			iv.setImageBitmap(window.bitmap.bitmap);
		}
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		window.view = iv;
		addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void removeOverlayView(View v) {
		if (v != null) {
			removeView(v);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && ((Marker) o).view != null) {
				place(((Marker) o).view, map.getProjection().toScreenLocation(((Marker) o).position), 0);
			}
		}
		if (map.infoWindow != null && map.infoWindow.view != null) {
			place(map.infoWindow.view, map.getProjection().toScreenLocation(map.infoWindow.position),
					map.infoWindow.yOffset);
		}
	}

	/** Puts the child's bottom centre on the point, moved down by yOffset. */
	private static void place(View child, Point p, int yOffset) {
		int w = child.getMeasuredWidth();
		int h = child.getMeasuredHeight();
		int l = p.x - w / 2;
		int t = p.y + yOffset - h;
		child.layout(l, t, l + w, t + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : map.overlays) {
			CircleOptions c = o.circle;
			if (c == null || c.center == null) {
				continue;
			}
			Point p = map.getProjection().toScreenLocation(c.center);
			float r = map.getProjection().metresToPixels(c.radius, c.center.latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c.fillColor);
			canvas.drawCircle(p.x, p.y, r, paint);
			if (c.stroke != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(c.stroke.strokeWidth);
				paint.setColor(c.stroke.color);
				canvas.drawCircle(p.x, p.y, r, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP counts as a map tap, even after a drag; the SDK's MapView pans on a drag
		// and reports onMapClick only for taps.
		if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(
					new Point((int) event.getX(), (int) event.getY())));
		}
		return true;
	}
}
