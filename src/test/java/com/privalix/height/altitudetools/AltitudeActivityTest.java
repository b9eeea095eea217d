/*
 * Robolectric tests of the altitude screen that shadow the pressure sensor and location providers,
 * launch the activity, and check its text, toasts, gauge and listener registration. Each test
 * first sets sensors, providers, permission and last known fixes, then starts the activity so its
 * start-up reads that state. The helpers read view text and read the gauge's stored value once its
 * animation has finished.
 */
package com.privalix.height.altitudetools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AltitudeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Shadows over the application's managers, through which tests add sensors, switch providers,
     * set last known fixes and inspect registered listeners.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    private final String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;

    private void providers(boolean gpsOn, boolean networkOn, boolean permission) {
        locations.setProviderEnabled(gps, gpsOn);
        locations.setProviderEnabled(network, networkOn);
        if (permission) {
            // Only coarse location is granted; passing false grants nothing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private Location fix(String provider, double longitude, double latitude, double altitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(altitude);
        // Stored as the provider's last known location, which an activity started afterwards
        // reads; the returned object lets a test compare what the activity reports.
        locations.setLastKnownLocation(provider, location);
        return location;
    }

    private static AltitudeActivity start() {
        return Robolectric.buildActivity(AltitudeActivity.class).setup().get();
    }

    private static String text(AltitudeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int gauge(AltitudeActivity activity) {
        // Running the main looper two seconds, past the one-second gauge animation, leaves
        // mCreditValue at the animation's end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ReflectionHelpers.getField(activity.findViewById(R.id.dashboard_view_1), "mCreditValue");
    }

    private void sendPressure(float hPa) {
        // Delivers one reading in hPa to every registered listener.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{hPa}).build());
    }

    @Test
    public void barometerSetsValueAndMovesGaugeOnlyByTenMetresOrMore() {
        sensors.addSensor(pressure);
        AltitudeActivity activity = start();
        assertEquals(context.getString(R.string.altitude_support_barometer), text(activity, R.id.altitude_sec_text));
        sendPressure(900f);
        assertEquals("Current altitude: 999.83 m", text(activity, R.id.altitude_value_text));
        assertEquals(999, gauge(activity));
        // At 899.5 hPa the text moves by 4.68 m but the gauge stays at 999 because the change is
        // under ten metres; 899 hPa then moves it to 1009.
        sendPressure(899.5f);
        assertEquals("Current altitude: 1004.51 m", text(activity, R.id.altitude_value_text));
        assertEquals(999, gauge(activity));
        sendPressure(899f);
        assertEquals(1009, gauge(activity));
        // The text follows the default locale, so in German the decimal separator becomes a comma.
        Locale.setDefault(Locale.GERMANY);
        sendPressure(900f);
        assertEquals("Current altitude: 999,83 m", text(activity, R.id.altitude_value_text));
    }

    @Test
    public void locationFixWithoutBarometerFillsValueGaugeAndCoordinates() {
        providers(true, false, true);
        fix(gps, -116.5, -39.25, 123.6);
        AltitudeActivity activity = start();
        assertEquals(context.getString(R.string.altitude_nonsupport_barometer), text(activity, R.id.altitude_sec_text));
        assertEquals("Current altitude: 123.60 m", text(activity, R.id.altitude_value_text));
        // With no barometer the altitude comes from the fix: 123.6 m shows as 123.60 and the gauge
        // as 124.
        assertEquals(124, gauge(activity));
        // Degrees and minutes both keep the sign: 0.5° gives 30′ and 0.25° gives 15′.
        assertEquals("West longitude: -116°-30′0″", text(activity, R.id.longitude_text));
        assertEquals("South latitude: -39°-15′0″", text(activity, R.id.latitude_text));
    }

    @Test
    public void withoutPermissionGpsOnlyToastsAndNetworkIsNotAsked() {
        providers(true, true, false);
        fix(gps, 116.5, 39.25, 50);
        AltitudeActivity activity = start();
        assertEquals(context.getString(R.string.altitude_open_gps), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.longitude_text));
        assertNull(activity.getLngAndLatWithNetwork());
        // Starting again with GPS off and still no permission must not register for network
        // updates.
        locations.setProviderEnabled(gps, false);
        start();
        assertTrue(locations.getLocationUpdateListeners(network).isEmpty());
    }

    @Test
    public void gpsWithoutFixFallsBackToNetworkFixWhereZeroCountsAsEastAndNorth() {
        providers(true, true, true);
        // GPS is on but has no fix, so the network fix is used, and its zero coordinates are
        // labelled East and North.
        Location fix = fix(network, 0, 0, 35);
        AltitudeActivity activity = start();
        assertEquals("East longitude: 0°0′0″", text(activity, R.id.longitude_text));
        assertEquals("North latitude: 0°0′0″", text(activity, R.id.latitude_text));
        assertEquals(fix, activity.getLngAndLatWithNetwork());
    }

    @Test
    public void gpsOffRequestsNetworkUpdatesAndUsesItsFix() {
        providers(false, true, true);
        AltitudeActivity activity = start();
        assertEquals("", text(activity, R.id.longitude_text));
        assertNull(activity.getLngAndLatWithNetwork());
        assertTrue(locations.getLocationUpdateListeners(network).contains(activity.locationListener));
        // Set after the first start, so only a newly started activity reads it: 2.5° becomes
        // 2°30′0″.
        fix(network, 2.5, 48.5, 35);
        assertEquals("East longitude: 2°30′0″", text(start(), R.id.longitude_text));
    }

    @Test
    public void bothProvidersOffToastAndShowTheHint() {
        providers(false, false, true);
        AltitudeActivity activity = start();
        String hint = context.getString(R.string.altitude_open_net_location);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertEquals(hint, text(activity, R.id.longitude_text));
        assertNull(activity.getLngAndLatWithNetwork());
    }

    @Test
    public void backButtonFinishesTheScreen() {
        AltitudeActivity activity = start();
        // views only finds visible views, so this also fails if the back button was never given an
        // icon.
        MainActivityTest.views(activity.findViewById(R.id.altitude_toolbar), "Back").get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listenersAreRegisteredOnResumeAndUnregisteredOnPause() {
        sensors.addSensor(pressure);
        providers(false, true, true);
        ActivityController<AltitudeActivity> controller = Robolectric.buildActivity(AltitudeActivity.class).setup();
        assertTrue(listening(controller.get()));
        controller.pause();
        // Pausing must remove both the pressure listener and the network updates, and resuming
        // must add both back.
        assertFalse(sensors.hasListener(controller.get().pressureListener, pressure));
        assertTrue(locations.getLocationUpdateListeners(network).isEmpty());
        controller.resume();
        assertTrue(listening(controller.get()));
    }

    private boolean listening(AltitudeActivity activity) {
        // True only when the pressure listener and the network location listener are both
        // registered.
        return sensors.hasListener(activity.pressureListener, pressure) && locations.getLocationUpdateListeners(network).contains(activity.locationListener);
    }
}
