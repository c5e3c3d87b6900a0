/*
 * Lets the user pick a map location and returns it, with a geocoded street name, to the activity
 * that started this one. onCreate styles the screen and checks GPS, then asks for fine-location
 * permission; loadMapFragment then leads to onMapReady, which builds and connects the Play
 * Services client, and onConnected places the first marker and registers the tap, my-location and
 * location-update listeners. The shared fields map, marker and selectedLatLng are written by all
 * these callbacks. The accept button sends back selectedLatLng with result code 2.
 */
package com.mivanix.tickets.Module_Register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.form.ConfirmDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Act_Map extends AppCompatActivity implements OnMapReadyCallback,
                                               GoogleApiClient.ConnectionCallbacks,
                                               GoogleApiClient.OnConnectionFailedListener,
                                               LocationListener {
    LocationRequest locationRequest;
    GoogleApiClient apiClient;

    GoogleMap map;
    /**
     * The one marker on the map; every placement removes the previous one first, so at most one is
     * shown.
     */
    Marker marker;
    /**
     * The point returned to the caller. It can be set from the launch extras, the last known
     * location, the first location fix, a map tap or the my-location button. While it stays null,
     * the accept button refuses to finish.
     */
    LatLng selectedLatLng = null;
    SupportMapFragment mapFragment;

    TextView barBackIcon, barAddTicketsIcon, barAddTicketsText, barBackText;
    LinearLayout backLayout;
    PrefManager prefs;
    AppSettings settings;
    Typeface awesomeFont;
    Typeface appFont;

    /**
     * Shown when the GPS provider is off. OK opens the system settings screen, and its result
     * comes back through onActivityResult. Cancel goes straight to the permission check without
     * GPS.
     */
    private void showGpsDisabledDialog() {
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
            }

            @Override
            public void onCancel() {
                checkLocationPermission();
            }
        }, "موقعیت یاب دستگاه را روشن کنید.", "تنظیمات گوشی", "انصراف").show();
    }

    /**
     * The map fragment comes from the layout, so this must run after setContentView; getMapAsync
     * later calls onMapReady.
     */
    private void loadMapFragment() {
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_map_map));
        mapFragment.getMapAsync(this);
    }

    /**
     * Adds a permission to the list only on API 23+ when it is not yet granted. It returns false
     * when the permission is missing and no rationale should be shown. In every other case,
     * including already granted, it returns true.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests fine location when it is missing on API 23+; otherwise it loads the map at once.
     * Below Marshmallow the install-time grant is relied on.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList();
            List<String> permissionsNeeded = new ArrayList();
            if (!addPermissionIfMissing(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionsNeeded.add("ACCESS_FINE_LOCATION");
            }
            if (permissionsList.size() > 0) {
                // Request code 124 is the one matched in onRequestPermissionsResult, which loads
                // the map on a grant.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                loadMapFragment();
            }
        } else {
            loadMapFragment();
        }
    }

    /**
     * Colors the toolbar from the stored action-bar color and text-color settings, and sets the
     * fonts. Each color string is prefixed with "#" because the settings hold bare hex digits, as
     * in the fallback JSON in onCreate. Tapping the back area behaves like the system back button.
     */
    public void setupToolbar() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.bar);

        toolbar.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        barAddTicketsText = (TextView) findViewById(R.id.bar_txt_addtikets);
        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barAddTicketsIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barAddTicketsText.setTypeface(appFont);
        barBackText.setTypeface(appFont);
        barAddTicketsIcon.setTypeface(awesomeFont);
        barAddTicketsIcon.setText(getResources().getString(R.string.font_awesome_map));
        barBackIcon.setTypeface(awesomeFont);
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        RtlHelper helper = new RtlHelper(this);
        // The back-arrow glyph is chosen by layout direction, replacing the glyph set just above.
        if (helper.isRtl()) {
            barBackIcon.setText(this.getResources().getString(R.string.font_awesome_back));
        } else {
            barBackIcon.setText(this.getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });


        barAddTicketsText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barBackText.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barAddTicketsIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        barBackIcon.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    /**
     * Builds a client with only the location API. It is called from onMapReady, so map is already
     * assigned when onConnected uses it.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any result code of 0 (RESULT_CANCELED), as from the
        // settings screen started in showGpsDisabledDialog, re-runs the permission check.
        if (resultCode == 0) {
            checkLocationPermission();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // The last known location may be null, for example when no fix exists yet; then no initial
        // marker is placed, and the listeners and updates below are still set up.
        Location lastKnowLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastKnowLocation != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            // A null selectedLatLng means neither the launch extras nor the user picked a point,
            // so the device position becomes the selection with a titled marker. Otherwise the
            // existing selection is marked without a title.
            if (selectedLatLng == null) {
                selectedLatLng = new LatLng(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude());
                markerOptions.position(selectedLatLng);
                markerOptions.title("موقعیت جاری");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            } else {
                markerOptions.position(selectedLatLng);
                markerOptions.title("");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            }

            marker = map.addMarker(markerOptions);
        }
        // A tap replaces the marker and makes the tapped point the selection.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker != null) {
                    marker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                marker = map.addMarker(markerOptions);
                selectedLatLng = latLng;
            }
        });

        // map.getMyLocation() returns null before the map has its own fix; the handler then
        // changes nothing.
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Location myLocation = map.getMyLocation();
                if (myLocation == null) {
                    return false;
                }
                if (marker != null) {
                    marker.remove();
                }
                LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                marker = map.addMarker(markerOptions);
                selectedLatLng = latLng;
                // Returning false keeps the map's default behavior of moving the camera to the
                // user's location after the marker is placed.
                return false;
            }
        });
        // Asks for fixes every 5 s, and at most every 3 s, with balanced power accuracy. Only the
        // first fix is used, because onLocationChanged removes the updates.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "onConnectionFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "onConnectionSuspended", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When no settings have been stored yet, this JSON supplies the default colors, including
        // the action-bar background and text colors used below.
        prefs = new PrefManager(getBaseContext());
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        setContentView(R.layout.act_map);
        // Coloring the status bar needs API 21, and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is
        // needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        appFont = PrefManager.getTypeface(getBaseContext());
        awesomeFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        setupToolbar();
        final Button acceptBtn = (Button) findViewById(R.id.act_map_btn);
        acceptBtn.setTypeface(appFont);
        acceptBtn.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        acceptBtn.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLatLng != null) {
                    // Copying the launch intent keeps its extras; the lat and lng put below
                    // overwrite any coordinates passed in.
                    Intent intent = new Intent(getIntent());
                    intent.putExtra("lat", selectedLatLng.latitude);
                    intent.putExtra("lng", selectedLatLng.longitude);
                    // The geocoder lookup runs on the calling thread here, during the click.
                    intent.putExtra("name_street", getAddressFromLatLng(Act_Map.this, selectedLatLng.latitude, selectedLatLng.longitude));
                    // The caller must check for result code 2, not RESULT_OK, to read lat, lng and
                    // name_street.
                    setResult(2, intent);
                    Act_Map.this.onBackPressed();
                } else {
                    Toast.makeText(Act_Map.this, "موقعیت انتخاب نشده است", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // When the GPS provider is off, the dialog comes first; otherwise the flow goes straight
        // to the permission check.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        } else {
            checkLocationPermission();
        }
    }

    /**
     * Handles the first fix only. It redraws the marker and centers the camera on the selection,
     * which keeps any point already chosen rather than moving it to the new fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions();
        if (selectedLatLng == null) {
            selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            markerOptions.position(selectedLatLng);
            markerOptions.title("موقعیت جاری");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        } else {
            markerOptions.position(selectedLatLng);
            markerOptions.title("");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        }
        marker = map.addMarker(markerOptions);
        // Zoom level 11 frames a city-sized area around the selection.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 11));

        // Stopping updates after one fix keeps later fixes from overwriting a point the user picks
        // by tapping.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * The MissingPermission lint is suppressed because this runs only after loadMapFragment, which
     * is reached after a grant or below API 23.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        buildApiClient();
        // The launch intent must carry extras, since getExtras() is dereferenced directly. Both
        // values must be nonzero to count as a preset point, so a missing key, which reads as 0.0,
        // or a point exactly on the equator or prime meridian leaves selectedLatLng null.
        if (getIntent().getExtras().getDouble("lat") != 0.0 && getIntent().getExtras().getDouble("lng") != 0.0) {
            selectedLatLng = new LatLng(getIntent().getExtras().getDouble("lat"), getIntent().getExtras().getDouble("lng"));
        }
        // The client is connected only after map is assigned and the preset point is read, because
        // onConnected uses both.
        apiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                Map<String, Integer> perms = new HashMap();
                // This default covers an empty result array, for example an interrupted request,
                // so the lookup below never returns null.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, Integer.valueOf(PackageManager.PERMISSION_DENIED));
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], Integer.valueOf(grantResults[i]));
                }
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION).intValue() == PackageManager.PERMISSION_GRANTED) {
                    loadMapFragment();
                    return;
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(getApplicationContext(), "برای استفاده از این بخش نیاز به دسترسی ACCESS_FINE_LOCATION می باشد.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Builds "area,locality,street" from the first geocoder result, skipping parts that are null
     * or the literal "null". For example, with adminArea "A", no locality and thoroughfare "B",
     * locality becomes "A" and the result is "A,B". When all three are missing, it returns an
     * empty string. A fixed fallback text is returned on no result or on IOException.
     */
    public static String getAddressFromLatLng(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "نامشخص";
            }
            String adminArea = addresses.get(0).getAdminArea();
            String locality = addresses.get(0).getLocality();
            String thoroughfare = addresses.get(0).getThoroughfare();
            if (adminArea == null || adminArea.equals("null")) {
                adminArea = "";
            }
            // A missing locality takes the admin area's value, so the street step below still gets
            // the prefix.
            if (locality == null || locality.equals("null")) {
                locality = adminArea;
            } else if (!adminArea.equals("")) {
                locality = adminArea + "," + locality;
            }
            if (thoroughfare == null || thoroughfare.equals("null")) {
                thoroughfare = locality;
            } else if (!locality.equals("")) {
                thoroughfare = locality + "," + thoroughfare;
            }
            return thoroughfare;
        } catch (IOException e) {
            e.printStackTrace();
            return "نامشخص";
        }
    }
}
