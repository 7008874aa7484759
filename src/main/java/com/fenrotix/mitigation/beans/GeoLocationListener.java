/*
 * Reports the device's GPS position to a remote service while tracking is on. A single shared
 * instance, obtained through getInstance, keeps the Activity, LocationManager and session
 * identifier in static fields. startTracking checks that GPS is on and that location permissions
 * are granted, asking for them through dialogs or the system prompt, and then registers for
 * updates. Each location fix goes to updateLocation, which builds a request on a background
 * thread, turns it into XML with toXmlString and posts it. stopTracking removes the updates and
 * clears all static state, so a later getInstance builds a fresh instance bound to a new Activity.
 */
package com.fenrotix.mitigation.beans;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.nextgearsolutions.sdk.geoservice.model.Coordinate;
import com.nextgearsolutions.sdk.geoservice.model.CreatePositionRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GeoLocationListener implements IGeoLocationListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code sent with the permission prompt; onRequestPermissionsResult acts only when it
     * gets this value back.
     */
    private static final int LOC_SVC_REQUEST_CODE = 100;
    /**
     * Static, so every caller shares this Activity until stopTracking clears it.
     */
    private static Activity _activity;
    private static LocationManager _locationManager;
    /**
     * Minimum time between updates in milliseconds: 1000 * 30 = 30,000 ms, or 30 seconds. The
     * minimum distance passed alongside it is 0, so updates are not filtered by movement.
     */
    private static final long FREQUENCY = 1000 * 30L;
    /**
     * Session identifier set in startTracking; location fixes are ignored while it is null.
     */
    private static String _identifier;
    private static GeoLocationListener _instance;

    private GeoLocationListener(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        _activity = activity;
    }

    public static GeoLocationListener getInstance(Activity activity) {
        // The Activity argument matters only on the first call, or the first call after
        // stopTracking; later calls return the existing instance and ignore it.
        if (_instance == null) {
            _instance = new GeoLocationListener(activity);
        }
        return _instance;
    }

    @Override
    public void startTracking(String identifier) {
        // The LocationManager is fetched again on each start and kept for stopTracking and the
        // permission callback.
        _locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, the user is sent toward the system location settings and the identifier
        // passed in is not stored, so startTracking has to be called again once GPS is on.
        if (!_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDeviceLevelRequestPermission();
        } else {
            _identifier = identifier;
            // Fine and coarse location must both be granted; if either is missing, the user sees
            // the rationale dialog or the system prompt.
            if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(_activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // If a rationale should be shown for fine location, a dialog points to the app's
                // settings page instead of prompting again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showAppLevelRequestPermission();
                } else {
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    // onRequestPermissionsResult below starts updates when it receives a grant for
                    // this request code.
                    ActivityCompat.requestPermissions(_activity, permissions, LOC_SVC_REQUEST_CODE);
                }
            } else {
                // Both permissions are granted, so GPS updates start with this object as the
                // listener.
                _locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, FREQUENCY, 0, this);
            }
        }
    }

    @Override
    public void stopTracking() {
        // Updates are removed only if a manager was obtained; all static fields are then cleared.
        if (_locationManager != null) {
            _locationManager.removeUpdates(this);
        }
        _locationManager = null;
        _activity = null;
        _identifier = null;
        // Clearing the instance lets the next getInstance bind to a new Activity.
        _instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A null or empty result is ignored.
        if (grantResults == null || grantResults.length == 0) {
            return;
        } else if (requestCode == LOC_SVC_REQUEST_CODE) {
            // Received permission result for location services request.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FREQUENCY, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before an identifier is set, or after stopTracking, are dropped.
        if (location != null && _identifier != null) {
            updateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void showDeviceLevelRequestPermission() {
        // Dialog for when GPS is off: OK opens the system location-source settings, and Cancel
        // just closes it.
        new AlertDialog.Builder(_activity)
                .setTitle(_activity.getResources().getString(R.string.permission_denied))
                .setMessage(_activity.getResources().getString(R.string.enable_location_service))
                .setPositiveButton(_activity.getResources().getString(R.string.dialog_ok), (dialogInterface, i) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    _activity.startActivity(intent);
                })
                .setNegativeButton(_activity.getResources().getText(R.string.button_cancel), null)
                .show();
    }

    private void showAppLevelRequestPermission() {
        // Dialog for when a permission rationale is due: OK opens this app's details page in
        // system settings, addressed by a package URI. It has no cancel button.
        new AlertDialog.Builder(_activity)
                .setTitle(_activity.getResources().getString(R.string.permission_denied))
                .setMessage(_activity.getResources().getString(R.string.enable_location_service_mica))
                .setPositiveButton(_activity.getResources().getString(R.string.dialog_ok), (dialogInterface, i) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
                    intent.setData(uri);
                    _activity.startActivity(intent);
                })
                .show();
    }

    private void updateLocation(Location location) {
        // A new single-thread executor per fix keeps the network work off the calling thread;
        // shutdown right after lets the submitted task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The identifier is copied before the task runs, so a stopTracking in between does not
        // null the session id sent with this fix.
        final String identifier = _identifier;
        executor.execute(() -> {
            final CreatePositionRequest positionRequest = PrepareRequest(location);
            // Overrides the session id set in PrepareRequest with the copy taken before the task
            // started.
            positionRequest.setSessionId(identifier);
            final String requestXml = toXmlString(positionRequest);
            // The URL header is built from the static supervisor id, password, franchise and
            // account fields, together with a fixed service name for geo-position requests.
            final String serviceUrl = Constants.SERIVCE_URL + "?header=" + StringUtil.getUrlHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, "PROASSISTGEOPOSITION", SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_pri_acct_cd, "");
            try {
                // Failures are printed and logged, then dropped; the fix is not retried.
                HttpUtils.getHttpPostResponse(serviceUrl, requestXml.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(GeoLocationListener.class.getSimpleName(), String.valueOf(e.getMessage()));
            }
        });
        executor.shutdown();
    }

    /**
     * Builds the XML body by hand from the request's coordinates and session id, plus values
     * looked up at call time: the current UTC time, a new unique id, and the loss read from
     * storage by the LOSSID key, which also supplies both resource paths.
     */
    public String toXmlString(CreatePositionRequest request) {
        double latitude = request.getCoordinate().getLat();
        double longitude = request.getCoordinate().getLng();
        StringBuilder xmlBuilder = new StringBuilder();
    xmlBuilder.append("<ServiceDataModels>")
            .append("<ProAssistGeoPositionRequestData>");

        String currentUtcTime=StringUtil.getUTCTime2();
        // The loss is read again here, not taken from the request, so the paths follow the current
        // LOSSID value.
        Loss initialLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");

        String entityResourcePath = ProAssistInviteBuilder.getLossResourcePath(initialLoss);
        String individualResourcePath = ProAssistInviteBuilder.getIndividualResourcePath(initialLoss);
        // Spaces become T, colons become %3A and slashes become dashes, so a value shaped like
        // yyyy/MM/dd HH:mm:ss turns into yyyy-MM-ddTHH%3Amm%3Ass; a null or empty time is passed
        // through unchanged.
        String formattedTime = StringUtil.isEmpty(currentUtcTime) ? currentUtcTime :
                currentUtcTime.replaceAll(" ","T").replaceAll(":","%3A").replaceAll("/", "-");

    xmlBuilder.append("<EntityResourcePath>")
            .append(entityResourcePath)
            .append("</EntityResourcePath>")
            .append("<IndividualResourcePath>")
            .append(individualResourcePath)
            .append("</IndividualResourcePath>")
            .append("<SessionId>")
            .append(request.getSessionId())
            .append("</SessionId>")
            .append("<Lat>")
            .append(latitude)
            .append("</Lat>")
            .append("<Lng>")
            .append(longitude)
            .append("</Lng>")
            .append("<SentDateTimeUtc>")
            .append(formattedTime)
            .append("</SentDateTimeUtc>")
            .append("<UniqueId>")
            .append(StringUtil.getGuid())
            .append("</UniqueId>")
            .append("<LossGuid>")
            .append(Utils.getKeyValue("LOSSID"))
            .append("</LossGuid>")
            .append("</ProAssistGeoPositionRequestData>")
            .append("</ServiceDataModels>");

        return xmlBuilder.toString();
    }

    private CreatePositionRequest PrepareRequest(Location location) {
        CreatePositionRequest request = new CreatePositionRequest();
        Coordinate coordinate = new Coordinate();
        coordinate.setLat(location.getLatitude());
        coordinate.setLng(location.getLongitude());
        request.setCoordinate(coordinate);

        // The individual id is the static supervisor id parsed as an int.
        request.setIndividualId(Integer.parseInt(SupervisorInfo.supervisor_id));
        request.setSessionId(_identifier);
        // The send time is the current UTC time converted to a Date; toXmlString reads its own
        // fresh time instead of using this value.
        request.setSentDateTimeUtc(DateUtil.convertToDate(StringUtil.getUTCTime2()));

        Loss initialLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");

        // If the loss is missing or its id number is not numeric, the job id is simply left unset.
        try {
            Long jobId = Long.parseLong(initialLoss.get_loss_id_nb());
            request.setJobId(jobId);
        }catch (Throwable ex){

        }
        return request;
    }
}
