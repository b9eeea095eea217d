/*
 * Robolectric test that adds an accelerometer and a magnetic sensor, sends readings to the compass
 * screen, and checks the heading text. It also checks that the listener is removed on pause and
 * added back on resume.
 */
package com.privalix.height.altitudetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void headingFollowsReadingsWhileResumed() {
        // Both sensors must be added before setup so that onResume finds them as default sensors
        // and registers the listener.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        TextView heading = controller.get().findViewById(R.id.compass_text);
        // Lying flat, magnetic north to the device's left: its top points east.
        send(accelerometer, 0, 0, 9.81f);
        send(magnetic, -20, 0, -40);
        // 90 gives (90 + 22) / 45 = 2, the third direction name.
        assertEquals("90° E", heading.getText().toString());
        // North a little to the device's right: 354 degrees is nearest to north.
        send(magnetic, 1, 10, -40);
        // 354 falls in the sector that wraps past 360, so it shares the first name with 0.
        assertEquals("354° N", heading.getText().toString());

        controller.pause();
        // Checked without naming a sensor, so the listener must be gone from every sensor.
        assertFalse(sensors.hasListener(controller.get().compassListener));
        controller.resume();
        assertTrue(sensors.hasListener(controller.get().compassListener, magnetic));
    }
}
