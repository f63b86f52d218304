/*
 * Tests how RtkLocationManager supplies NaviAvt with positions. It covers fixes from the built-in
 * providers, NMEA from a simulated Bluetooth GNSS receiver, RTK corrections from a caster passed
 * on to the receiver, reconnecting and giving up, and the parsing of GGA and VTG sentences by
 * SetLocation. The map centre read by me() stands for the current position, and the tests expect
 * the GPS icon only while built-in GPS fixes are in use. Scenario tests write NMEA to
 * target/test.nmea, which phone.launch takes, while parse() calls SetLocation directly on the
 * singleton.
 */
package com.solvorio.wheelnavi.rtkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;
import com.solvorio.wheelnavi.App;
import com.solvorio.wheelnavi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.GnssReceiver;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {
    Phone phone = new Phone();

    @After
    public void finish() throws Exception {
        if (phone.server != null) phone.finish();
    }

    /** Where the map centres: the current position, before guidance. */
    TMapPoint me() {
        return ((TMapView) ((ViewGroup) phone.avt.findViewById(R.id.ly_tmap)).getChildAt(0)).getCenterPoint();
    }

    boolean gpsIcon() {
        return phone.avt.findViewById(R.id.iv_loc_gps).isShown();
    }

    @Test
    public void builtInFixesReachTheActivityEverySecond() throws Exception {
        phone.launch(null);
        phone.builtIn.setLatitude(33.5570);
        // A fix set on the built-in GPS provider reaches the map centre, and with it the GPS icon
        // shows.
        assertTrue(phone.idleUntil(() -> me().getLatitude() == 33.5570, 8));
        phone.idle(0.2);
        assertTrue(gpsIcon());
        // Launched with no NMEA file, the app is expected to show the toast saying no
        // Bluetooth-registered GNSS device was found.
        assertEquals("블루투스에 등록된 gnss 장비를 찾을수 없습니다.", ShadowToast.getTextOfLatestToast());

        phone.builtIn = new Location(LocationManager.NETWORK_PROVIDER);
        phone.builtIn.setLatitude(33.5571);
        phone.builtIn.setLongitude(126.7594);
        assertTrue(phone.idleUntil(() -> me().getLatitude() == 33.5571, 3));
        phone.idle(0.2);
        // A fix from the network provider moves the map too, but it hides the GPS icon.
        assertFalse(gpsIcon());
        // the listener cleared while the talk thread runs
        RtkLocationManager.getInstance().ClearLocationListener();
        phone.idle(1.5);
        assertTrue(RtkLocationManager.getInstance().mTalkThread.isAlive());
    }

    @Test
    public void withoutLocationPermissionPositioningSaysSo() throws Exception {
        phone.launch(null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Denying coarse location after launch makes positioning show a toast asking for the
        // permission and a restart.
        assertTrue(phone.idleUntil(() -> ShadowToast.showedToast("위치권한이 없어 실행할 수 없습니다. 권한설정후 app 을 다시 시작 하세요"), 5));
    }

    @Test
    public void receiverPositionsStandInOnceValidAndCorrectionsReachIt() throws Exception {
        // 14 epochs without a fix, then the receiver 30 m east of the built-in position
        String nmea = "";
        // Quality 0 with empty position fields means the receiver has no fix.
        for (int i = 0; i < 14; i++) nmea += "$GPGGA,030000.00,,,,,0,00,99.99,,,,,*48\r\n";
        for (int i = 0; i < 30; i++) {
            // GetChecksumUpdate replaces the *00 placeholder with the real checksum. 3333.41097 N
            // is 33 + 33.41097 / 60 = 33.5568495, and 12645.58750 E is 126 + 45.5875 / 60 =
            // 126.7597917. Each fix has quality 4, and the seconds run from 10 to 19 in turn.
            nmea += RtkUtil.GetChecksumUpdate("$GPGGA,03001" + (i % 10) + ".00,3333.41097,N,12645.58750,E,4,12,0.8,30.0,M,21.5,M,1.0,0000*00")
                    + RtkUtil.GetChecksumUpdate("$GPVTG,90.0,T,,M,1.0,N,1.9,K,D*00");
        }
        Files.write(Paths.get("target/test.nmea"), nmea.getBytes(StandardCharsets.US_ASCII));
        phone.launch("target/test.nmea");
        // the app reads the receiver 10 s after it connects
        assertTrue(phone.idleUntil(() -> phone.receiver.epochsSent == 13, 25));
        assertTrue(RtkLocationManager.mIsBtConnect && RtkLocationManager.getInstance().mBtLoc != null);
        assertEquals(Phone.START_LNG, me().getLongitude(), 1e-7);
        assertTrue(gpsIcon());
        // Once fixes arrive, the map moves to the receiver's longitude and the icon goes.
        assertTrue(phone.idleUntil(() -> Math.abs(me().getLongitude() - 126.7597917) < 1e-5, 6));
        phone.idle(0.2);
        assertFalse(gpsIcon());
        // Corrections fetched from the caster under this mount point and login reach the receiver.
        assertTrue(phone.idleUntil(() -> phone.receiver.correctionBytes >= 25, 10));
        assertEquals("JJBG-RTCM31", phone.caster.lastMountPoint);
        assertEquals("wheelnavi:local", phone.caster.lastLogin);
    }

    @Test
    public void receiverPositionsKeepComingWithoutABuiltInFix() throws Exception {
        App.gGpsLoc = null;
        RtkLocationManager.getInstance().mBuiltinLoc = null;
        phone.launch(GnssReceiver.NMEA);
        // A passive-provider fix is never delivered, so App.gGpsLoc stays null while receiver
        // positions alone keep the map moving.
        phone.builtIn = new Location(LocationManager.PASSIVE_PROVIDER); // the app listens to GPS and network alone
        assertTrue(phone.idleUntil(() -> me().getLongitude() != Phone.START_LNG, 25));
        double first = me().getLongitude();
        assertTrue(phone.idleUntil(() -> me().getLongitude() != first, 3));
        assertNull(App.gGpsLoc);
        // started again: the earlier reader ends
        RtkLocationManager.BtThread reader = RtkLocationManager.getInstance().mBtThread;
        RtkLocationManager.getInstance().StartBtGps();
        assertTrue(phone.idleUntil(() -> !reader.isAlive(), 5));
    }

    @Test
    public void aDroppedReceiverLinkWaitsForANewFix() throws Exception {
        String fix = RtkUtil.GetChecksumUpdate("$GPGGA,030010.00,3333.41097,N,12645.58750,E,4,12,0.8,30.0,M,21.5,M,1.0,0000*00");
        Files.write(Paths.get("target/test.nmea"), (fix + fix).getBytes(StandardCharsets.US_ASCII));
        phone.launch("target/test.nmea");
        assertTrue(phone.idleUntil(() -> Math.abs(me().getLongitude() - 126.7597917) < 1e-5, 25));
        // the link drops (the stand-in's socket cannot connect again once closed, so the app's hold
        // on it goes) and the receiver's first sentence after the reconnect carries no fix
        RtkLocationManager mgr = RtkLocationManager.getInstance();
        OutputStream feeder = shadowOf(phone.receiver.socket).getInputStreamFeeder();
        byte[] vtg = RtkUtil.GetChecksumUpdate("$GPVTG,90.0,T,,M,1.0,N,1.9,K,D*00").getBytes(StandardCharsets.US_ASCII);
        // Dropping the app's socket and feeding one VTG sentence makes the reader reconnect, and
        // the new link starts with mBtLoc cleared.
        mgr.mBtSock = null;
        feeder.write(vtg);
        assertTrue(phone.idleUntil(() -> mgr.mBtSock != null && mgr.mBtLoc == null, 5));
        feeder.write(vtg);
        // A VTG sentence after the reconnect never sends the map to latitude 0, and mBtLoc is set
        // again.
        assertFalse(phone.idleUntil(() -> me().getLatitude() == 0, 13));
        assertNotNull(mgr.mBtLoc);
    }

    @Test
    public void threeFailedConnectsStopBluetoothAndRtk() throws Exception {
        phone.launch(GnssReceiver.NMEA);
        phone.receiver.socket.close();
        RtkLocationManager mgr = RtkLocationManager.getInstance();
        // With the receiver's socket closed before any data, the reader first sets mIsBtContinue
        // to retry. It then ends with both flags false, having sent no epoch.
        assertTrue(phone.idleUntil(() -> mgr.mIsBtContinue, 5));
        assertTrue(phone.idleUntil(() -> !mgr.mBtThread.isAlive(), 60));
        assertFalse(mgr.mIsBtContinue);
        assertFalse(RtkLocationManager.mIsBtConnect);
        assertEquals(0, phone.receiver.epochsSent);
    }

    Location parse(String nmea, boolean ok) {
        RtkLocationManager mgr = RtkLocationManager.getInstance();
        Location loc = new Location("Bluetooth_Provider");
        byte[] b = nmea.getBytes(StandardCharsets.US_ASCII);
        // SetLocation's return value and mIsNmeaRight must both match the expected validity.
        assertEquals(ok, mgr.SetLocation(loc, b, b.length));
        assertEquals(ok, mgr.mIsNmeaRight);
        return loc;
    }

    @Test
    public void nmeaSentencesBecomeThePosition() {
        Location l = parse("$GPGGA,030010.00,3333.41097,N,12645.56750,E,4,12,0.8,30.0,M,21.5,M,1.0,0000*74\r\n"
                + "$GPVTG,90.7,T,,M,4.86,N,9.00,K,D*35\r\n", true);
        // 33.5568495 is 33 + 33.41097 / 60. The speed is the 9.00 km/h field as it stands, not the
        // 4.86 knots or a value in metres per second, and RTK quality 4 gives an accuracy of 0.01.
        assertEquals(33.5568495, l.getLatitude(), 1e-9);
        assertEquals(126.7594584, l.getLongitude(), 1e-5);
        assertEquals(30.0, l.getAltitude(), 1e-9);
        assertEquals(0.01f, l.getAccuracy(), 1e-6);
        assertEquals(90.7f, l.getBearing(), 1e-4);
        assertEquals(9.0f, l.getSpeed(), 1e-4);
        // Accuracy by GGA quality 1 to 5 is 5, 3, 5, 0.01 and 1, and S and W make both coordinates
        // negative.
        float[] accuracy = {5, 3, 5, 0.01f, 1};
        for (int fix = 1; fix <= 5; fix++) {
            String gga = RtkUtil.GetChecksumUpdate("$GPGGA,030010.00,3333.41097,S,12645.56750,W," + fix + ",12,0.8,30.0,M,21.5,M,,*00");
            l = parse(gga, true);
            assertEquals(accuracy[fix - 1], l.getAccuracy(), 1e-6);
            assertTrue(l.getLatitude() < 0 && l.getLongitude() < 0);
        }
    }

    @Test
    public void shortOrBrokenSentencesMakeTheDataInvalid() {
        // A GGA cut short after the satellite count is invalid, as is one with quality 0 and empty
        // fields.
        parse("$GPGGA,030010.00,3333.41097,N,12645.56750,E,4,12\r\n", false);
        parse("$GPGGA,030010.00,,,,,0,00,99.99,,,,,*4B\r\n", false);
        // a course sentence cannot make it valid after a broken fix
        byte[] vtg = "$GPVTG,90.7,T,,M,4.86,N,9.00,K,D*35\r\n".getBytes(StandardCharsets.US_ASCII);
        RtkLocationManager.getInstance().SetLocation(new Location("Bluetooth_Provider"), vtg, vtg.length);
        assertFalse(RtkLocationManager.getInstance().mIsNmeaRight);
    }
}
