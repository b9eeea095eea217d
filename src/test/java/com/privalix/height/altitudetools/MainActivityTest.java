/*
 * Robolectric tests of the home screen: its toolbar and two entries, the location permission
 * request and the toast on denial, and the screens the entries open. The views helper is shared
 * with other tests to look up labelled views such as a toolbar's back button.
 */
package com.privalix.height.altitudetools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The visible views under root that show text. */
    static ArrayList<View> views(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The match is case-insensitive and also counts a label that merely contains the text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsTitleAndTwoLabelledEntriesWithoutBackButton() {
        MainActivity activity = start();
        View toolBar = activity.findViewById(R.id.main_toolbar);
        assertEquals(1, views(toolBar, "Altitude Tools").size());
        // Expects no back button, which the toolbar keeps hidden until it is given an icon.
        assertEquals(0, views(toolBar, "Back").size());
        assertEquals(1, views(activity.findViewById(R.id.show_altitude_layout), "Altitude").size());
        assertEquals(1, views(activity.findViewById(R.id.show_compass_layout), "Compass").size());
    }

    @Test
    public void requestsFineAndCoarseLocationAndToastsOnlyWhenDenied() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Fine and coarse location are requested together, in this order.
        assertArrayEquals(permissions, request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // A toast appears when the first result, fine location, is denied; a denied second result
        // alone gives none.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{granted, denied});
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{denied, granted});
        assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());
        // Clearing the last toast means the assertion below can only pass if the empty-result call
        // shows a new one.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksNothingWhenFineLocationIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // When fine location is already granted, start-up makes no permission request at all.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void entriesOpenAltitudeAndCompassScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.show_altitude_layout).performClick();
        assertEquals(AltitudeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.show_compass_layout).performClick();
        // getNextStartedActivity takes each intent off the queue, so this sees the compass start
        // rather than the altitude one again.
        assertEquals(CompassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
