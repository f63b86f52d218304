/*
 * Application subclass holding app-wide settings and state: server base addresses, preference key
 * names, route mode codes, drawable and page tables indexed by turn or region codes, and
 * navigation state kept in static and instance fields. PoiFrg reaches the instance fields by
 * casting getActivity().getApplication() to App. It reads gGoalTour from here and writes gPoiInfo
 * and gRecommendInfo back. The driving-setting getters and setters each pair a fixed key with one
 * of four typed helpers. All four helpers use the same private preferences file named by PF_NAME.
 * They catch and log every exception, so a failed read looks the same as an unset key.
 */
package com.solvorio.wheelnavi;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.solvorio.wheelnavi.data.GuideInfo;
import com.solvorio.wheelnavi.data.PoiInfo;
import com.solvorio.wheelnavi.data.RecommendInfo;
import com.solvorio.wheelnavi.data.TourInfo;

import java.util.ArrayList;

public class App extends Application {

    public static String TAG = "App";
    public static boolean IsDebug = false;
    public static String WN_HOMEPAGE = "http://homepage.example:8420/index.htm";
    public static String WN_BUS = "http://203.0.113.2:8080/";
    public static String NAVI_SVR = "http://203.0.113.1:8181/";
    public static String PF_NAME = "wheelnavi";
    /**
     * Keys inside the PF_NAME preferences file. Renaming one orphans any value already saved under
     * the old key.
     */
    public static final String PF_GnssBtMac = "GnssBtMac";
    public static final String PF_IsUseGnss = "IsUseGnss";
    public static final String PF_IsUseOffPathAlarm = "IsUseOffPathAlarm";
    public static int ROUTE_WALK = 0;
    public static int ROUTE_WHEEL_AUTO = 1;
    public static int ROUTE_WHEEL_HAND = 2;
    public static final int cCheckArriveDist = 10;

    /**
     * Static fields, so every component shares one copy. PoiFrg reaches them through mApp.
     * gGoalTour stays null until a tour is chosen, and PoiFrg.SetVisible returns early while it is
     * null.
     */
    public static TourInfo.TourItem gGoalTour = null;
    public static PoiInfo.PoiItem gGoalPoi = null;

    /**
     * Passed to NaviAvt.ShowFrg. PoiFrg uses HIDE_ALL before requesting a new route.
     */
    public enum FrgKind {TOUR,POI, HIDE_ALL};

    /**
     * Indexed by turn code 0 to 6. TBT_AHEAD (0) picks the ahead arrow and TBT_GOAL (6) the goal
     * image. cssTbtImgs keeps the same order, so one code selects the matching image in both
     * tables.
     */
    public static final int[] cTbtImgs = {
            R.drawable.tbt_arrow_ahead,
            R.drawable.tbt_arrow_turn_left,
            R.drawable.tbt_arrow_left_direct,
            R.drawable.tbt_arrow_turn_right,
            R.drawable.tbt_arrow_right_direct,
            R.drawable.tbt_arrow_back,
            R.drawable.tbt_goal,
    };
    public static final int TBT_AHEAD = 0;
    public static final int TBT_GOAL = 6;
    public static final int[] cssTbtImgs = {
            R.drawable.ss_tbt_arrow_ahead,
            R.drawable.ss_tbt_arrow_turn_left,
            R.drawable.ss_tbt_arrow_left_direct,
            R.drawable.ss_tbt_arrow_turn_right,
            R.drawable.ss_tbt_arrow_right_direct,
            R.drawable.ss_tbt_arrow_back,
            R.drawable.ss_tbt_goal,
    };
    /**
     * The other SAFE_ values are drawable resource IDs themselves. No generated resource ID is 0,
     * so SAFE_NONE can't collide with any of them.
     */
    public static final int SAFE_NONE = 0;
    public static final int SAFE_STAIR = R.drawable.safe_stair_big;
    public static final int SAFE_OFFROAD = R.drawable.safe_offroad_big;
    public static final int SAFE_CAR = R.drawable.safe_car_big;
    public static final int SAFE_SLOPE = R.drawable.safe_slope_big;
    public static final int SAFE_WARN = R.drawable.safe_warn_big;
    /**
     * Indexed directly by a tour's region_code, with 31 entries for codes 0 to 30. Codes 0, 1 and
     * 30 map to the default image, and code 5 maps to tour_list_05. An out-of-range code throws,
     * which PoiFrg.SetVisible catches and logs.
     */
    public static final int[] cTourImgs = {
                R.drawable.tour_list_default,
                R.drawable.tour_list_default,
                R.drawable.tour_list_02,
                R.drawable.tour_list_03,
                R.drawable.tour_list_04,
                R.drawable.tour_list_05,
                R.drawable.tour_list_06,
                R.drawable.tour_list_07,
                R.drawable.tour_list_08,
                R.drawable.tour_list_09,
                R.drawable.tour_list_10,
                R.drawable.tour_list_11,
                R.drawable.tour_list_12,
                R.drawable.tour_list_13,
                R.drawable.tour_list_14,
                R.drawable.tour_list_15,
                R.drawable.tour_list_16,
                R.drawable.tour_list_17,
                R.drawable.tour_list_18,
                R.drawable.tour_list_19,
                R.drawable.tour_list_20,
                R.drawable.tour_list_21,
                R.drawable.tour_list_22,
                R.drawable.tour_list_23,
                R.drawable.tour_list_24,
                R.drawable.tour_list_25,
                R.drawable.tour_list_26,
                R.drawable.tour_list_27,
                R.drawable.tour_list_28,
                R.drawable.tour_list_29,
                R.drawable.tour_list_default,
        };

    /**
     * Uses the same region_code index space as cTourImgs, again with 31 entries. PoiFrg opens the
     * selected entry with ACTION_VIEW. Many codes share one page, and the others point at single
     * images.
     */
    public static final String[] cRecommendCourceUrl = {
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/8f5ac31b-5f42-4e17-86ae-2f59fb288e54.jpg",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/2ddd7717-246f-465b-9b27-cfe71a3bb336.jpg",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/6447dab8-224f-4409-aa8e-3c1b76549f29.jpg",
            "https://guide.example/files/editor/103fe454-1a84-4dfe-bdcd-7b0f93eab53b.jpg",
            "https://guide.example/files/editor/fc48974b-d232-4a08-96f3-3420a3af8392.jpg",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/0ed02775-b8c0-486c-947a-9d6421733e88.jpg",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/af992103-f36b-4050-a48c-eb6ec8bb0cd2.jpg",
            "https://guide.example/files/editor/5622f12c-9d86-4055-9373-b614e5f0be14.jpg",
            "https://guide.example/files/editor/7dd34adb-f27f-4b1b-95d7-b014a6853e00.jpg",
            "https://guide.example/files/editor/0410ca38-d163-4759-9bcb-7776590701f5.jpg",
            "https://guide.example/files/editor/7274339d-71ac-4f98-afc3-3e149947b618.jpg",
            "https://guide.example/tour.htm",
            "https://guide.example/files/editor/7287e000-2312-40c9-aa2b-40a256d3ffc5.jpg",
            "https://guide.example/tour.htm",
    };

    public static Location gGpsLoc = null;
    public double gMyLocToPoiDist = -1;

    /**
     * Null until a server response is parsed. PoiFrg sets gRecommendInfo back to null when the
     * recommend request fails or returns no body, so UpdatePoiList then skips the recommended
     * entries.
     */
    public PoiInfo gPoiInfo =null;
    public TourInfo gTourInfo =null;
    public RecommendInfo gRecommendInfo =null;


    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String mGpsMsg = "";

    // 안드로이드 T맵 변수
    public static String TMAP_DEFAULT_PATH = "TMAP_DEFAULT_PATH";
    public static String TMAP_LIC = "YOUR_TMAP_APP_KEY";


    // 길 안내 관련 변수
    public static enum TTSType {NONE, TBT, GUIDE, SAFE, NODE};
    /**
     * Static guidance state, starting at zero, false or empty, and shared by every caller for the
     * life of the process.
     */
    public static double gPreTbtLat = 0;
    public static double gPreTbtLng = 0;
    /**
     * Holds 11 flags, all false at first. An index above 10 throws.
     */
    public static boolean[] gIsPlayedTtsTbt = new boolean[11];
    public static ArrayList<GuideInfo.TTS_Guide> gPlayedTTSGuides_basic = new ArrayList<GuideInfo.TTS_Guide>();
    public static ArrayList<GuideInfo.TTS_Guide> gPlayedTTSGuides_dist1 = new ArrayList<GuideInfo.TTS_Guide>();
    public static float gPreBearing = 0f;
    public static ArrayList<Integer> gSkipPlayedInfos = new ArrayList<Integer>();
    /**
     * Not final, so these distances can be changed at run time.
     */
    public static int DIST_TTSGUIDE_NOTICE = 10;
    public static int DIST_SAFE_NOTICE = 10;
    public static final int cNotiMatchFailCnt = 5;
    public int gPreSafeRid = 0;

    // 주행 설정 값
    public void SaveGnssBtMac(String _value) {
        // A GNSS address that was never saved reads back as "". The boolean getters below read
        // back as false when nothing was saved.
        SavePF(PF_GnssBtMac, _value);
    }
    public String GetGnssBtMac() {
        return ReadPF(PF_GnssBtMac);
    }

    public void SaveIsUseGnss(boolean _value) {
        SavePFb(PF_IsUseGnss, _value);
    }
    public boolean GetIsUseGnss() {
        return ReadPFb(PF_IsUseGnss);
    }

    public void SaveIsUseOffPathAlarm(boolean _value) {
        SavePFb(PF_IsUseOffPathAlarm, _value);
    }
    public boolean GetIsUseOffPathAlarm() {
        return ReadPFb(PF_IsUseOffPathAlarm);
    }

    // 쉐어드 프리퍼런스 라이트
    public void SavePF(String _key, String _value) {
        // commit() writes synchronously before returning, so a ReadPF right after sees the value.
        // Any exception is logged and the value is not stored.
        try
        {
            SharedPreferences _pref = this.getSharedPreferences(PF_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor _editor = _pref.edit();
            _editor.putString(_key, _value);
            _editor.commit();

            Log.d("_pf", "저장-key: " + _key);
            Log.d("_pf", "저장-value: " + _value);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("_pf", "pf저장예외발생:" + e.getCause());
        }
    }

    // 쉐어드 프리퍼런스 리드
    public String ReadPF(String _key) {
        // Starting at "" means a missing key and a thrown exception both return "".
        String _value="";
        try
        {
            SharedPreferences _pref = this.getSharedPreferences(PF_NAME, Activity.MODE_PRIVATE);
            _value = _pref.getString(_key,"") ;

            Log.d("_pf", "읽기-key: " + _key);
            Log.d("_pf", "읽기-value: " + _value);

            // This check only logs. A whitespace-only value such as "  " is still returned
            // unchanged.
            if( _value.trim().equals(""))
            {
                Log.i("_pf", _key+" 에 대한 value 없음");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("_pf", "pf읽기예외발생:" + e.getCause());
        }
        return _value;
    }
    // 쉐어드 프리퍼런스 라이트
    public void SavePFb(String _key, boolean _value) {
        // Same flow as SavePF, but stores a boolean.
        try
        {
            SharedPreferences _pref = this.getSharedPreferences(PF_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor _editor = _pref.edit();
            _editor.putBoolean(_key, _value);
            _editor.commit();

            Log.d("_pfb", "저장-key: " + _key);
            Log.d("_pfb", "저장-value: " + _value);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("_pfb", "pf저장예외발생:" + e.getCause());
        }
    }

    // 쉐어드 프리퍼런스 리드
    public boolean ReadPFb(String _key) {
        // An absent key and a failed read both give false, so callers can't tell them apart.
        boolean _value=false;
        try
        {
            SharedPreferences _pref = this.getSharedPreferences(PF_NAME, Activity.MODE_PRIVATE);
            _value = _pref.getBoolean(_key,false) ;

            Log.d("_pf", "읽기-key: " + _key);
            Log.d("_pf", "읽기-value: " + _value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("_pf", "pf읽기예외발생:" + e.getCause());
        }
        return _value;
    }

}
