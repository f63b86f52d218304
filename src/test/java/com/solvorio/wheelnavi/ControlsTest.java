package com.solvorio.wheelnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;
import com.solvorio.wheelnavi.rtkutil.RtkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    Phone phone = new Phone();
    NaviAvt avt;
    TMapView map;

    @Before
    public void launch() throws Exception {
        avt = phone.launch(null);
        map = (TMapView) ((ViewGroup) avt.findViewById(R.id.ly_tmap)).getChildAt(0);
        phone.idle(0.5);
    }

    @After
    public void finish() throws Exception {
        phone.finish();
    }

    @Test
    public void settingsAreShownFromAndSavedToThePreferences() {
        App app = (App) avt.getApplication();
        app.SaveGnssBtMac("00:11:22:33:44:55");
        app.SaveIsUseGnss(true);
        avt.findViewById(R.id.bt_setting).performClick();
        phone.idle(0.2);
        Dialog dlg = avt.dlg_setting.getDialog();
        EditText mac = dlg.findViewById(R.id.et_gnssBtMac);
        CheckBox offPath = dlg.findViewById(R.id.cb_offPathAlarm);
        assertEquals("00:11:22:33:44:55", mac.getText().toString());
        assertTrue(((CheckBox) dlg.findViewById(R.id.cb_useGnss)).isChecked());
        assertFalse(offPath.isChecked());
        mac.setText("  AA:BB:CC:DD:EE:FF ");
        offPath.setChecked(true);
        dlg.findViewById(R.id.bt_setting_save).performClick();
        phone.idle(0.2);
        assertEquals("AA:BB:CC:DD:EE:FF", app.GetGnssBtMac());
        assertTrue(app.GetIsUseGnss() && app.GetIsUseOffPathAlarm());
        assertFalse(dlg.isShowing());

        // reopened after the save, then after a cancel, it shows what the preferences hold
        for (int i = 0; i < 2; i++) {
            avt.findViewById(R.id.bt_setting).performClick();
            phone.idle(0.2);
            dlg = avt.dlg_setting.getDialog();
            mac = dlg.findViewById(R.id.et_gnssBtMac);
            offPath = dlg.findViewById(R.id.cb_offPathAlarm);
            assertEquals("AA:BB:CC:DD:EE:FF", mac.getText().toString());
            assertTrue(offPath.isChecked());
            mac.setText("11:22:33:44:55:66");
            offPath.setChecked(false);
            dlg.findViewById(R.id.bt_setting_cancel).performClick();
            phone.idle(0.2);
        }
    }

    @Test
    public void backGoesFromPoisToToursThenAsksToQuit() {
        assertTrue(phone.idleUntil(() -> phone.click("월정리 해변"), 10));
        assertTrue(avt.frg_poi.isVisible());
        avt.findViewById(R.id.bt_poi_back).performClick();
        assertTrue(avt.frg_tour.isVisible() && !avt.frg_poi.isVisible());

        avt.findViewById(R.id.bt_navi_back).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("휠내비길 앱을 종료하시겠습니까.", ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dlg.findViewById(android.R.id.button1).performClick();
            phone.idle(0.2);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(avt.isFinishing());
    }

    @Test
    public void zoomAndRouteRotation() {
        avt.findViewById(R.id.bt_zoomout).performClick();
        assertEquals(18, map.getZoomLevel());
        avt.findViewById(R.id.bt_zoomin).performClick();
        assertEquals(19, map.getZoomLevel());
        map.setRotate(90);
        avt.findViewById(R.id.tb_rotate_route).performClick();
        assertEquals(0, map.getRotate(), 0);
        assertFalse(avt.mIsRotateByRoute);
        avt.findViewById(R.id.tb_rotate_route).performClick();
        assertTrue(avt.mIsRotateByRoute);
    }

    @Test
    public void emergencyButtonDialsTheEmergencyNumber() {
        avt.findViewById(R.id.bt_navi_call119).performClick();
        Intent intent = shadowOf(avt).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:119", intent.getDataString());
    }

    @Test
    public void roadLinksAreDrawnAsLines() {
        List<TMapPoint> first = map.getPolyLineFromID("1").getLinePoint();
        assertEquals(2, first.size());
        assertEquals(33.5568495, first.get(0).getLatitude(), 1e-9);
        assertEquals(126.7594584, first.get(0).getLongitude(), 1e-9);
        assertEquals(3, map.getPolyLineFromID("3").getLinePoint().size());
    }

    static boolean checksumValid(String nmea) {
        String body = nmea.substring(1, nmea.indexOf('*'));
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return nmea.substring(nmea.indexOf('*') + 1).trim().equalsIgnoreCase(String.format("%02X", sum));
    }

    @Test
    public void nmeaHelpers() {
        assertEquals(33.5568495, RtkUtil.latitude2Decimal("3333.41097", "N"), 1e-5);
        assertEquals(-33.5568495, RtkUtil.latitude2Decimal("3333.41097", "S"), 1e-5);
        assertEquals(-126.7594584, RtkUtil.longitude2Decimal("12645.56750", "W"), 1e-5);
        // an RTK fix keeps its centimetres
        assertEquals(126 + 45.5675012 / 60, RtkUtil.longitude2Decimal("12645.5675012", "E"), 1e-9);
        String gga = "$GPGGA,030010.00,3333.41097,N,12645.56750,E,4,12,0.8,30.0,M,21.5,M,1.0,0000*74\r\n";
        String withId = RtkUtil.InsertIdToGGA(gga, "wheel01");
        assertEquals("wheel01", withId.split("[,*]")[14]);
        assertTrue(checksumValid(withId));
        assertEquals(gga, RtkUtil.GetChecksumUpdate(gga.replace("*74", "*00")));
        assertEquals("", RtkUtil.GetChecksumUpdate("$GPGGA,no checksum"));
        assertTrue(RtkUtil.getMacAddress().matches("|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }
}
