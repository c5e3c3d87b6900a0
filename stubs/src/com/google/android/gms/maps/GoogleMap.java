/*
 * Only a flat background colour and the markers as coloured dots are drawn, with no map imagery
 * and no pan or pinch-zoom gestures, unlike the library's map.
 */
package com.google.android.gms.maps;

// Stand-in for GoogleMap of Google Maps (play-services-maps), a plain map in place of Google's
// renderer: it keeps the markers and the camera (target and zoom, Web Mercator as in the library),
// draws the markers as dots, turns a tap into a LatLng for the map-click listener,
// and shows a my-location button that reads the platform's last known location.

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    final FrameLayout view;
    private final MapCanvas canvas;
    private final Button myLocationButton;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final float tileSize;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(Context context) {
        tileSize = 256 * context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        canvas = new MapCanvas(context);
        view.addView(canvas);
        myLocationButton = new Button(context);
        myLocationButton.setText("\u25CE");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the library, false lets the camera go to the current location.
                if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick())
                    return;
                Location location = getMyLocation();
                if (location != null)
                    moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), Math.max(zoom, 15)));
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public Marker addMarker(final MarkerOptions options) {
        markers.add(options);
        canvas.invalidate();
        return new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(options);
                canvas.invalidate();
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        // The zoom is taken as given, even above or below any limit, whereas the library clamps it
        // to the map's minimum and maximum zoom.
        zoom = update.zoom;
        canvas.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The newest last known fix of the enabled platform providers; null while my-location is off
     * or no fix is known.
     */
    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    private double worldSize() {
        return tileSize * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng fromWorld(double x, double y) {
        double n = Math.PI * (1 - 2 * y / worldSize());
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize() * 360 - 180);
    }

    private LatLng fromScreen(float x, float y) {
        return fromWorld(worldX(target.longitude) + x - canvas.getWidth() / 2f,
                worldY(target.latitude) + y - canvas.getHeight() / 2f);
    }

    private class MapCanvas extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
            setBackgroundColor(0xffe8e4d8);
        }

        @Override
        protected void onDraw(Canvas c) {
            double left = worldX(target.longitude) - getWidth() / 2f;
            double top = worldY(target.latitude) - getHeight() / 2f;
            float radius = tileSize / 32;
            for (MarkerOptions marker : markers) {
                float x = (float) (worldX(marker.getPosition().longitude) - left);
                float y = (float) (worldY(marker.getPosition().latitude) - top);
                paint.setColor(marker.getIcon().getColor());
                c.drawCircle(x, y - radius, radius, paint);
                paint.setColor(Color.BLACK);
                c.drawCircle(x, y - radius, radius / 3, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch that ends goes to the map-click listener, even one that lands on a
            // marker or ends a drag; the library sends marker taps to its marker listeners and
            // treats drags as panning.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    if (onMapClickListener != null)
                        onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
