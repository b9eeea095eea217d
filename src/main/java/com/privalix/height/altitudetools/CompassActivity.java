/*
 * Turns accelerometer and magnetic field readings into a compass heading shown as text. onCreate
 * builds the toolbar, whose left button closes the screen, and fetches the sensor service.
 * onResume registers one shared listener for both sensors and onPause removes it from all of them,
 * so readings arrive only while the screen is in front. The listener keeps the latest value of
 * each sensor in fields and recomputes the heading from both on every event.
 */
package com.privalix.height.altitudetools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.privalix.height.altitudetools.views.MyToolBar;

/**
 * Shows which way the device points, from the accelerometer and the magnetic field sensor.
 */
public class CompassActivity extends AppCompatActivity {
    private Context mContext;
    private SensorManager sensorManager = null;

    private MyToolBar mToolBar;
    private TextView mCompassText;

    private float[] mGravity;
    private float[] mGeomagnetic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, which reads the title string through it.
        mContext = this;
        setContentView(R.layout.activity_compass_layout);
        initView();
        // Only used from onResume on, which the lifecycle runs after onCreate.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    private void initView(){
        mToolBar = findViewById(R.id.compass_toolbar);
        mCompassText = findViewById(R.id.compass_text);
        mToolBar.setTitleText(mContext.getString(R.string.compass_title));
        mToolBar.setLeftButtonIcon(R.mipmap.icon_left);
        mToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompassActivity.this.finish();
            }
        });
    }

    /**
     * Keeps the latest reading of each sensor and, once both have arrived, shows the azimuth as
     * whole degrees 0-359 with the nearest of the eight direction names.
     */
    SensorEventListener compassListener = new SensorEventListener(){
        @Override
        public void onSensorChanged (SensorEvent event){
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                mGravity = event.values.clone();
            }else {
                // Any event not from the accelerometer counts as magnetic, which holds because
                // only those two sensors are registered.
                mGeomagnetic = event.values.clone();
            }
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            // getRotationMatrix returns false for readings it cannot turn into a matrix, and the
            // text then keeps its last heading.
            if(mGravity != null && mGeomagnetic != null && SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)){
                SensorManager.getOrientation(rotation, orientation);
                // The azimuth is in radians between -π and π, so adding 360 before the modulo maps
                // it to 0-359: -0.105 rad rounds to -6°, and (-6 + 360) % 360 = 354.
                int degree = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
                String[] directions = mContext.getResources().getStringArray(R.array.compass_directions);
                // Adding 22 before dividing by 45 centres each 45° sector on its name: 354 gives
                // 376 / 45 = 8, and % 8 wraps it to index 0, the same index as 0-22.
                mCompassText.setText(mContext.getString(R.string.compass_heading, degree, directions[(degree + 22) / 45 % 8]));
            }
        }

        @Override
        public void onAccuracyChanged (Sensor sensor,int accuracy){

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(compassListener);
    }
}
