/*
 * Home screen with two tappable areas that open the altitude screen and the compass screen; it
 * asks for location permission when created. onCreate wires the views and click listener, then on
 * API 23 and up requests fine and coarse location when fine is not yet granted. The result only
 * logs or shows a short toast, and nothing else here waits on it.
 */
package com.privalix.height.altitudetools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privalix.height.altitudetools.views.MyToolBar;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private Context mContext;
    /**
     * Request code that onRequestPermissionsResult matches to this activity's location request;
     * other codes go to the superclass.
     */
    private static final int REQUEST_CODE_ASK_LOCATION = 1;
    private MyToolBar mToolBar;
    private LinearLayout mAltitudeView,mCompassView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        initView();
        requestPermission();
    }

    private void initView(){
        mToolBar = findViewById(R.id.main_toolbar);
        mAltitudeView = findViewById(R.id.show_altitude_layout);
        mCompassView = findViewById(R.id.show_compass_layout);
        mAltitudeView.setOnClickListener(this);
        mCompassView.setOnClickListener(this);
        mToolBar.setTitleText(mContext.getString(R.string.altitude_home_title));

    }
    /**
     * Below API 23, permissions are granted at install time, so only a log line is written. In the
     * request branch the return ends the method early, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkLocationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if(checkLocationPermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_CODE_ASK_LOCATION);
                return;
            }else{

                Log.i(TAG,"getAltitudeByGps");
            }
        } else {
            Log.i(TAG,"getAltitudeByGps1");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_ASK_LOCATION:
                // Only the first result, fine location, is checked. An empty array, which Android
                // delivers when the request is interrupted, is treated as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i(TAG,"getAltitudeByGps2");
                }else{
                    Toast.makeText(this,"CALL_PHONE Denied",Toast.LENGTH_SHORT).show();
                }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two layouts registered in initView; a click from
        // any other view does nothing.
        if(v == mAltitudeView){
            Intent intent = new Intent(MainActivity.this,AltitudeActivity.class);
            mContext.startActivity(intent);
        }else if(v == mCompassView){
            Intent intent = new Intent(MainActivity.this,CompassActivity.class);
            mContext.startActivity(intent);
        }
    }
}
