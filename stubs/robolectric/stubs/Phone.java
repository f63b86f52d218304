// The start: runs the app in its host, Robolectric, as a phone would (mvn -B test -Dtest=Phone).
// It starts the navigation server, NTRIP caster and GNSS receiver stand-ins, points the app at them,
// grants the permissions, feeds built-in fixes, launches NaviAvt from the manifest, idles the main
// looper in real time, walks through a tour, a route and guidance as a user would, then prints what
// the screen shows and saves a screenshot to target/phone.png.
// System properties: phone.seconds (110), phone.debug (false), phone.tour ("월정리 해변", "" stays on
// the tour list), phone.route ("월정리 해변 산책 코스"), phone.guide (true), phone.nmea (stubs/gnss-drive.nmea).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapView;
import com.solvorio.wheelnavi.App;
import com.solvorio.wheelnavi.NaviAvt;
import com.solvorio.wheelnavi.R;
import com.solvorio.wheelnavi.rtkutil.Ntrip;
import com.solvorio.wheelnavi.rtkutil.RtkLocationManager;
import com.solvorio.wheelnavi.rtkutil.RtkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** The first built-in fix: the start of the sample drive. */
    public static final double START_LAT = 33.5568495, START_LNG = 126.7594584;

    public NaviServer server;
    public NtripCaster caster;
    public GnssReceiver receiver;
    public NaviAvt avt;
    public Location builtIn;
    private long mLastFix;

    /** Starts the stand-ins (the receiver with an NMEA file, or none), grants, launches NaviAvt. */
    public NaviAvt launch(String nmeaFile) throws IOException {
        server = new NaviServer();
        App.NAVI_SVR = server.url();
        caster = new NtripCaster();
        RtkServer.mNtrips.clear();
        RtkServer.mNtrips.add(new Ntrip("127.0.0.1", caster.port(), "wheelnavi", "local", NtripCaster.MOUNT_POINTS.get(0)));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (nmeaFile != null) receiver = new GnssReceiver(nmeaFile);
        builtIn = new Location(LocationManager.GPS_PROVIDER);
        builtIn.setLatitude(START_LAT);
        builtIn.setLongitude(START_LNG);
        builtIn.setAccuracy(8);
        feedBuiltIn();
        avt = Robolectric.buildActivity(NaviAvt.class).setup().get();
        shadowOf(avt.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return avt;
    }

    /** Hands the built-in GPS fix (builtIn) to the location manager once more. */
    public void feedBuiltIn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        builtIn.setTime(System.currentTimeMillis());
        builtIn.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(builtIn);
        mLastFix = System.currentTimeMillis();
    }

    /** Idles the main looper in real time, feeding a built-in fix every second. */
    public void idle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (System.currentTimeMillis() - mLastFix >= 1000) feedBuiltIn();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Idles in real time until the condition holds or the seconds are over; returns the condition. */
    public boolean idleUntil(java.util.function.BooleanSupplier done, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(0.1);
        return done.getAsBoolean();
    }

    /** Stops positioning before its stand-ins, so the corrections never move on to another caster. */
    public void finish() throws IOException {
        RtkLocationManager.getInstance().Finish();
        // The corrections thread ends after its read and retry pauses; waiting for it keeps it from
        // moving on to the next caster of the list when a later launch lets it continue.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(RtkServer.class.getName())) {
                try {
                    t.join(10000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (receiver != null) receiver.stop();
        caster.stop();
        server.stop();
    }

    /** The shown view whose text is the given one, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the shown view with that text (a list row's button, say); false if there is none. */
    public boolean click(String text) {
        View v = find(avt.getWindow().getDecorView(), text);
        if (v == null) return false;
        v.performClick();
        idle(0.5);
        return true;
    }

    public List<String> spoken() {
        return shadowOf(avt.mTts).getSpokenTextList();
    }

    static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            out.add(id + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What the screen shows, as text. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== screen ==\n");
        List<String> shown = new ArrayList<>();
        texts(avt.getWindow().getDecorView(), shown);
        for (String s : shown) sb.append("  ").append(s).append('\n');
        TMapView map = (TMapView) ((ViewGroup) avt.findViewById(R.id.ly_tmap)).getChildAt(0);
        sb.append("== map: centre ").append(map.getCenterPoint().getLatitude()).append(", ").append(map.getCenterPoint().getLongitude())
                .append(" zoom ").append(map.getZoomLevel()).append(" rotation ").append(map.getRotate()).append('\n');
        for (TMapMarkerItem m : map.getAllMarkerItem()) {
            sb.append("  marker ").append(m.getID()).append(" @ ").append(m.latitude).append(", ").append(m.longitude).append('\n');
        }
        sb.append("== spoken ==\n");
        for (String s : spoken()) sb.append("  ").append(s).append('\n');
        if (ShadowToast.getLatestToast() != null) sb.append("== last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            sb.append("== dialog showing: ").append(shadowOf(ShadowDialog.getLatestDialog()).getTitle()).append('\n');
        }
        if (receiver != null) {
            sb.append("== GNSS receiver: ").append(receiver.epochsSent).append(" epochs sent, ")
                    .append(receiver.correctionBytes).append(" correction bytes received\n");
        }
        sb.append("== NTRIP caster: ").append(caster.framesSent).append(" RTCM frames sent, mount point ").append(caster.lastMountPoint).append('\n');
        return sb.toString();
    }

    public void screenshot(String file) throws IOException {
        View root = avt.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws IOException {
        App.IsDebug = Boolean.getBoolean("phone.debug");
        double seconds = Double.parseDouble(System.getProperty("phone.seconds", "110"));
        String tour = System.getProperty("phone.tour", "월정리 해변");
        String route = System.getProperty("phone.route", "월정리 해변 산책 코스");
        long start = System.currentTimeMillis();
        launch(System.getProperty("phone.nmea", GnssReceiver.NMEA));
        idle(Math.min(seconds, 6));
        if (!tour.isEmpty() && click(tour)) {
            idleUntil(() -> find(avt.getWindow().getDecorView(), route) != null
                    || find(avt.getWindow().getDecorView(), "[추천] " + route) != null, 5);
            if (click("[추천] " + route) || click(route)) {
                idle(1);
                if (Boolean.parseBoolean(System.getProperty("phone.guide", "true"))) click("안내 시작");
            }
        }
        idle(seconds - (System.currentTimeMillis() - start) / 1000.0);
        System.out.println(screen());
        screenshot("target/phone.png");
        System.out.println("screenshot: target/phone.png");
        finish();
    }
}
