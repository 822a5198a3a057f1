/*
 * Runs MotionSensorAndroid against sensors added to the shadow sensor manager. Its native
 * callbacks are replaced by a shadow that records each reported attitude and matrix. Start
 * registers the object for both the accelerometer and the magnetic field. An attitude is reported
 * only once both sensors have delivered a reading, and Stop removes the listener from every
 * sensor.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MotionSensorAndroidTest.ShadowMotionSensorAndroid.class)
public class MotionSensorAndroidTest {
    /**
     * These lists are static because the shadow has no reference to the test instance. Clones are
     * stored so that later writes to the passed arrays do not change what was recorded.
     */
    static final List<float[]> attitudes = new ArrayList<float[]>();
    static final List<float[]> matrices = new ArrayList<float[]>();

    @Implements(MotionSensorAndroid.class)
    public static class ShadowMotionSensorAndroid {
        @Implementation
        protected void native_callback_updateAttitude(int hd, float[] attitude) {
            // The handle given to the constructor, 5, must come back in every attitude callback.
            assertEquals(5, hd);
            attitudes.add(attitude.clone());
        }

        @Implementation
        protected void native_callback_updateAttitudeMatrix(int hd, float[] attitudeMatrix) {
            matrices.add(attitudeMatrix.clone());
        }
    }

    /**
     * Builds a sensor event for the given sensor carrying the given values, so each reading can be
     * fed straight to onSensorChanged.
     */
    private static SensorEvent event(Sensor sensor, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build();
    }

    @Test
    public void registersBothSensorsReportsAttitudeAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetometer);

        MotionSensorAndroid motion = new MotionSensorAndroid(5, context);
        motion.Start();
        assertTrue(shadow.hasListener(motion, accelerometer));
        assertTrue(shadow.hasListener(motion, magnetometer));

        motion.onSensorChanged(event(accelerometer, 0f, 0f, 9.8f));
        // An accelerometer reading on its own is not enough to compute an attitude, so nothing is
        // reported yet.
        assertTrue(attitudes.isEmpty());
        motion.onSensorChanged(event(magnetometer, 0f, 30f, -40f));
        // The magnetometer reading completes the pair, so the latest recorded attitude comes from
        // both readings.
        float[] attitude = attitudes.get(attitudes.size() - 1);
        assertEquals(3, attitude.length);
        // With gravity along z and the field in the y–z plane, the first attitude value comes out
        // at 0 within 0.01.
        assertEquals(0f, attitude[0], 0.01f);
        // The matrix is reported as 16 floats.
        assertEquals(16, matrices.get(matrices.size() - 1).length);

        motion.Stop();
        // After Stop the object is no longer a listener on any sensor.
        assertFalse(shadow.hasListener(motion));
    }
}
