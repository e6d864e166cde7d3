/*
 * Finds a device location, turns it into address parts and then reports stats. requestLocation
 * first asks getLastKnownLocation for a cached fix. With one, it starts a ReverseGeocodeTask;
 * without one, it registers LocationUpdateListener on the network provider, else GPS, and that
 * listener's first callback starts the same task and unregisters itself. The task runs
 * reverseGeocode off the main thread, which hands the first geocoder address to
 * SessionState.setUtmParams and returns whether that worked, and onPostExecute passes that result
 * to sendLocationStats. locationManager and locationListener are shared between requestLocation
 * and the listener and are nulled once updates stop.
 */
package com.cyveria.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public final class LocationFinder {

    private Context context;

    public LocationFinder(Context context) {
        this.context = context;
    }

    /**
     * RecordAppUserStats is sent on every call. UpdateUserLocationInfo is sent before it only when
     * hasLocation is true and CampaignLauncher.isReminderDue(true) returns false. One catch wraps
     * both calls, so an exception in the first also skips the second.
     */
    private void sendLocationStats(Boolean hasLocation) {
        try {
            ApiRequests apiRequests = null;
            if (!CampaignLauncher.isReminderDue(true) && hasLocation) {
                apiRequests = new ApiRequests(context);
                apiRequests.runApiCall(CyveRiaUtils.ApiEndpoint.UpdateUserLocationInfo, null);
            }
            apiRequests = new ApiRequests(context);
            apiRequests.runApiCall(CyveRiaUtils.ApiEndpoint.RecordAppUserStats, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when no provider is enabled or none of the enabled ones has a cached fix; the
     * fix's age is not checked, so an old position is accepted.
     */
    private Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        /* Take the first enabled provider that has a last known location */
        Location l = null;

        for (String provider : providers) {
            l = lm.getLastKnownLocation(provider);
            if (l != null) {
                break;
            }
        }
        return l;
    }

    /**
     * When no provider is enabled, or any step throws, stats are still sent with hasLocation
     * false; when updates are requested, stats wait for the listener's first callback.
     */
    public final void requestLocation() {
        try {
            Location location = getLastKnownLocation();
            if (location == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationListener = new LocationUpdateListener();
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // The network provider wins when both are enabled. Updates are asked for at most
                // every 50000 ms (50 s) with a 0 m minimum distance, though only the first is
                // used.
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000, 0, locationListener);
                } else if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, 0, locationListener);
                } else {
                    sendLocationStats(false);
                }
            } else {
                // A cached fix skips the listener and geocodes straight away.
                new ReverseGeocodeTask(location).execute();
            }
        } catch (Exception e) {
            sendLocationStats(false);
        }
    }

    /**
     * doInBackground runs reverseGeocode on a worker thread because geocoder lookups block, and
     * onPostExecute then reports on the main thread.
     */
    final class ReverseGeocodeTask extends AsyncTask {
        private Location location;

        public ReverseGeocodeTask(Location location) {
            this.location = location;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return reverseGeocode(location);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the boxed boolean returned by reverseGeocode, never null, so the cast
            // and the later unboxing hold.
            Boolean status = (Boolean) result;
            sendLocationStats(status);
        }
    }

    /**
     * Returns true only when the geocoder yields at least one address and its parts have been
     * stored. A null location falls back to the cached fix, and any exception, such as an
     * IOException from the geocoder, gives false.
     */
    protected final boolean reverseGeocode(Location location) {
        try {
            if (location == null) {
                location = getLastKnownLocation();
            }
            if (location != null) {
                // The English locale makes stored place names English whatever the device language
                // is.
                Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String formattedAddress = "";
                    // getMaxAddressLineIndex is -1 with no lines. The first two lines are kept:
                    // max index 0 gives "L0", and 1 or more gives "L0, L1".
                    formattedAddress += address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                    formattedAddress += address.getMaxAddressLineIndex() > 0 ? ", " + address.getAddressLine(1) : "";
                    // formattedAddress is empty when the address has no lines; the other parts are
                    // passed on as returned, possibly null.
                    SessionState.setUtmParams(formattedAddress, address.getLocality(), address.getAdminArea(), address.getCountryName(), address.getSubLocality());
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Held so the listener can unregister itself; both are null whenever no updates are pending.
     */
    private LocationManager locationManager;
    private LocationUpdateListener locationListener;

    public final class LocationUpdateListener implements LocationListener {
        @Override
        public final void onLocationChanged(Location location) {
            try {
                // Both fields are nulled below, so only the first callback geocodes and reports; a
                // later duplicate callback is ignored.
                if (locationManager != null && locationListener != null) {
                    if (location != null) {
                        new ReverseGeocodeTask(location).execute();
                    } else {
                        sendLocationStats(false);
                    }
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                    locationListener = null;
                }
            } catch (Exception e) {
                sendLocationStats(false);
            }
        }

        /**
         * Provider and status changes are ignored, so if no fix ever arrives, no stats are sent
         * for that request.
         */
        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
