package com.elraria.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.elraria.Constants;

/**
 * Gives the device's last known location and checks that location can be used: the permission
 * and the location setting.
 */
public class LocationTracker {

    private final Context context;
    private final LocationManager locationManager;

    private LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A tracker bound to this context. Pass an activity where a permission request or a dialog
     * may be needed (checkLocationAccessPermission, checkGPSEnable).
     */
    public static LocationTracker getInstance(Context context) {
        return new LocationTracker(context);
    }

    /**
     * True when fine or coarse location access is granted. Otherwise false, and when the context
     * is an activity it asks for fine location; the answer arrives in that activity's
     * onRequestPermissionsResult with Constants.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
     */
    public boolean checkLocationAccessPermission() {
        if (hasLocationPermission()) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        return false;
    }

    /**
     * Answers before returning: onSuccess with the newest last known fix of the enabled
     * providers, or onFailure when there is no permission or no fix.
     */
    public void getLocation(WGCallbackHolder.LocationAccessListener listener) {
        Location best = null;
        if (hasLocationPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        if (best != null) {
            listener.onSuccess(best);
        } else {
            listener.onFailure();
        }
    }

    /**
     * When neither GPS nor network location is on, asks the user to turn location on; the
     * positive button opens the location settings. Needs an activity context to show the dialog.
     */
    public void checkGPSEnable() {
        if (isLocationEnabled()) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location to see and answer the polls around you.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
