/*
 * Launches NaviAvt on the simulated phone in stubs.Phone and checks how it starts: the intro
 * image, the map's first centre and zoom, the delayed start of positioning, and the tour list. It
 * also checks how the permission prompt and its answers are handled. Time passes only when the
 * tests idle Robolectric's main looper or call phone.idleUntil, and finish() closes the phone
 * after each test.
 */
package com.solvorio.wheelnavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.skt.Tmap.TMapView;
import com.solvorio.wheelnavi.rtkutil.RtkLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Phone phone = new Phone();

    @After
    public void finish() throws Exception {
        phone.finish();
    }

    @Test
    public void introGivesWayToTheMapAndTourList() throws Exception {
        // mAct is static, and clearing it lets the test see the moment positioning registers this
        // activity.
        RtkLocationManager.mAct = null;
        NaviAvt avt = phone.launch(null);
        assertEquals(View.VISIBLE, avt.findViewById(R.id.iv_intro).getVisibility());
        TMapView map = (TMapView) ((ViewGroup) avt.findViewById(R.id.ly_tmap)).getChildAt(0);
        // Before any fix, the map is centred on 33.5568495 at zoom 19.
        assertEquals(33.5568495, map.getCenterPoint().getLatitude(), 1e-9);
        assertEquals(19, map.getZoomLevel());
        // permissions granted: positioning starts a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(RtkLocationManager.mAct);
        // mAct is still null after 0.9 s but set after 3 s in all, so the start delay lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(avt, RtkLocationManager.mAct);
        assertEquals(View.GONE, avt.findViewById(R.id.iv_intro).getVisibility());
        assertEquals(View.GONE, avt.findViewById(R.id.tv_intro_ver).getVisibility());
        assertTrue(avt.frg_tour.isVisible() && !avt.frg_poi.isVisible());
        // The tour list fills only after its request answers, so the test polls for a row instead
        // of reading it at once.
        assertTrue(phone.idleUntil(() -> Phone.find(avt.getWindow().getDecorView(), "월정리 해변") != null, 10));
    }

    @Test
    public void deniedPermissionsCloseTheApp() throws Exception {
        NaviAvt avt = phone.launch(null);
        // Only CALL_PHONE is denied, yet the request that follows still names all four
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        avt.CheckPermission();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};
        assertArrayEquals(asked, shadowOf(avt).getLastRequestedPermission().requestedPermissions);
        // One denied permission among the answers is enough for the toast and for the activity to
        // finish.
        avt.onRequestPermissionsResult(avt.PERMISSION_BASIC, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("앱 실행에 필요한 권한이 설정 되지 않아 종료 합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(avt.isFinishing());
    }

    @Test
    public void grantingWhatThePromptAsksStartsPositioning() throws Exception {
        NaviAvt avt = phone.launch(null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        avt.CheckPermission();
        String[] asked = shadowOf(avt).getLastRequestedPermission().requestedPermissions;
        // Granting exactly what the prompt asked for lets positioning start from this answer as
        // well.
        app.grantPermissions(asked);
        avt.onRequestPermissionsResult(avt.PERMISSION_BASIC, asked, new int[asked.length]); // all PERMISSION_GRANTED
        TMapView map = (TMapView) ((ViewGroup) avt.findViewById(R.id.ly_tmap)).getChildAt(0);
        // The map centre follows the built-in fix once positioning runs, so matching its latitude
        // shows that positioning started.
        phone.builtIn.setLatitude(33.5570);
        // onCreate's start and this one each start positioning 2 s after they run
        assertTrue(phone.idleUntil(() -> map.getCenterPoint().getLatitude() == 33.5570, 20));
    }
}
