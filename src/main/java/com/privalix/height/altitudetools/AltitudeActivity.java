/*
 * Shows the device's current altitude and coordinates on one screen. Altitude comes from the
 * barometer when the device has one, and otherwise from the altitude of a last known location fix.
 * Each onResume calls showResult, which sets up the toolbar, picks a last known fix through
 * getCurrentLocation (GPS first, network as fallback) and fills the longitude and latitude texts,
 * then registers pressureListener. pressureListener turns each pressure reading into an altitude
 * figure for the text and moves the dashboard only on changes of ten or more. onPause unregisters
 * the sensor listener and the location listener that the network lookups may have started.
 */
package com.privalix.height.altitudetools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privalix.height.altitudetools.utils.Util;
import com.privalix.height.altitudetools.views.DashboardView;
import com.privalix.height.altitudetools.views.MyToolBar;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class AltitudeActivity extends AppCompatActivity {
    private static final String TAG = "AltitudeActivity";
    private Context mContext;
    /**
     * Set in onCreate and again by isSupportBarometer; onResume and onPause use it to register and
     * unregister pressureListener.
     */
    private SensorManager sensorManager = null;
    /**
     * Default pressure sensor, or null when the device has none; isSupportBarometer treats null as
     * no barometer.
     */
    private Sensor mPressure;


    private MyToolBar mToolBar;
    private TextView mAltitudeValue;
    private TextView mAltitudeSec;
    private TextView mLongitudeText,mLatitudeText;
    private DashboardView mDashboard;

    //当前海拔高度
    private int mAltitude = 0;
    //上一次海拔高度
    private int mLastAltitude = 0;

    /**
     * Difference between the newest truncated altitude and the value the dashboard last animated
     * to; it feeds the ten-unit threshold and the log line.
     */
    private int mSpaceAltitude = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_altitude_layout);
        initView();
        //创建传感器管理对象
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPressure= sensorManager.getDefaultSensor (Sensor.TYPE_PRESSURE);//气压传感器
    }


    private void initView(){
        mToolBar = findViewById(R.id.altitude_toolbar);
        mAltitudeSec = findViewById(R.id.altitude_sec_text);
        mAltitudeValue = findViewById(R.id.altitude_value_text);
        mLongitudeText = findViewById(R.id.longitude_text);
        mLatitudeText = findViewById(R.id.latitude_text);
        mDashboard = findViewById(R.id.dashboard_view_1);

    }
    /**
     * Runs on every onResume, so the toolbar setup and the location lookup repeat each time the
     * screen returns. With a barometer, only the support message is set here and the altitude text
     * waits for the first pressure event. Without one, the fix's altitude fills the text with two
     * decimals and the dashboard gets it rounded to an int, e.g. 52.6 becomes 53.
     */
    private void showResult(){
        mToolBar.setTitleText(mContext.getString(R.string.altitude_title));
        mToolBar.setLeftButtonIcon(R.mipmap.icon_left);
        mToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AltitudeActivity.this.finish();
            }
        });

        Location location = getCurrentLocation(mContext);
        if(!isSupportBarometer()){
            if (location != null) {
                mAltitudeValue.setText(mContext.getString(R.string.current_altitude,String.format("%.2f",location.getAltitude())));
                mDashboard.setCreditValueWithAnim((int)Math.round(location.getAltitude()));
                mDashboard.setBoardValue((int)Math.round(location.getAltitude()));
            }

            // The unsupported message is shown even when no fix was found, and in that case the
            // altitude text and dashboard are left untouched.
            mAltitudeSec.setText(mContext.getString(R.string.altitude_nonsupport_barometer));
        } else {
            mAltitudeSec.setText(mContext.getString(R.string.altitude_support_barometer));
        }
        if (location != null){
            String longitude ="";
            // Zero longitude counts as east, and zero latitude below counts as north; the sign
            // only picks the string, while Util.dblToLocation still receives the signed value.
            if(location.getLongitude() >= 0){
                longitude = mContext.getString(R.string.altitude_east_longitude,Util.dblToLocation(location.getLongitude()));
            }else {
                longitude = mContext.getString(R.string.altitude_west_longitude,Util.dblToLocation(location.getLongitude()));
            }
            String latitude ="";

            if(location.getLatitude() >= 0){
                latitude = mContext.getString(R.string.altitude_north_latitude,Util.dblToLocation(location.getLatitude()));
            }else {
                latitude = mContext.getString(R.string.altitude_south_latitude,Util.dblToLocation(location.getLatitude()));
            }
            mLongitudeText.setText(longitude);
            mLatitudeText.setText(latitude);
        }
    }


    /**
     * GPS is tried first, and its null fix falls back to the network provider. When GPS is off,
     * only the network provider is used. Missing permission returns null, with a toast only in the
     * GPS branch.
     */
    private Location getCurrentLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //方法一：通过GPS获取位置信息
                Log.i(TAG,"getCurrentLocation");
                // The toast appears only when both fine and coarse permission are missing; having
                // either one is enough to read the GPS fix.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

                    Toast.makeText(mContext,R.string.altitude_open_gps,Toast.LENGTH_LONG).show();

                } else {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) { //如果无法获取经纬度则使用网络获取境纬度
                        Log.i(TAG,"getCurrentLocation1");
                        // A GPS provider that is on but has no cached fix falls back to the
                        // network provider, which checks permission again and may show a toast if
                        // network location is off.
                        location = getLngAndLatWithNetwork();
                    }
                }
            } else {
                Log.i(TAG,"getCurrentLocation newwork "+locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    //无法定位：提示

                    Toast.makeText(mContext,R.string.altitude_open_net_location,Toast.LENGTH_LONG).show();
                    // The message is written into the longitude text, and it stays there because
                    // location remains null and showResult then skips the coordinate texts.
                    mLongitudeText.setText(mContext.getString(R.string.altitude_open_net_location));
                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //方法二：通过网络获取位置信息
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                    // Updates are requested every 1000 ms with no minimum distance, but
                    // locationListener ignores them; the value returned is whatever fix the
                    // network provider already has cached, possibly null.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }
            }
        }
        return location;
    }
    /**
     * 监听地理位置变化
     */
    LocationListener locationListener = new LocationListener() {
        // Every callback is empty; the listener gives requestLocationUpdates a target and lets
        // onPause remove it.
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) { }
    };
    /**
     * Returns the network provider's last known fix, or null when permission is missing, the
     * manager is null or network location is off (the last case also shows a toast).
     * getCurrentLocation calls it when GPS yields nothing, and it registers locationListener the
     * same way the GPS-off branch does.
     */
    public Location getLngAndLatWithNetwork() {
        Location location = null;
        // 获取地理位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE) ;
        // The double negation means the body runs when fine or coarse permission is granted.
        if(!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){

        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                //无法定位：提示
                Toast.makeText(mContext,R.string.altitude_open_net_location,Toast.LENGTH_LONG).show();
            } else {
                //方法二：通过网络获取位置信息
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
        }
    }
        return location;
    }

    /**
     * Registered in onResume with SENSOR_DELAY_NORMAL and removed in onPause.
     */
    SensorEventListener pressureListener = new SensorEventListener(){
        @Override
        public void onSensorChanged (SensorEvent event){
           // For a pressure sensor, values[0] is the reading in hPa.
           float sPV = event.values[0];

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Formats to two decimals and parses back, so the pressure used below is rounded to
            // hundredths, e.g. 1008.456 becomes 1008.46. Format and parse share the default
            // locale, so the decimal separator round-trips.
            double twoDigitsPressureValue = decimalFormat.parse(decimalFormat.format(sPV), new ParsePosition(0)).doubleValue();
            // Takes the ratio to standard atmosphere raised to a small fixed exponent. At exactly
            // standard pressure the ratio is 1, X is 0 and the altitude is 0; lower pressure gives
            // a positive X.
            double X = 1.0 - Math.pow(twoDigitsPressureValue / SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 0.00019029495718363463);
            // Scales X by 44330000; this value goes to the text unchanged and, truncated, to
            // mAltitude.
            double Altitude_m = 44330000 * X;
            mAltitudeValue.setText(mContext.getString(R.string.current_altitude,decimalFormat.format(Altitude_m)));
            // The int cast truncates toward zero, e.g. 123.9 becomes 123 and -4.7 becomes -4.
            mAltitude = (int)Altitude_m;
            mSpaceAltitude = mAltitude - mLastAltitude;
            // The dashboard moves only when the altitude differs from the last animated value by
            // at least 10. With a last value of 100, a reading of 108 is skipped, while 112
            // animates and becomes the new baseline. mLastAltitude starts at 0, so the first
            // reading of 10 or more animates.
            if(Math.abs(mSpaceAltitude) >= 10){
                mDashboard.setCreditValueWithAnim(mAltitude);
                mLastAltitude = mAltitude;
            }
            Log.i(TAG,"mSpaceAltitude "+mSpaceAltitude);
        }

        @Override
        public void onAccuracyChanged (Sensor sensor,int accuracy){

        }
    };


    /**
     * Fetches the default pressure sensor into the shared fields again on each call, so mPressure
     * is current for the registerListener call that follows showResult in onResume.
     */
    private boolean isSupportBarometer(){
        boolean isSupport = false;
        //创建传感器管理对象
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPressure= sensorManager.getDefaultSensor (Sensor.TYPE_PRESSURE);//气压传感器
        if(mPressure != null){
            isSupport = true;
        }
        return isSupport;
    }
    @Override
    protected void onResume() {
        super.onResume();
        showResult();
        // Runs after showResult, whose isSupportBarometer call has just refreshed sensorManager
        // and mPressure.
        sensorManager.registerListener(pressureListener, mPressure,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks and location updates while paused, until the next onResume
        // registers again.
        if(pressureListener != null){
            sensorManager.unregisterListener(pressureListener);
        }
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

}
