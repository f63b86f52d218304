/*
 * Runs the wheelchair navigation screen. It shows a TMap map, fetches a route from a navigation
 * server and gives map-matched guidance with turn icons, remaining distance and time, safety
 * alerts and speech. After onCreate and the permission check, RtkBtStart registers mLocListener.
 * Each fix then passes through procRouteGuide into the mJbGuide engine and comes back as a
 * GuideInfo that the Show methods draw. ShowRouteGuide gathers waypoints for
 * RequestHttpRouteGuide_Wheel, which falls back to a walking request on failure, and parserJson
 * loads the answer into the engine and onto the map. mIsStartRG, set by StartRG and cleared by
 * StopRG, decides whether a fix only moves the location marker or drives guidance.
 */
package com.solvorio.wheelnavi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telbevik.jbguide.JBGuide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvorio.wheelnavi.data.GuideInfo;
import com.solvorio.wheelnavi.data.LinePath;
import com.solvorio.wheelnavi.dto.CustomMarker;
import com.solvorio.wheelnavi.rtkutil.RtkLocationManager;
import com.solvorio.wheelnavi.rtkutil.RtkServer;
import com.solvorio.wheelnavi.util.HttpRetrofit;
import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;
import com.skt.Tmap.TMapView;
import com.skt.Tmap.poi_item.TMapPOIItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

public class NaviAvt extends AppCompatActivity {
    public static String TAG = NaviAvt.class.getSimpleName();

    // 네비 프래그먼트
    public PoiFrg frg_poi;
    public TourFrg frg_tour;
    /**
     * Created once in InitBaseControls and shown by Setting().
     */
    public SettingDlg dlg_setting;

    // 하단 RG 정보
    TextView tv_tbt_dist, tv_tbt2_dist;
    /**
     * Filled by ShowRemain during guidance and emptied by the MAP layout.
     */
    TextView tv_remainDist;
    TextView tv_remainTime;

    // TBT 이미지
    ImageView iv_tbt;

    // 현위치
    TextView tv_caption;
    ImageView iv_loc_gps;
    /**
     * Off-path banner. It is shown after the sixth failed map match in a row and hidden on a
     * successful match or in StopRG; each change goes through runOnUiThread.
     */
    TextView tv_offpath;

    // debug 정보
    TextView dg_tv_info, dg_tv_info_gps, dg_tv_info_route;

    // 레이아웃
    LinearLayout ly_caption; // 레스트룸 안내 등 캡션
    LinearLayout ly_tmap; // 티맵
    LinearLayout ly_startRG; // 시작 버튼
    LinearLayout ly_RgInfo; // rg 정보 (시작,종료 버튼 포함)
    LinearLayout ly_tbt; // tbt 정보
    LinearLayout ly_rgStartStop; // rg 시작, 종료 버튼 (선로딩 기능임)
    LinearLayout ly_frg; // 투어, poi 프래그먼트
    ToggleButton tb_compass; // 나침반 모드 on off

    Button btDriving, btRoute; // 내비 시작, 일정만 확인 (선로딩)
    Button bt_setting, bt_allroute; // 설정, 전체경로 보기

    Button bt_zoomout,bt_zoomin, bt_startRG, bt_stopRG;


    // 지도 클릭 정보
    TextView dg_tv_marker;

    // 시작, 끝 , 경유지 좌표
    protected CustomMarker[] mCustomMakers = new CustomMarker[]{new CustomMarker(33.5568495, 126.7594584, "Departure", R.drawable.navi_loc_start),
            new CustomMarker(33.5568389, 126.7604685, "waypoint1", R.drawable.navi_loc_goal),
            new CustomMarker(33.5571584, 126.7597710, "waypoint2", R.drawable.navi_loc_goal),
            new CustomMarker(33.5598948, 126.7551654, "Destination", R.drawable.navi_loc_goal)};

    //시작 ~ 끝 까지의 경로의 여러 위치
    private ArrayList<CustomMarker> mWayPointMarker = new ArrayList<>();
    // 현 위치 마커
    private CustomMarker mCurLocMarker = new CustomMarker(mCustomMakers[0].getLatitude(), mCustomMakers[0].getLongitude(), "현위치", R.drawable.navi_loc_my);

    protected int mLongPressMode = 0;
    /**
     * Read position in mVirtualLoc for the log replay. LogVirtualDriving resets it to 0 and
     * mapHandler advances it by one point per step.
     */
    protected int mVirtualIdx = 0;
    /**
     * True while the log replay loop is posting messages, so another LogVirtualDriving press does
     * not start a second loop. It is cleared once the last point has been fed.
     */
    protected boolean mVirtualRunning = false;
    /**
     * Replay points parsed in InitDebug from the log_virtual_driving array. The list stays empty
     * when App.IsDebug is off, so a replay then ends on its first step.
     */
    protected final List<TMapPoint> mVirtualLoc = new LinkedList<>();
    /**
     * Read position in mRouteLine.mPoints for simulated driving; it is set back to 0 when the end
     * of the route is reached.
     */
    protected int mSimulateIdx = 0;

    // 주행 관련 마커
    public ArrayList<CustomMarker> dg_mRemainTbtMarker = new ArrayList<>();
    /**
     * Debug markers rebuilt from scratch by dg_ShowRemainAllMarker. The list above holds one
     * marker per guide_list node and this one holds one per guide_info entry.
     */
    public ArrayList<CustomMarker> dg_mRemainGuideMarker = new ArrayList<>();

    // 지도 관련
    TMapView mTMapView;
    /**
     * Planned route line, built anew by parserJson from the engine's linestring for every route
     * answer and drawn under the id "path".
     */
    protected TMapPolyLine mRoutePath = null;
    /**
     * Null until the first InitPath; parserJson re-adds the driven and remaining lines only once
     * this is set.
     */
    private TMapPolyLine mPastPath = null; // 주행 한 경로
    private TMapPolyLine mRemainPath = null; // 남은 경로
    /**
     * Trace of raw positions. When App.IsDebug is set, procRouteGuide appends fixes inside a
     * bounding box, and both replay loops append their points. dg_InitPath replaces it with an
     * empty line.
     */
    protected TMapPolyLine mGpsPath;
    /**
     * Trace of the points fed by the simulated and log replays, drawn under "walk".
     */
    protected TMapPolyLine mWalkPath;
    public TMapPolyLine mMyToPoiPath; // 현위치 에서 관광지 까지 임시 경로선
    private ArrayList<CustomMarker> mMyToPoiMarker = new ArrayList<>(); // 관광지 마커

    /**
     * ShowRouteGuide with SHOW_ROUTE_NEW restarts this line at the current position, and
     * parserJson appends the first route point. The result is a dashed line from the user to where
     * the route begins.
     */
    public TMapPolyLine mMyToStartPath = new TMapPolyLine(); // 현위치 에서 출발지 까지 임시 경로선
    public TMapPolyLine mGoalToPoiPath; // 도착지 에서 목적지 끝나는 지점 까지 임시 경로선

    // 주행 정보
    private Gson mGson = new Gson();
    /**
     * Latest guidance parsed from mJbGuide.getGuideInfo in procRouteGuide; null until the first
     * parse. The Show methods, PlayTTSAll and dg_ShowRemainAllMarker all read it.
     */
    private GuideInfo mRemainGuideInfo;
    /**
     * Route points for simulated driving, parsed from mJStrRoutePlan in SimulateDrive.
     */
    private LinePath mRouteLine;
    /**
     * While false, procRouteGuide only moves the location marker and recentres the map, with no
     * matching or guidance.
     */
    private boolean mIsStartRG = false; //주행 시작 여부

    /**
     * Cleared for 5 s after each map press so the user can pan without procRouteGuide pulling the
     * map back to the current position.
     */
    private boolean mIsMapAutoMove = true;
    /**
     * Holds the pending restore. Each press cancels it and posts a new one, so the 5 s count from
     * the last press.
     */
    private Handler mAutoMapHandler = new Handler();

    /**
     * The application object, holding state shared across updates such as gPreSafeRid and
     * gMyLocToPoiDist.
     */
    App mApp;
    Context mContext;

    // 맵매칭 실패, 동일, 성공
    private final int MAP_MATCH_FAIL = -1, MAP_MATCH_SAME = 0, MAP_MATCH_SUCCESS = 1;

    /**
     * The gpspath id names the fix trace mGpsPath on the map, both for the debug trace in
     * procRouteGuide and in the log replay.
     */
    private final String TMAP_ID_GPSPATH = "gpspath", TMAP_ID_WALKPATH = "walkpath";

    private double mPreLat, mPreLng;
    /**
     * Route-based turning points the map toward the next guide node on each matched fix and is
     * toggled by tb_rotate_route. The GPS-based flag below turns the map by the fix bearing in
     * mLocListener instead.
     */
    public boolean mIsRotateByRoute = true; // 라우트 기준으로 회전
    public boolean mIsRotateByGps = false; // gps 기준으로 회전.

    // 루트 관련
    private int mFailMatchCnt = 0;
    /**
     * The off-path banner appears once mFailMatchCnt goes above this value, that is on the sixth
     * failed match in a row.
     */
    private final int FAIL_MATCH = 5; // 맵매칭 num 회 실패하면 오프패스에 대한경고
    /**
     * Limit on automatic reroutes within one streak of failed matches; a successful match resets
     * mAutoReRouteCnt.
     */
    private final int AUTO_REROUTE_CNT = 2;
    private int mAutoReRouteCnt = 0;
    /**
     * Plan string returned by mJbGuide.setRoutePlanResult. parserJson reads its "linestring" array
     * and SimulateDrive parses it as a LinePath. It stays empty until a route arrives.
     */
    String mJStrRoutePlan = "";
    /**
     * While this or the manual flag is set, mLocListener drops real fixes so they cannot mix with
     * simulated or tapped positions.
     */
    private boolean mIsSimulateDrive = false; // 모의주행 여부
    private boolean mIsManualDrive = false; // 수동주행 여부

    // 경로 자동 재요청
    private Handler mReRequestRouteHandler = new Handler();
    /**
     * Set when the delayed reroute posted from procRouteGuide runs.
     */
    public boolean mIsCallReRequestRouteHandler = false;

    /**
     * Modes for ShowRouteGuide. NEW and RE_1 remove every map line and reset App.gSkipPlayedInfos,
     * while RE_2 keeps the lines. Only NEW rebuilds the dashed line from the current position to
     * the route start.
     */
    public static final int SHOW_ROUTE_NEW = 0;
    public static final int SHOW_ROUTE_RE_1 = 1;
    public static final int SHOW_ROUTE_RE_2 = 2;

    // 필요한 권한들로, 런타임 시 권한 팝업 실행
    public final int PERMISSION_BASIC = 5001;
    public final int PERMISSION_ADV = 5002;

    // intro 관련
    ImageView iv_intro;
    TextView tv_intro_ver;

    /**
     * Single engine holding the loaded route plan and the map-matching state. Every route answer,
     * fix and guidance query goes through it, and it is destroyed in onDestroy and
     * beSureToTerminate.
     */
    private final JBGuide mJbGuide = new JBGuide();

    // 편의시설 안내
    private int[] mRestroomGuides = new int[100];

    // 안전정보 관련
    ImageView iv_safe, iv_safe_alart;
    /**
     * Used only to hide the blinking safety alert. Clearing it before each post stops an older
     * timer from hiding a newer alert early.
     */
    private Handler mSafeHandler = new Handler();

    /**
     * Created by StartTTS in onCreate; shut down and nulled in onDestroy, after which PlayTTS
     * catches the failure.
     */
    public TextToSpeech mTts;

    /**
     * On API levels below 23 permissions come with the install, so the RTK and Bluetooth start is
     * simply scheduled 1 s later. Otherwise the start is scheduled the same way only when storage,
     * fine location and phone are all granted. If any is missing, all are requested together under
     * PERMISSION_BASIC and onRequestPermissionsResult takes over.
     */
    public void CheckPermission() {

        if (Build.VERSION.SDK_INT < 23){
            // 23 버전 미만에서는 메니페스트에 선언된 기능들이 앱 설치 시
            // 자동으로 동의가 되기 때문에, 따로 권한 팝업에 대한 처리를 넣지 않아도 된다.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RtkBtStart();
                }
            }, 1000);
            return;
        }

        // 저장공간에 logfile 저장 권한
        int writeExt = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 현 위치 GPS 관련 권한
        int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // 전화 권한
        int callphone = checkSelfPermission(Manifest.permission.CALL_PHONE);

        if (writeExt == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED
         && callphone == PackageManager.PERMISSION_GRANTED) {
            // 권한이 이미 있어
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RtkBtStart();
                }
            }, 1000);
        } else {
            String[] permissionArr = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
                    ,Manifest.permission.ACCESS_COARSE_LOCATION
                    ,Manifest.permission.CALL_PHONE
            };


            // 권한이 없으면 권한 요청.
            if(writeExt != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED || callphone != PackageManager.PERMISSION_GRANTED){
                // All are requested together even when only one is not granted; positioning
                // needs coarse location beside fine.
                requestPermissions(permissionArr, PERMISSION_BASIC);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        if (requestCode == PERMISSION_BASIC) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    Toast.makeText(this, "앱 실행에 필요한 권한이 설정 되지 않아 종료 합니다.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }

        if (allGranted) {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RtkBtStart();
                }
            }, 1000);

        }

    }

    /**
     * InitBaseControls must run before InitFrg and CheckDeepLink, because it assigns frg_tour,
     * frg_poi and ly_frg, which they use. InitTMap creates mTMapView before anything draws on it.
     * The intro image and version text cover the screen for 3 s.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naviavl);

        mContext = this;
        mApp = (App) getApplicationContext();

        InitTMap();
        InitBaseControls();
        InitFrg();
        InitData();
        CheckPermission(); // 권한 체크

        StartTTS();
        CheckDeepLink(); // 투어 화면 표시


        // InitDebug runs only here, so dg_tv_marker and the replay points exist only when
        // App.IsDebug is set. The map press handler writes dg_tv_marker only under the same flag.
        if(App.IsDebug){
            LinearLayout ly_dg = findViewById(R.id.dg_ly);
            ly_dg.setVisibility(View.VISIBLE);
            InitDebug();
        }
        else{
            LinearLayout ly_dg = findViewById(R.id.dg_ly);
            ly_dg.setVisibility(View.GONE);
        }

        // 인트로 이미지 관련
        iv_intro = findViewById(R.id.iv_intro);
        tv_intro_ver = findViewById(R.id.tv_intro_ver);
        iv_intro.setVisibility(View.VISIBLE);
        tv_intro_ver.setVisibility(View.VISIBLE);

        // 3초후 인트로 이미지 안보이게
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_intro.setVisibility(View.GONE);
                    tv_intro_ver.setVisibility(View.GONE);
                }
            }, 3000);

    }

    /**
     * READY_RG redraws the waypoint markers pin-style with a bottom anchor and the location marker
     * centred, then shows the start button with guidance hidden. MAP removes every marker and map
     * line, resets the debug traces and leaves only the location marker. START_RG swaps the start
     * button for the guidance panel with an emptied turn icon and distance. In every case the
     * full-route button ends up hidden.
     */
    public void SetNaviLayout(NaviLayout naviLayout) {
        switch (naviLayout) {
            case READY_RG:
                // 예상 경로 그려짐.
                // 출도착지 마커 표시 되어있으며,  tbt 정보 안보임
                // 마커들 다시 그리기
                for(CustomMarker m : mWayPointMarker){
                    setBaseInfoToMarker(m.mMarkerItem, m.mResId, m.mTitle, false);
                }
                setBaseInfoToMarker(mCurLocMarker.mMarkerItem, mCurLocMarker.mResId, mCurLocMarker.mTitle, true);

                // 정보 선로딩
                iv_safe.setVisibility(View.GONE);
                bt_allroute.setVisibility(View.VISIBLE);
                ly_rgStartStop.setVisibility(View.VISIBLE);

                ly_startRG.setVisibility(View.VISIBLE);
                ly_RgInfo.setVisibility(View.GONE);
                ly_tbt.setVisibility(View.GONE);

                break;
            case MAP:

                // 지도만 표시 되어있고 , tbt 정보 안보임. (맨 처음 상태)
                // 마커들 지우고 현위치 마커만 그리기
                mWayPointMarker.clear();
                mTMapView.removeAllMarkerItem();

                mTMapView.removeAllTMapPolyLine();
                dg_InitPath();
                setBaseInfoToMarker(mCurLocMarker.mMarkerItem, mCurLocMarker.mResId, mCurLocMarker.mTitle, true);

                bt_allroute.setVisibility(View.GONE);
                iv_safe.setVisibility(View.GONE);

                ly_startRG.setVisibility(View.GONE);
                ly_RgInfo.setVisibility(View.GONE);
                ly_rgStartStop.setVisibility(View.GONE);
                ly_tbt.setVisibility(View.GONE);

                tv_remainTime.setText("");
                tv_remainDist.setText("");

                break;
            case START_RG:
                // 시작 버튼 안보이기, rg 정보 보이기
                // tbt 정보 보임.
                ly_startRG.setVisibility(View.GONE);
                ly_RgInfo.setVisibility(View.VISIBLE);
                ly_tbt.setVisibility(View.VISIBLE);
                tv_tbt_dist.setText("");
                iv_tbt.setImageResource(0);

                ly_rgStartStop.setVisibility(View.VISIBLE);
                break;
        }

        bt_allroute.setVisibility(View.GONE);
    }

    // 주행 시작 => 주행 시작 레이아웃으로 변경 및 로그 파일명 설정
    public void StartRG(){
        mIsStartRG = true;
        PlayTTS(gs(R.string.tts_start_rg));
        SetNaviLayout(NaviLayout.START_RG);

        SimpleDateFormat format = new SimpleDateFormat("MMdd-HHmm-ss");
        mFileName = "wheelnavi_" + format.format(new Date()) + ".txt";

        InitPath();
        mTMapView.addTMapPolyLine("past_path", mPastPath);
        mTMapView.addTMapPolyLine("remain_path", mRemainPath);

        // mFileName 에 경로 붙이기
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String file_path = path.getAbsolutePath();
            file_path += "/";
            mFileName = file_path + mFileName;
        } else {

            mFileName = getFilesDir() + "/" + mFileName;
        }

        ShowRestroom();
    }

    public void NotiOffPath(){

    }

    // 주행 종료 => 메인 레이아웃으로 변경
    public void StopRG(boolean audio){
        mFailMatchCnt = 0;
        mAutoReRouteCnt = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    tv_offpath.setVisibility(View.GONE);
                }
                catch(Exception e){
                    Log.e("stoprg", "예외발생:" + e.getMessage());
                }
            }
        });

        // 마커 다 삭제 후 현위치 마커만 보여주기
        mWayPointMarker.clear();
        mTMapView.removeAllMarkerItem();
        mTMapView.removeAllTMapPolyLine();
        InitPath();

        setBaseInfoToMarker(mCurLocMarker.mMarkerItem, mCurLocMarker.mResId, mCurLocMarker.mTitle, true);
        SetNaviLayout(NaviLayout.MAP);
        App.gPlayedTTSGuides_basic.clear();
        App.gPlayedTTSGuides_dist1.clear();



        if (!mIsStartRG) return;
        mIsStartRG = false;

        if(audio)	PlayTTS(getResources().getString(R.string.tts_stop_rg));

        // An empty name makes WriteGps return at once, which ends the fix log.
        mFileName = "";

    }

    /**
     * Called through runOnUiThread from procRouteGuide after mRemainGuideInfo has been parsed; it
     * has no null check of its own.
     */
    public void ShowRemain(){
        tv_remainDist.setText(mRemainGuideInfo.mRemainDist);
        tv_remainTime.setText(mRemainGuideInfo.mReaminTime);
    }

    /**
     * The TBT code is used directly as an index into App.cTbtImgs, so it must fall within that
     * array. The distance is shown in metres with an " m" suffix.
     */
    public void ShowTBT(){
        ly_tbt.setVisibility(View.VISIBLE);
        iv_tbt.setImageResource(App.cTbtImgs[mRemainGuideInfo.GetTBTCode()]);
        tv_tbt_dist.setText(String.valueOf(mRemainGuideInfo.GetTBTDist()) + " m");
    }

    public void ShowStartTBT(){

    }

    public void ShowGuideText(){

    }

    public void ShowDebug(){

    }

    // 편의시설 안내
    public void ShowRestroom() {

        try{
            PlayTTS(getResources().getString(mRestroomGuides[App.gGoalTour.region_code]));
            // 캡션 보이기
            ly_caption.setVisibility(View.VISIBLE);
            tv_caption.setText(mRestroomGuides[App.gGoalTour.region_code]);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ly_caption.setVisibility(View.GONE);
                }
            }, 15000);

        }
        catch (Exception e){
            ly_caption.setVisibility(View.GONE);
            Log.e("", "예외발생:22222" + e.getMessage());
        }

    }

    public void ShowNodeMarker(){

    }

    // tbt 좌표 마커, guide info 좌표 마커
    public void dg_ShowRemainAllMarker(){
        if(mRemainGuideInfo == null) return;
        if(mRemainGuideInfo.guide_list.size() < 1) return;

        dg_mRemainTbtMarker.clear();
        dg_mRemainGuideMarker .clear();

        for(GuideInfo.Guide_list l : mRemainGuideInfo.guide_list){
            dg_mRemainTbtMarker.add(new CustomMarker(l.latitude, l.longitude, l.node + "_" + l.seq, App.cssTbtImgs[l.TBT]));

            if(l.guide_info.size() >0){
                for(GuideInfo.Guide_info i : l.guide_info){
                    dg_mRemainGuideMarker.add(new CustomMarker(i.guide_lat, i.guide_lon, i.guide, R.drawable.dg_guideinfo));
                }
            }
        }

        if(dg_mRemainTbtMarker.size() > 0){
            for(CustomMarker m : dg_mRemainGuideMarker){
                setBaseInfoToMarker(m.mMarkerItem, m.mResId, m.mTitle, true);
            }
            for(CustomMarker m : dg_mRemainTbtMarker){
                setBaseInfoToMarker(m.mMarkerItem, m.mResId, m.mTitle, true);
            }
        }
    }

    // 안전정보 표시
    public void ShowSafe(){
        int safeRid = mRemainGuideInfo.GetSafeCode();
        iv_safe.setImageResource(safeRid);
        iv_safe.setVisibility(View.VISIBLE);


        Log.i("애니", "gpre : " + mApp.gPreSafeRid);
        Log.i("애니", "rid : " + safeRid);

        if (mApp.gPreSafeRid != safeRid) {
            mApp.gPreSafeRid = safeRid;
            if (safeRid != App.SAFE_NONE) {
                iv_safe_alart.setImageResource(safeRid);
                iv_safe_alart.setVisibility(View.VISIBLE);

                // Alpha fades from 1 to 0 in 50 ms after a 400 ms offset and reverses over 12
                // repeats, which makes the image blink.
                Animation animation = new AlphaAnimation(1.0f,0.0f);
                animation.setDuration(50);
                animation.setStartOffset(400);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(12);
                iv_safe_alart.setAnimation(animation);

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern in ms is: wait 100, buzz 1500, pause 1000, buzz 1500, pause 1000,
                // buzz 1500; -1 means no repeat. That totals 6600 ms, so the alert image is hidden
                // at 6000 ms, during the last buzz.
                v.vibrate(new long[]{100, 1500, 1000, 1500, 1000, 1500}, -1);


                mSafeHandler.removeCallbacksAndMessages(null); // 이전 예약된 숨김 작업 취소
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_safe_alart.setImageResource(0);
                        iv_safe_alart.setVisibility(View.GONE);
                    }
                }, 6000);
            }
        }
    }

    /**
     * Handles one position, whether a real fix or one fed by the manual, simulated or replay
     * modes. Every position goes to WriteGps. When guidance is off, the method only moves the
     * location marker and returns. During guidance, the engine's match result drives the failure
     * counter, the off-path banner and automatic reroutes. The guidance JSON is then parsed into
     * mRemainGuideInfo, which places the marker, turns the map and updates speech, panels and the
     * driven and remaining lines.
     */
    public void procRouteGuide(TMapPoint tmp, final float accuracy, final float bearing, float speed) {
        WriteGps(tmp.getLatitude(), tmp.getLongitude(), accuracy, bearing, speed);
        // The CSV buffer grows in memory only after the debug button sets mIsStartLogCsv. Its
        // columns are longitude, latitude, accuracy, bearing and speed.
        if (mIsStartLogCsv) mLogCsv += tmp.getLongitude() + "," + tmp.getLatitude() + "," + accuracy + "," + bearing + "," + speed + "\n";

        if (App.IsDebug) {
            // The debug trace keeps only points with latitude 32 to 34 and longitude 125 to 127,
            // so fixes outside that box, such as a zero position, are not drawn.
            if (!(tmp.getLatitude() < 32 || 34 < tmp.getLatitude()) && !(tmp.getLongitude() < 125 || 127 < tmp.getLongitude())) {
                mGpsPath.addLinePoint(tmp);
                mTMapView.addTMapPolyLine(TMAP_ID_GPSPATH, mGpsPath);
            }
        }

        if (!mIsStartRG) {
            mCurLocMarker.setTMapPoint(tmp);

            // 지도의 중심부분을 현위치로 이동
            if(mIsMapAutoMove)   {
                mTMapView.setCenterPoint(tmp.getLongitude(), tmp.getLatitude());
            }
            return;
        }


        // When the position is within the debug skip distance of one of two fixed points, a
        // re-request that keeps the drawn lines is posted for 4 s later. Each such fix posts
        // another, but the first to run clears the rest, so a burst of nearby fixes causes one
        // reroute.
        if(CheckMapMatchingSkip(tmp.getLatitude(), tmp.getLongitude())){
            Log.d("재요청", "경로자동 재요청--시작");
            mReRequestRouteHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsCallReRequestRouteHandler = true;
                    Log.d("재요청", "경로자동 재요청");
                    ShowRouteGuide(SHOW_ROUTE_RE_2);
                    mReRequestRouteHandler.removeCallbacksAndMessages(null);
                }
            }, 4000);
        }

        // The engine answers MAP_MATCH_FAIL, MAP_MATCH_SAME or MAP_MATCH_SUCCESS. SAME leaves both
        // counters as they are.
        int matchCode = mJbGuide.setMapMatching(tmp.getLatitude(), tmp.getLongitude(), bearing, accuracy, speed);

        if (matchCode == MAP_MATCH_FAIL) {
            //맵매칭 실패
            mFailMatchCnt++;
        } else if (matchCode == MAP_MATCH_SUCCESS) {
            // 맵매칭 성공
            mFailMatchCnt = 0;
            mAutoReRouteCnt = 0;

            // The visibility test keeps a UI post from being queued on every successful match when
            // the banner is already hidden.
            if (tv_offpath.getVisibility() != View.GONE) {
                // 경로 이탈 해제
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            tv_offpath.setVisibility(View.GONE);
                        }
                        catch(Exception e){
                            Log.e("procRouteGuide", "예외발생:" + e.getMessage());
                        }

                    }
                });
            }

        }

        Log.d("route", "맵매칭 결과 " + matchCode);

        String logGson = "맵매칭결과 " + matchCode + "\n 연속횟수 : " + mFailMatchCnt;
        dg_Show_dg_tv_info_route(logGson);

        if (mFailMatchCnt > FAIL_MATCH) {
            // 자동 경로 이탈 안내

            if (tv_offpath.getVisibility() != View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            tv_offpath.setVisibility(View.VISIBLE);
                        }
                        catch(Exception e){
                            Log.e("procRouteGuide", "예외발생:" + e.getMessage());
                        }

                    }
                });

            }
        }

        // 경로 자동 재 요청
        Log.d("맵매칭", "mFailMatchCnt : " + mFailMatchCnt + " , 나머지 : " + (mFailMatchCnt % FAIL_MATCH));
        // Reroutes on every fifth failure in a row, at most twice per streak. Failures 5 and 10
        // each call ShowRouteGuide(SHOW_ROUTE_RE_2); failure 15 does not, because mAutoReRouteCnt
        // has reached 2. The first reroute comes one failure before the banner, which needs six.
        if (matchCode == MAP_MATCH_FAIL && mFailMatchCnt > FAIL_MATCH - 1 && (mFailMatchCnt % FAIL_MATCH) == 0 && mAutoReRouteCnt < AUTO_REROUTE_CNT) {
            Log.d("맵매칭", "경로 재요청");
            ShowRouteGuide(SHOW_ROUTE_RE_2);
            mAutoReRouteCnt++;
        }

        try {
            // An empty or "nan" answer cannot be parsed, so the update stops after showing the
            // match result in the debug panel, and the marker stays where it was.
            String gInfoData = mJbGuide.getGuideInfo();
            if (gInfoData.equals("") || gInfoData.equals("nan")) {
                // 가이드 정보 값 없는 경우 GSON 값을 생성할 수 없음
                logGson = logGson + "\r\n getGuideInfo()=nan ";
                Log.e("경로정보", "getGuideInfo()에서 값을 받을수 없음");
                dg_Show_dg_tv_info_route(logGson);
                return;
            }

            mRemainGuideInfo = mGson.fromJson(gInfoData, GuideInfo.class);
            mRemainGuideInfo.Refine();

            // A SAME result whose guidance carries a zero matched latitude has no usable position,
            // so nothing more is changed.
            if (matchCode == MAP_MATCH_SAME && mRemainGuideInfo.mapMatching.latitude == 0) return;

            // SUCCESS puts the marker on the matched point and FAIL puts it on the raw fix; SAME
            // leaves it in place.
            if (matchCode == MAP_MATCH_SUCCESS) {
                mCurLocMarker.setTMapPoint(new TMapPoint(mRemainGuideInfo.mapMatching.latitude, mRemainGuideInfo.mapMatching.longitude));
            } else if (matchCode == MAP_MATCH_FAIL) {
                mCurLocMarker.setTMapPoint(tmp);
            }

            // 현위치 마커로 이동
            if(mIsMapAutoMove)	{
                mTMapView.setCenterPoint(mCurLocMarker.getLongitude(), mCurLocMarker.getLatitude());
            }

            ShowStartTBT();
            // After a failed match only the marker and map centre move. Speech, panels, rotation
            // and route lines wait for the next good match.
            if (matchCode == MAP_MATCH_FAIL) return;

            //지도 회전 여부
            if(mIsRotateByRoute){
                double distance =  distance(mCurGpsLat, mCurGpsLng, mRemainGuideInfo.guide_list.get(1).latitude, mRemainGuideInfo.guide_list.get(1).longitude, "meter");

                // Distances of 0.7 m or less are skipped because bearingP1toP2 has no stable
                // direction for nearly equal points. The map is turned by 360 minus the bearing,
                // so a node due east, bearing 90, gives setRotate(270).
                if(distance> 0.7){
                    short bearingP = bearingP1toP2(mCurGpsLat, mCurGpsLng, mRemainGuideInfo.guide_list.get(1).latitude, mRemainGuideInfo.guide_list.get(1).longitude);
                    Log.d("방위각 : ", "-----> " + bearingP + ", 거리 : " + distance);
                    mTMapView.setRotate(360 - bearingP);
                }
            }

            // On arrival the message is queued, then StopRG(true) runs on the UI thread, which
            // also speaks the stop message and clears the route.
            if (mRemainGuideInfo.mIsArrive) {
                PlayTTS(gs(R.string.tts_arrival_destination));
                runOnUiThread(() -> StopRG(true));
            } else {
                PlayTTSAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowRemain();
                        ShowTBT();
                        ShowSafe();
                        ShowGuideText();
                    }
                });

                // 지나온 경로 표시
                mPastPath.addLinePoint(new TMapPoint(mRemainGuideInfo.mapMatching.latitude, mRemainGuideInfo.mapMatching.longitude));

                // 남은 경로 표시: a fresh, styled line from InitPath, the driven one kept; it runs
                // from the matched point through the guide points still ahead to the goal.
                TMapPolyLine pastPath = mPastPath;
                InitPath();
                mPastPath = pastPath;
                mRemainPath.addLinePoint(new TMapPoint(mRemainGuideInfo.mapMatching.latitude, mRemainGuideInfo.mapMatching.longitude));
                // Index 0 is left out; the line starts at the matched point instead.
                for (int i = 1; i < mRemainGuideInfo.guide_list.size(); i++) {
                    mRemainPath.addLinePoint(new TMapPoint(mRemainGuideInfo.guide_list.get(i).latitude, mRemainGuideInfo.guide_list.get(i).longitude));
                }
                mTMapView.addTMapPolyLine("remain_path", mRemainPath);
            }
        } catch (Exception e) {
            Log.e("", "예외발생:" + e.getMessage());
        }
    }


    /**
     * Full app exit: the engine is released, every activity in the task finishes, and the process
     * ends with System.exit(0). It is reached from the exit confirmation in onBackPressed.
     */
    protected void beSureToTerminate() {
        mJbGuide.destroyRouteGuide();
        ActivityCompat.finishAffinity(NaviAvt.this);
        System.runFinalization();
        System.exit(0);
    }


    /**
     * Anchor (0.5, 0.5) centres the icon on the point and is used for the location and debug
     * markers. (0.5, 1) puts the icon's bottom centre on the point, pin-style, for waypoints. The
     * title doubles as the marker's id on the map, and the bitmap is decoded anew on each call.
     */
    protected void setBaseInfoToMarker(TMapMarkerItem markerItem, int resId, String title, boolean isCenter) {
        markerItem.setIcon(BitmapFactory.decodeResource(getResources(), resId));
        if (isCenter) {
            // 정중앙으로
            markerItem.setPosition(0.5f, 0.5f);
        } else {
            markerItem.setPosition(0.5f, 1); // default 는 (0.5 , 1)
        }
        mTMapView.addMarkerItem(title, markerItem);
    }

    public void TourFrg_RequestHttpTourList(){
        frg_tour.RequestHttpTourList();
    }

    public void PoiFrg_RequestHttpRecomRoute(int mesh_id){
        frg_poi.RequestHttpRecommendRoute(mesh_id);
    }

    public void PoiFrg_RequestHttpPoiList(int tourist){
        frg_poi.RequestHttpPoiList(tourist);
    }

    /**
     * Builds the waypoint list for a route request and sends it. Played-prompt records are cleared
     * so prompts repeat on the new route. gMyLocToPoiDist is reset to -1, meaning not measured,
     * and it is measured again only for a plain POI goal. A recommended course sends every path
     * point as a waypoint, drawn with a start icon, a goal icon and transparent icons between. A
     * plain goal sends just the current position and the goal POI.
     */
    public void ShowRouteGuide(int isNew){

        // 경로상 마커는 항상 지우고, SHOW_ROUTE_RE_2 인 경우에는 경로선을 지우지 않음.
        mWayPointMarker.clear();
        mTMapView.removeAllMarkerItem();

        if(isNew == SHOW_ROUTE_NEW || isNew == SHOW_ROUTE_RE_1){
            mTMapView.removeAllTMapPolyLine();
            App.gSkipPlayedInfos = new ArrayList<>();
        }

        dg_InitPath();

        App.gPlayedTTSGuides_basic.clear();
        App.gPlayedTTSGuides_dist1.clear();

        mApp.gMyLocToPoiDist = -1;

        if(App.gGoalPoi.isRecommend){
            // 추천 경로 안내 로직
            // 추천 경로는 처음 첫, 끝 지점만 안가지고, 나머지는 경로상 포함 되도록 하기 위해
            // 추천 안내의 모든 경로를 경유지로 만든다.
            // 일단 경로상 마커는 첫,끝은 보이고, 다른 것들은 안보이게

            mWayPointMarker.clear();

            for(int i = 0; i<App.gGoalPoi.mRecommend.path.size(); i++){

                int resId = R.drawable.navi_loc_transparent;
                if(i == 0){
                    resId = R.drawable.navi_loc_start;
                }
                else if(i == App.gGoalPoi.mRecommend.path.size()-1){
                    resId = R.drawable.navi_loc_goal;
                }

                mWayPointMarker.add(new CustomMarker(App.gGoalPoi.mRecommend.path.get(i).poi_latitude, App.gGoalPoi.mRecommend.path.get(i).poi_longitude, App.gGoalPoi.mRecommend.path.get(i).poi_name, resId));

                Log.i("추천경로", App.gGoalPoi.mRecommend.path.get(i).poi_name + "_" + i + "_  " + App.gGoalPoi.mRecommend.path.get(i).poi_latitude + " , " + App.gGoalPoi.mRecommend.path.get(i).poi_longitude);

            }

            if(isNew == SHOW_ROUTE_NEW) {
                mTMapView.removeTMapPolyLine("mytostartpath");

                mMyToStartPath = new TMapPolyLine();
                mMyToStartPath.setLineColor(Color.RED);
                mMyToStartPath.setLineWidth(10f);
                mMyToStartPath.setLineAlpha(100);
                mMyToStartPath.setPathEffect(new DashPathEffect(new float[]{10, 8}, 50));
                mMyToStartPath.setOutLineAlpha(0);
                mMyToStartPath.addLinePoint(new TMapPoint(mCurGpsLat, mCurGpsLng));
            }
        }
        else {
            mWayPointMarker.add(new CustomMarker(mCurGpsLat, mCurGpsLng, "출발", R.drawable.navi_loc_start));
            // The goal is built from poi_y as latitude and entry_x as longitude. The same pair
            // feeds the distance check and the temporary goal marker below.
            mWayPointMarker.add(new CustomMarker(App.gGoalPoi.poi_y, App.gGoalPoi.entry_x, "도착", R.drawable.navi_loc_goal));

            // 현위치 - 관광지 거리 체크
            Log.i("목적지 poi ", App.gGoalPoi.name);
            // Straight-line distance in metres. RequestHttpRouteGuide_Walk offers the
            // near-destination dialog when it is under 50.
            mApp.gMyLocToPoiDist = distance(mCurGpsLat, mCurGpsLng, App.gGoalPoi.poi_y, App.gGoalPoi.entry_x, "meter");
            Log.i("목적지 poi ", "내위치에서 거리 : " + mApp.gMyLocToPoiDist);

            // poi 와 내위치 일직선 임시 붉은 표시
            mMyToPoiMarker.clear();
            mMyToPoiMarker.add(new CustomMarker(App.gGoalPoi.poi_y, App.gGoalPoi.entry_x, "mytopoimarker", R.drawable.navi_loc_goal));
            mTMapView.removeMarkerItem("mytopoimarker");
            mTMapView.removeTMapPolyLine("mytopoipath");
            // Dashed straight line from the current position to the goal, kept ready here and
            // drawn from the near-destination dialog.
            mMyToPoiPath = new TMapPolyLine();
            mMyToPoiPath.setLineColor(Color.RED);
            mMyToPoiPath.setLineWidth(10f);
            mMyToPoiPath.setLineAlpha(100);
            mMyToPoiPath.setPathEffect(new DashPathEffect(new float[]{10, 8}, 50));
            mMyToPoiPath.setOutLineAlpha(0);
            mMyToPoiPath.addLinePoint(mWayPointMarker.get(0).GetTMapPoint());
            mMyToPoiPath.addLinePoint(mWayPointMarker.get(1).GetTMapPoint());

            // Only a new request restarts the line to the route start; a re-request keeps the
            // earlier one.
            if(isNew == SHOW_ROUTE_NEW){
                mTMapView.removeTMapPolyLine("mytostartpath");

                mMyToStartPath = new TMapPolyLine();
                mMyToStartPath.setLineColor(Color.RED);
                mMyToStartPath.setLineWidth(10f);
                mMyToStartPath.setLineAlpha(100);
                mMyToStartPath.setPathEffect(new DashPathEffect(new float[]{10, 8}, 50));
                mMyToStartPath.setOutLineAlpha(0);
                mMyToStartPath.addLinePoint(mWayPointMarker.get(0).GetTMapPoint());


            }
        }


        // Request body shape: {"locations":[{"latitude":…,"longitude":…},…],"service":…}, with the
        // waypoints in list order and the service set by the sending method.
        JsonArray data = new JsonArray();
        for (CustomMarker mCustomMarker : mWayPointMarker) {
            JsonObject lc = new JsonObject();
            lc.addProperty("latitude", mCustomMarker.getLatitude());
            lc.addProperty("longitude", mCustomMarker.getLongitude());
            data.add(lc);
        }

        RequestHttpRouteGuide_Wheel(data);

    }

	// 휠체어 경로
    public void RequestHttpRouteGuide_Wheel(JsonArray data) {

        Log.d("RequestHttpRouteGuide_Wheel", "요청 배열 : " + data);

        HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("locations", data);
        jsonObject.addProperty("service", App.ROUTE_WHEEL_HAND);

        httpRetrofit.getService().getRoutePlan(jsonObject).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject != null) {
                    parserJson(jsonObject);

                    SetNaviLayout(NaviLayout.READY_RG);
                    // 이미 출발 한 상태 인경우
                    if(mIsStartRG){
                        SetNaviLayout(NaviLayout.START_RG);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, t.getMessage());

                RequestHttpRouteGuide_Walk(data);
            }
        });
    }

    // 도보경로
    public void RequestHttpRouteGuide_Walk(JsonArray data) {


        HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("locations", data);
        jsonObject.addProperty("service", App.ROUTE_WALK);

        httpRetrofit.getService().getRoutePlan(jsonObject).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NaviAvt.this);
                    builder.setTitle("알림");
                    builder.setMessage("목적지까지 휠체어로는 갈수 없는길이 있습니다.");
                    builder.setPositiveButton("확인", null);
                    builder.create().show();


                    SetNaviLayout(NaviLayout.MAP);
                    StopRG(false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, t.getMessage());

                if (-1 < mApp.gMyLocToPoiDist && mApp.gMyLocToPoiDist < 50) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NaviAvt.this);
                    builder.setTitle("알림");
                    builder.setMessage("목적지 근처에 있습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setBaseInfoToMarker(mMyToPoiMarker.get(0).mMarkerItem, mMyToPoiMarker.get(0).mResId, mMyToPoiMarker.get(0).mTitle, false);
                            mTMapView.addTMapPolyLine("mytopoipath", mMyToPoiPath);
                        }
                    });
                    builder.create().show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NaviAvt.this);
                    builder.setTitle("알림");
                    builder.setMessage("현위치에서는 선택한 관광지의 경로안내를 할수 없습니다.");
                    builder.setPositiveButton("확인", null);
                    builder.create().show();

                }

                SetNaviLayout(NaviLayout.MAP);


            }
        });


    }

    // 경로 탐색 결과를 엔진에 설정하고 지도에 경로선 표시
    protected void parserJson(JsonObject jsonObject) {
        String strJson = jsonObject.toString();
        mJStrRoutePlan = mJbGuide.setRoutePlanResult(strJson, mCurGpsLat, mCurGpsLng);
        mJbGuide.getGuideList();

        mRoutePath = new TMapPolyLine();
        mRoutePath.setLineColor(Color.RED);
        mRoutePath.setLineWidth(26);
        mRoutePath.setLineAlpha(90);
        mRoutePath.setOutLineColor(Color.YELLOW);
        mRoutePath.setOutLineWidth(16);
        mTMapView.removeTMapPolyLine("path");

        JsonArray lineArray = ((JsonObject) new JsonParser().parse(mJStrRoutePlan)).getAsJsonArray("linestring");
        for (JsonElement element : lineArray) {
            JsonObject lc = element.getAsJsonObject();
            TMapPoint tp = new TMapPoint(lc.get("latitude").getAsDouble(), lc.get("longitude").getAsDouble());
            mRoutePath.addLinePoint(tp);
        }
        mTMapView.addTMapPolyLine("path", mRoutePath);

        // Re-added under the same id after the new route, so the driven and remaining traces
        // survive re-requests, including NEW and RE_1, which removed every line.
        if (mPastPath != null) {
            mTMapView.removeTMapPolyLine("past_path");
            mTMapView.addTMapPolyLine("past_path", mPastPath);
            mTMapView.removeTMapPolyLine("remain_path");
            mTMapView.addTMapPolyLine("remain_path", mRemainPath);
        }

        if (lineArray.size() < 1) return;

        // 현위치 에서 경로 시작점 까지 임시 경로선
        JsonObject first = (JsonObject) lineArray.get(0);
        mMyToStartPath.addLinePoint(new TMapPoint(first.get("latitude").getAsDouble(), first.get("longitude").getAsDouble()));
        mTMapView.addTMapPolyLine("mytostartpath", mMyToStartPath);
    }

    /**
     * Only region 5 has a restroom notice. Every other slot stays 0, which sends ShowRestroom into
     * its catch, so no notice is given.
     */
    public void InitData(){

        mRestroomGuides[5] = R.string.restroom_tour_5;


    }

    /**
     * Asks the tour fragment to load its list; frg_tour must already be assigned by
     * InitBaseControls.
     */
    public void InitFrg(){
        TourFrg_RequestHttpTourList();
    }
    /**
     * Looks up the views, sets the starting visibility of the banners and panels, and wires the
     * buttons to StartRG, StopRG(true), zoom, rotation, back, reroute, settings and the dialer.
     */
    protected void InitBaseControls(){
        // 프래그먼스 컨트롤 선언 및 등록
        frg_tour = (TourFrg)getSupportFragmentManager().findFragmentById(R.id.frg_tour);
        frg_poi = (PoiFrg)getSupportFragmentManager().findFragmentById(R.id.frg_poi);
        dlg_setting = new SettingDlg();


        tv_remainDist = findViewById(R.id.tv_remainDist);
        tv_remainTime = findViewById(R.id.tv_remainTime);

        iv_tbt = findViewById(R.id.iv_tbt);
        tv_tbt_dist = findViewById(R.id.tv_tbt1_dist);

        // 현위치 gps / bt 중 하나 아이콘
        iv_loc_gps = findViewById(R.id.iv_loc_gps);
        tv_offpath = findViewById(R.id.tv_offpath);
        tv_offpath.setVisibility(View.GONE);


        ly_caption = findViewById(R.id.ly_caption);
        ly_caption.setVisibility(View.GONE);
        tv_caption = findViewById(R.id.tv_caption);

        dg_tv_info = findViewById(R.id.dg_tv_info);
        dg_tv_info_gps = findViewById(R.id.dg_tv_info_gps);
        dg_tv_info_route = findViewById(R.id.dg_tv_info_route);

        ly_tbt = findViewById(R.id.ly_tbt);
        ly_tbt.setVisibility(View.GONE);

        // 시작/종료 버튼
        ly_startRG= findViewById(R.id.ly_startRG);
        ly_startRG.setVisibility(View.VISIBLE);
        ly_RgInfo = findViewById(R.id.ly_RgInfo);// 시작/종료 버튼 포함

        ly_RgInfo.setVisibility(View.GONE);
        findViewById(R.id.bt_startRG).setOnClickListener(v -> StartRG());
        findViewById(R.id.bt_stopRg).setOnClickListener(v -> StopRG(true));

        // 프래그먼트 영역
        ly_frg = findViewById(R.id.ly_frg);

        // show all route , 맵 전체 확인 버튼
        bt_allroute = findViewById(R.id.bt_allroute);

        // 설정 버튼
        bt_setting = findViewById(R.id.bt_setting);
        bt_setting.setOnClickListener(v -> Setting());


        // 경로상 안전안내
        iv_safe = findViewById(R.id.iv_safe);
        iv_safe_alart = findViewById(R.id.iv_safe_alert);

        findViewById(R.id.bt_zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTMapView.MapZoomIn();
            }
        });
        findViewById(R.id.bt_zoomout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTMapView.MapZoomOut();
            }
        });
        ToggleButton btn_routeRotation = findViewById(R.id.tb_rotate_route);

        // Unchecking both stops route-based turning and returns the map to rotation 0. Checking
        // only re-enables turning, and the next matched fix does the turn.
        btn_routeRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonview, boolean ischecked){
                if (ischecked){
                    mIsRotateByRoute = true;
                }else{
                    mIsRotateByRoute = false;
                    mTMapView.setRotate(0);
                }
            }
        });


        findViewById(R.id.bt_navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 경로 새로고침 => 현위치에서 경로 재탐색
        findViewById(R.id.bt_navi_refreshRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "경로를 재탐색 합니다. 잠시만 기다리세요", Toast.LENGTH_SHORT).show();
                // Re-requests from the current position with every line removed (RE_1). It also
                // resets the CSV buffer to its header and turns CSV logging off.
                ShowRouteGuide(SHOW_ROUTE_RE_1);
                mLogCsv = "longitude,latitude,accuracy,bearing,velocity\n";
                mIsStartLogCsv = false;
            }
        });

        // 응급 버튼
        ly_rgStartStop = findViewById(R.id.ly_rgStartStop);
        findViewById(R.id.bt_navi_call119).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user places the
                // call, so no call permission is needed here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:119"));
                startActivity(intent);
            }
        });



    }


    /**
     * Shows one of the two fragments inside ly_frg, or hides the container and both fragments.
     */
    public void ShowFrg(App.FrgKind frgKind){
        switch (frgKind){
            case TOUR:
                ly_frg.setVisibility(View.VISIBLE);
                frg_tour.SetVisible(View.VISIBLE);
                frg_poi.SetVisible(View.GONE);
                break;
            case POI:
                ly_frg.setVisibility(View.VISIBLE);
                frg_tour.SetVisible(View.GONE);
                frg_poi.SetVisible(View.VISIBLE);
                break;
            case HIDE_ALL:
                ly_frg.setVisibility(View.GONE);
                frg_tour.SetVisible(View.GONE);
                frg_poi.SetVisible(View.GONE);
                break;
        }
    }


    /**
     * Creates the map view with the key from App, HTTPS, zoom 19 and rotation allowed, then
     * centres it on the location marker's initial position, taken from the first fixed test
     * marker. dg_InitPath runs here so mGpsPath exists before any fix arrives, and the road links
     * from the asset are drawn.
     */
    public void InitTMap(){

        mTMapView = new TMapView(this);

        mTMapView.setSKTMapApiKey(App.TMAP_LIC);
        mTMapView.setHttpsMode(true);
        mTMapView.setIconVisibility(true);
        mTMapView.setZoomLevel(19);
        mTMapView.setLanguage(0); // 0: 한국어, 1: 영어
        mTMapView.setRotateEnable(true);

        LinearLayout linearLayoutTmap = findViewById(R.id.ly_tmap);
        linearLayoutTmap.addView(mTMapView);
        mTMapView.setCenterPoint(mCurLocMarker.getLongitude(), mCurLocMarker.getLatitude());

        dg_InitPath();
        InitTMapClick();
        ShowRoad();
    }

    /**
     * A press writes the touched markers and point to the debug panel. In manual-drive mode the
     * point also becomes the current position and goes through procRouteGuide with accuracy,
     * bearing and speed of 1. Every press pauses auto-centring for 5 s and restarts that timer.
     * Long presses are only logged.
     */
    public void InitTMapClick(){
        //지도상의 특정 지점이 선택되었을 때 발생하는 이벤트 Callback 등록하기
        mTMapView.setOnClickListenerCallBack(new TMapView.OnClickListenerCallback() {
            @Override
            public boolean onPressUpEvent(ArrayList arrayList, ArrayList poilist, TMapPoint tMapPoint, PointF pointF) {
                return false;
            }
            @Override
            public boolean onPressEvent(ArrayList markerlist, ArrayList poilist, TMapPoint point, PointF pointF) {

                String strInfo = "";
                for(int i = 0; i< markerlist.size(); i++)
                {
                    strInfo += "마커 : " + ((TMapMarkerItem)markerlist.get(i)).getID() + "[" + ((TMapMarkerItem)markerlist.get(i)).getName() +  "]\r\n";
                    strInfo += ((TMapMarkerItem)markerlist.get(i)).getTMapPoint().getLatitude() + " , " + ((TMapMarkerItem)markerlist.get(i)).getTMapPoint().getLongitude() + "\r\n";
                    Log.i("click", "마커 : id:" +((TMapMarkerItem)markerlist.get(i)).getID() + ", name: " + ((TMapMarkerItem)markerlist.get(i)).getName());
                    Log.i("click", "마커 : " +((TMapMarkerItem)markerlist.get(i)).getTMapPoint().getLatitude() + " , " + ((TMapMarkerItem)markerlist.get(i)).getTMapPoint().getLongitude());


                }

                strInfo += "좌표 : " + point.getLongitude() + " , " + point.getLatitude();

                if(App.IsDebug) dg_tv_marker.setText(strInfo);

                // 수동주행
                if(mIsManualDrive){
                    mCurGpsLat = point.getLatitude();
                    mCurGpsLng = point.getLongitude();
                    procRouteGuide(point, 1,1,1);
                }

                Log.d("click", "좌표 : " + point.getLongitude() + " , " + point.getLatitude());

                // 5초 후 지도 자동 이동 복원
                mIsMapAutoMove = false;
                mAutoMapHandler.removeCallbacksAndMessages(null);
                mAutoMapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsMapAutoMove = true;
                        Log.d("click", "지도 gps 중앙 true");
                    }
                }, 5000);


                return false;
            }
        });

        //지도상의 특정 지점이 길게 선택되었을 때 발생하는 이벤트 Callback 등록하기
        mTMapView.setOnLongClickListenerCallback(new TMapView.OnLongClickListenerCallback() {
            @Override
            public void onLongPressEvent(ArrayList<TMapMarkerItem> arrayList, ArrayList<TMapPOIItem> arrayList1, TMapPoint tMapPoint) {
                Log.d("롱~~ click", "좌표 : " + tMapPoint.getLongitude() + " , " + tMapPoint.getLatitude());
            }
        });
    }

    protected void showGuidanceOnMap(String msg) {

    }

    /**
     * Replaces both guidance lines with empty, styled ones. The driven line is dark grey on a
     * wider light-grey outline, and the remaining line is blue at alpha 50. A caller that must
     * keep the driven points, as procRouteGuide does, saves mPastPath first.
     */
    public void InitPath(){
        mPastPath = new TMapPolyLine();
        mPastPath.setOutLineColor(0xffcccccc); // 회색
        mPastPath.setOutLineWidth(30);
        mPastPath.setLineColor(0xff444444); // 진한 회색
        mPastPath.setLineWidth(28);
        mPastPath.setLineAlpha(90); // 투명도


        mRemainPath = new TMapPolyLine();
        mRemainPath.setLineColor(0xff0000ff); // 블루(도착지 까지 경로) ,  #FF 00 00 FF
        mRemainPath.setOutLineColor(0xff444444);
        mRemainPath.setLineWidth(20);
        mRemainPath.setLineAlpha(50);
    }



    /**
     * Replaces the debug traces with empty lines, dropping the points gathered so far. The map
     * setup, route requests and the MAP layout call it.
     */
    public void dg_InitPath(){
        mGpsPath = new TMapPolyLine();
        mGpsPath.setLineColor(Color.GRAY);
        mGpsPath.setOutLineColor(Color.GRAY);
        mGpsPath.setLineWidth(0);
        mGpsPath.setLineAlpha(50);


        mWalkPath = new TMapPolyLine();
        mWalkPath.setLineColor(Color.RED);
        mWalkPath.setOutLineColor(Color.RED);
        mWalkPath.setLineWidth(9);
        mWalkPath.setLineAlpha(50);
    }

    // 설정 화면
    public void Setting() {
        dlg_setting.show(getSupportFragmentManager(), "SettingDlg");
    }


    // gps 블루투스 연결 상태 확인
    @SuppressLint("MissingPermission")
    public void ShowBluetoothDevices() {
        BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter.isEnabled() == false) {
            // 블루투스 어댑터 비활성화 상태
            Toast.makeText(this, "고정밀 gps 가 블루투스로 연결되어 있는지 확인해주세요", Toast.LENGTH_SHORT).show();
            Log.d("bt", "bt 비활성화 상태임");
        } else {
            // 블루투스 어댑터 활성화 상태
            Log.d("bt", "bt 활성화상태");
        }
    }


    /*
     ****************************************************************
     * BT , GPS 연결
     *****************************************************************
     */
    public static final int INTENT_ENABLE_BT = 1447;
    /**
     * Holds the full file path once StartRG has run; while it is empty, WriteGps writes nothing.
     */
    private String mFileName = ""; // 로그이름, 중지하면  로그 안남길 목적
    /**
     * Set by a debug button. While true, every handled position is appended to mLogCsv, which is
     * written only to the log.
     */
    public boolean mIsStartLogCsv = false;
    public String mLogCsv = "longitude,latitude,accuracy,bearing,velocity\n"; // 로그 담아둘 곳
    /**
     * Last real fix, or the tapped point in manual mode. It is the start of route requests, the
     * engine's reference when a route is loaded, and the origin of route-based rotation.
     */
    private double mCurGpsLat, mCurGpsLng; // 현위치 gps 기준

    /**
     * Receives fixes from RtkLocationManager. Real fixes are dropped while simulated or manual
     * driving runs. Otherwise each non-null fix updates the current position and goes through
     * procRouteGuide, before GPS-based rotation and the provider icon update.
     */
    LocationListener mLocListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location pLoc) {
            if(mIsSimulateDrive == true || mIsManualDrive == true){
                dg_tv_info_gps.setText("수동주행중");
                return;
            }

            if (pLoc != null) {
                mCurGpsLat = pLoc.getLatitude();
                mCurGpsLng = pLoc.getLongitude();
                TMapPoint tp = new TMapPoint(pLoc.getLatitude(), pLoc.getLongitude());
                procRouteGuide(tp, pLoc.getAccuracy(), pLoc.getBearing(), pLoc.getSpeed());

                // Rotation reads the position being handled. Both values are cut to int and 0 means
                // no value, so a bearing or bearing accuracy under 1 degree counts as absent and the
                // map is not turned.
                int gpsBearing = (int) pLoc.getBearing();
                int gpsBearingAccuracy = (int) pLoc.getBearingAccuracyDegrees();
                if (gpsBearing != 0 && gpsBearingAccuracy != 0) // gps 방위각 오차값 추가 확인
                {
                    if(mIsRotateByGps){
                        mTMapView.setRotate(360 - gpsBearing);
                    }
                }

                Log.d("rkt", " loc : " + pLoc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The icon shows for fixes whose provider is GPS; any other provider
                            // hides it.
                            if(pLoc.getProvider().equals(LocationManager.GPS_PROVIDER)){
                                iv_loc_gps.setVisibility(View.VISIBLE); // gps
                            }
                            else{
                                iv_loc_gps.setVisibility(View.GONE); // network
                            }
                        }
                        catch(Exception e){
                            Log.e("", "예외발생:" + e.getMessage());
                        }

                    }
                });
            }
            else {
                Log.d("RTK,GPS,BT", "pLoc = null, procRouteGuide() 호출 안함.");
            }

            // Debug panel text: time, the App.gGpsLoc bearing values, provider, the RTK server and
            // Bluetooth link flags, then the whole fix.
            if (App.IsDebug) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        long now = System.currentTimeMillis();
                        SimpleDateFormat sdfNow = new SimpleDateFormat("hh:mm:ss");
                        String formatDate = sdfNow.format(new Date(now)) + "\n";
                        formatDate += "gps방위각:" + App.gGpsLoc.getBearing() + "\n";
                        formatDate += "gps방위각2:" + App.gGpsLoc.getBearingAccuracyDegrees() + "\n";


                        try {
                            formatDate += "provider : " + pLoc.getProvider()+ "\n";
                        }
                        catch (Exception  e){
                            formatDate += "provider = null" + "\n";
                        }

                        formatDate += "rtk 연결:" + RtkServer.mIsRtkSvrConnect + "\n";
                        formatDate += "bt write: " + RtkLocationManager.mIsBtWrite + "\n";
                        formatDate += "bt 연결 : " + RtkLocationManager.mIsBtConnect + "\n";
                        formatDate += pLoc.toString();

                        dg_tv_info_gps.setText(formatDate);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    public void RtkBtStart() {

        // mAct is set before anything else so the manager has this activity. Together with the 1 s
        // delay after permissions, the Bluetooth GPS starts about 3 s after the grant.
        RtkLocationManager.mAct = NaviAvt.this;

        // Finishes any earlier session before registering the listener and starting the Bluetooth
        // GPS 2 s later, without holding up the main thread; this runs again when the activity is
        // recreated.
        RtkLocationManager.getInstance().Finish();
        new Handler().postDelayed(() -> {
            RtkLocationManager.getInstance().SetLocationListener(mLocListener);
            RtkLocationManager.getInstance().Init();

            RtkLocationManager.getInstance().setDataKind(RtkLocationManager.DataKind.bluetooth);

            RtkLocationManager.getInstance().StartTalk();

            RtkLocationManager.getInstance().SetSvrKind(RtkLocationManager.SvrKind.Rtk);

            RtkLocationManager.getInstance().StartBtGps();
        }, 2000);
    }


    @Override
    public void onBackPressed() {

        if(mIsStartRG){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("알림");
            dlg.setMessage("길안내를 종료하시겠습니까.");
            dlg.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StopRG(true);
                        }
                    });
            dlg.setNegativeButton("아니요", null);
            dlg.create().show();
        }
        else if (frg_tour.isVisible()) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("알림");
            dlg.setMessage("휠내비길 앱을 종료하시겠습니까.");
            dlg.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            beSureToTerminate();
                        }
                    });
            dlg.setNegativeButton("아니요", null);
            dlg.create().show();
        } else if (frg_poi.isVisible()) {
            ShowFrg(App.FrgKind.TOUR);
        } else{
            ShowFrg(App.FrgKind.POI);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }

        mJbGuide.destroyRouteGuide();
    }

    // 투어 화면 표시
    public void CheckDeepLink() {

        ShowFrg(App.FrgKind.TOUR);

    }

    /************************************************
     * TTS
     ************************************************/

    public void StartTTS() {
        // The language is set to Korean in the init callback, and only when initialisation did not
        // report an error.
        mTts = new TextToSpeech(NaviAvt.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    mTts.setLanguage(Locale.KOREAN);
                }
            }
        });
    }

    /**
     * QUEUE_ADD lets prompts play one after another instead of cutting off the one being spoken.
     * Any exception, including a null mTts after onDestroy, is logged and the message is dropped.
     */
    public void PlayTTS(String pMsg) {
        try {

            mTts.setSpeechRate(1);
            if (Build.VERSION.SDK_INT >= 21) {
                mTts.speak(pMsg, TextToSpeech.QUEUE_ADD, null, null);
            } else {
                mTts.speak(pMsg, TextToSpeech.QUEUE_ADD, null);
            }

        } catch (Exception e) {
            Log.e("", "Exception:" + e.getMessage());
            return;
        }
    }

    /**
     * Queues this update's prompts in order: the turn prompt when it is not empty, then the basic
     * guides, then the distance guides. The debug panel receives the guidance text.
     */
    public void PlayTTSAll() {
        ArrayList<String> tts = new ArrayList<>(); //리스트 동적 생성함.
        String msg = "";

        String tbt = mRemainGuideInfo.GetTTSTBT();

        if (!tbt.equals("")) // tbt 가 "" 아닌경우 추가함
            tts.add(tbt);

        tts.addAll(mRemainGuideInfo.GetTTSGuideBasic());
        tts.addAll(mRemainGuideInfo.GetTTSGuideDist1());

        dg_tv_info.setText(mRemainGuideInfo.dg_guideinfo);

        mRemainGuideInfo.GetSafeCode();

        for (String it : tts) {
            PlayTTS(it);
        }

        for (String it : tts) {
            msg += it + "\r\n";
        }

    }


    public String gs(int resid) {
        return getResources().getString(resid);
    }

    /**
     * Appends one line per fix, longitude first. For example, lat 1.5, lng 2.5, accuracy 3,
     * bearing 0 and speed 0 give "2.5, 1.5, 3.0, 0.0, 0.0". The file is opened in append mode and
     * closed for every fix, and write errors are only logged.
     */
    public void WriteGps(double lat, double lng, float accuracy, float bearing, float velocity) {
        try {
            if (mFileName.equals("")) return;

            BufferedWriter bw = new BufferedWriter(new FileWriter(mFileName, true));
            bw.write(String.valueOf(lng) + ", " + String.valueOf(lat) + ", " + String.valueOf(accuracy) + ", " + String.valueOf(bearing) + ", " + String.valueOf(velocity) + "\r\n");
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("에러", "writegps : " + e.getMessage());
        }
    }



    /**
     * Fetches a route from the TMap service, from the map's location point to pEndPt, on a
     * background thread. It is drawn in thin blue under App.TMAP_DEFAULT_PATH, and any failure is
     * ignored.
     */
    public void FindTMapPath(final TMapPoint pEndPt) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    TMapPolyLine line;
                    TMapPoint startPt = mTMapView.getLocationPoint();
                    try {
                        line = new TMapData().findPathData(
                                startPt, pEndPt);
                        line.setLineColor(Color.BLUE);
                        line.setLineWidth(2);
                        mTMapView.addTMapPolyLine(App.TMAP_DEFAULT_PATH, line);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }

    }

    /**
     * Same as FindTMapPath, but asks for a pedestrian route type.
     */
    public void FindTMapPathWithType(final TMapPoint pEndPt) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    TMapPolyLine line;
                    TMapPoint startPt = mTMapView.getLocationPoint();
                    try {
                        line = new TMapData().findPathDataWithType(TMapData.TMapPathType.PEDESTRIAN_PATH, startPt, pEndPt);

                        line.setLineColor(Color.BLUE);
                        line.setLineWidth(2);
                        mTMapView.addTMapPolyLine(App.TMAP_DEFAULT_PATH, line);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Debug route request through the four fixed test markers, as a walking route. A body goes to
     * parserJson and a failure is shown as a toast; there is no fallback and no layout change.
     */
    protected void VirtualRequestHttpRouteGuide() {

        HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);

        JsonObject jsonObject = new JsonObject();
        JsonArray data = new JsonArray();
        for (CustomMarker mCustomMarker : mCustomMakers) {
            JsonObject lc = new JsonObject();
            lc.addProperty("latitude", mCustomMarker.getLatitude());
            lc.addProperty("longitude", mCustomMarker.getLongitude());
            data.add(lc);
        }
        jsonObject.add("locations", data);
        jsonObject.addProperty("service", App.ROUTE_WALK);

        httpRetrofit.getService().getRoutePlan(jsonObject).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject != null) {
                    parserJson(jsonObject);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Draws the road links from the json_link.geojson asset as plain lines with ids 1, 2, 3… in
     * feature order. Each feature contributes only its first coordinate list. GeoJSON stores
     * positions as longitude then latitude, hence TMapPoint(p[1], p[0]). Read or parse errors are
     * logged, and the stream is closed in every case.
     */
    public void ShowRoad() {
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open("json_link.geojson");

            StringWriter writer = new StringWriter();

            IOUtils.copy(is, writer);
            String jsonString = writer.toString();
            Gson gson = new Gson();

            Log.d("asset", jsonString);
            JLink feature = gson.fromJson(jsonString, JLink.class);
            int cnt = 0;
            for (JLink.Feature f : feature.features) {
                cnt++;
                Log.d("피쳐", "--------------------------------");
                TMapPolyLine tPoly = new TMapPolyLine();

                for (double[] p : f.geometry.coordinates.get(0)) {
                    Log.d("x", String.valueOf(p[0]));
                    Log.d("y", String.valueOf(p[1]));
                    tPoly.addLinePoint(new TMapPoint(p[1], p[0]));
                }

                mTMapView.addTMapPolyLine(String.valueOf(cnt), tPoly);
            }
            Log.d("aaa", "bbb");


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "예외발생:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Wires the debug panel: marker dump, CSV logging start, manual, simulated and log-replay
     * driving, and the spoken-notice distance. Replay entries read "longitude,latitude", so
     * "2.5,1.5" becomes TMapPoint(1.5, 2.5).
     */
    public void InitDebug(){
        Button dg_bt_Tbt = findViewById(R.id.dg_bt_Tbt);
        dg_bt_Tbt.setOnClickListener(v ->dg_ShowRemainAllMarker());

        Button dg_bt_clearGps = findViewById(R.id.dg_bt_clearGps);
        dg_bt_clearGps.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                mIsStartLogCsv = true;

                Log.d("로그", "csv : " + mLogCsv);

            }
        });

        Button dg_bt_manualDrive = findViewById(R.id.dg_bt_manualDrive);
        dg_bt_manualDrive.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Manual mode toggles together with guidance. Turning it on starts guidance so
                // tapped points are guided; turning it off stops guidance with the spoken message.
                if(mIsManualDrive){
                    mIsManualDrive = false;
                    ((Button)findViewById(R.id.dg_bt_manualDrive)).setText("수동주행");
                    StopRG(true);

                }
                else{
                    mIsManualDrive = true;
                    ((Button)findViewById(R.id.dg_bt_manualDrive)).setText("수동주행중");
                    StartRG();
                }
            }
        });

        Button dg_bt_simulatedrive = findViewById(R.id.dg_bt_simulateDrive);
        dg_bt_simulatedrive.setOnClickListener(v -> SimulateDrive());

        Button dg_bt_logvirtualroute = findViewById(R.id.dg_bt_logVirtualRoute);
        dg_bt_logvirtualroute.setOnClickListener(v -> LogVirtualRoute());

        Button dg_bt_logvirtualdriving = findViewById(R.id.dg_bt_logVirtualDriving);
        dg_bt_logvirtualdriving.setOnClickListener(v -> LogVirtualDriving());

        // 로그 기반 주행용 좌표 (경도,위도)
        String[] temp = getResources().getStringArray(R.array.log_virtual_driving);
        for(String t : temp){
            String[] lonlat = t.split(",");
            mVirtualLoc.add(new TMapPoint(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0])));
        }

        dg_tv_marker = findViewById(R.id.dg_tv_marker);

        // TTS 안내 거리 저장 이벤트
        Button dg_bt_saveDistance = findViewById(R.id.dg_bt_saveDist);
        dg_bt_saveDistance.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {

                EditText editText = findViewById(R.id.dg_et_dist);
                // The field must hold an integer; the value replaces App.DIST_TTSGUIDE_NOTICE.
                App.DIST_TTSGUIDE_NOTICE = Integer.parseInt(editText.getText().toString());

            }
        });

    }

    // 지정된 두 지점 중 하나와의 거리가 dg_et_skip 값보다 가까우면 true
    public boolean CheckMapMatchingSkip(double lat, double lng) {
        try {
            double skipDist = Integer.parseInt(((EditText) findViewById(R.id.dg_et_skip)).getText().toString());

            double dist1 = distance(lat, lng, 33.4482895, 126.658789, "meter");
            Log.d("건너뛰기", "체크거리 1 : " + dist1);
            double roundDist1 = Math.round(dist1 * 100.0) / 100.0;
            String msg = "1: " + roundDist1 + " , ";
            ((Button) findViewById(R.id.dg_bt_saveDist)).setText(msg);
            if (roundDist1 < skipDist) return true;

            double roundDist2 = Math.round(distance(lat, lng, 33.4473221, 126.6604596, "meter") * 100.0) / 100.0;
            Log.d("건너뛰기", "체크거리 2 : " + roundDist2);
            msg = msg + "2: " + roundDist2;
            ((Button) findViewById(R.id.dg_bt_saveDist)).setText(msg);
            if (roundDist2 < skipDist) return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "예외발생:" + e.getMessage());
        }
        return false;
    }

    public void dg_Show_dg_tv_info_route (String msg){
        dg_tv_info_route.setText(msg);
    }

    // 두 좌표 사이 거리 (unit : "kilometer", "meter", 그 외는 마일)
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        if (unit == "kilometer") {
            dist = dist * 1.609344;
        } else if (unit == "meter") {
            dist = dist * 1609.344;
        }
        return dist;
    }

    // P1 에서 P2 로의 방위각 (0 ~ 360도)
    public static short bearingP1toP2(double p1Lat, double p1Lng, double p2Lat, double p2Lng) {
        double lat1Rad = p1Lat * (Math.PI / 180);
        double lng1Rad = p1Lng * (Math.PI / 180);
        double lat2Rad = p2Lat * (Math.PI / 180);
        double lng2Rad = p2Lng * (Math.PI / 180);

        double radianDistance = Math.acos(Math.sin(lat1Rad) * Math.sin(lat2Rad)
                + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.cos(lng1Rad - lng2Rad));
        double radianBearing = Math.acos((Math.sin(lat2Rad) - Math.sin(lat1Rad) * Math.cos(radianDistance))
                / (Math.cos(lat1Rad) * Math.sin(radianDistance)));

        double trueBearing;
        if (Math.sin(lng2Rad - lng1Rad) < 0) {
            trueBearing = 360 - radianBearing * (180 / Math.PI);
        } else {
            trueBearing = radianBearing * (180 / Math.PI);
        }
        return (short) trueBearing;
    }

    private static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    private static double rad2deg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    /**
     * Drives the two replay loops. Each message feeds one point to procRouteGuide with fixed
     * accuracy 1.1, bearing 0.2 and speed 2.3, then posts the next step 2 s later.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case SIMULATE_DRIVE_ID: // 모의주행

                    // A simulation step removes any pending log-replay step, so a running log
                    // replay stops.
                    mapHandler.removeMessages(LOG_VIRTUAL_DRIVE_ID);

                    // Switching simulation off lets the next pending step return without posting
                    // another.
                    if(mIsSimulateDrive == false) return;

                    // After the last route point the loop resets its index, drops the fix trace
                    // and stops guidance with the spoken message.
                    if(mSimulateIdx > mRouteLine.mPoints.size()-1){
                        // stop
                        mSimulateIdx = 0;
                        mGpsPath = new TMapPolyLine();
                        mTMapView.removeTMapPolyLine("gps2");
                        mIsSimulateDrive = false;
                        StopRG(true);
                    }
                    else{

                        TMapPoint tp = mRouteLine.mPoints.get(mSimulateIdx);
                        mSimulateIdx++;
                        mGpsPath.addLinePoint(tp);
                        mTMapView.addTMapPolyLine("gps2", mGpsPath);

                        procRouteGuide(tp, 1.1f, .2f, 2.3f);

                        mWalkPath.addLinePoint(tp);
                        mTMapView.addTMapPolyLine("walk", mWalkPath);

                        mapHandler.sendEmptyMessageDelayed(SIMULATE_DRIVE_ID, SIMULATE_DRIVE_INTERVAL);
                    }

                    break;
                case LOG_VIRTUAL_DRIVE_ID: // 로그 기반 주행

                    // Removing pending copies first keeps a single replay chain even if a step was
                    // posted twice.
                    mapHandler.removeMessages(LOG_VIRTUAL_DRIVE_ID);

                    // Past the last point the replay just ends; guidance is left running.
                    if (mVirtualIdx > mVirtualLoc.size() - 1) {
                        mVirtualRunning = false;
                        return;
                    }

                    TMapPoint tp = mVirtualLoc.get(mVirtualIdx);
                    mVirtualIdx++;
                    mGpsPath.addLinePoint(tp);
                    mTMapView.addTMapPolyLine(TMAP_ID_GPSPATH, mGpsPath);

                    TMapPoint tmp = new TMapPoint(tp.getLatitude(), tp.getLongitude());
                    procRouteGuide(tmp, 1.1f, .2f, 2.3f);

                    // Each replay step also moves the first fixed test marker to the replayed
                    // point.
                    mCustomMakers[0].setTMapPoint(tmp);

                    mWalkPath.addLinePoint(tmp);
                    mTMapView.addTMapPolyLine("walk", mWalkPath);
                    mapHandler.sendEmptyMessageDelayed(LOG_VIRTUAL_DRIVE_ID, LOG_VIRTUAL_DELAY_MILLI);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both replays step every 2000 ms; the two ids tell mapHandler which loop a message belongs
     * to.
     */
    private static final int SIMULATE_DRIVE_INTERVAL = 2000; // 모의주행 시간간격
    private static final int LOG_VIRTUAL_DELAY_MILLI = 2000;
    private static final int LOG_VIRTUAL_DRIVE_ID = 1023;
    private static final int SIMULATE_DRIVE_ID = 1024;


    /**
     * Simulated driving along the last loaded plan, refused while guidance runs. If simulation is
     * on while guidance is off, a press only switches it off. Otherwise the plan string is parsed
     * into mRouteLine, its markers are added with ids 0, 1, 2…, and the map is centred on the
     * first point. Then guidance starts and the first step is posted 2 s later. With no plan
     * loaded, Gson returns null for the empty string, the next call throws into the catch and the
     * mode is switched back off.
     */
    public void SimulateDrive(){

        if(mIsStartRG) return;

        if(mIsSimulateDrive){
            mIsSimulateDrive = false;
            ((Button)findViewById(R.id.dg_bt_simulateDrive)).setText("모의주행");
            return;
        }

        mIsSimulateDrive = true;
        ((Button)findViewById(R.id.dg_bt_simulateDrive)).setText("모의주행중");

        // 탐색된 경로로 모의주행 경로 생성
        try {

            mRouteLine = mGson.fromJson(mJStrRoutePlan, LinePath.class);
            mRouteLine.Refine(mContext);

            for(int i = 0; i< mRouteLine.mMarkers.size(); i++){
                mTMapView.addMarkerItem(String.valueOf(i), mRouteLine.mMarkers.get(i));
            }

            // 중심좌표 첫 시작 부분
            mTMapView.setCenterPoint(mRouteLine.mPoints.get(0).getLongitude(), mRouteLine.mPoints.get(0).getLatitude());

        }
        catch (Exception e){
            Toast.makeText(this, "모의주행을 할수 없음", Toast.LENGTH_SHORT).show();
            String msg = "모의주행을 할수 없음\r\n";
            msg += e.getMessage();
            dg_tv_info.setText(msg);

            Log.e("", "예외발생:" + e.getMessage());
            // Without a route there is nothing to drive along.
            mIsSimulateDrive = false;
            ((Button)findViewById(R.id.dg_bt_simulateDrive)).setText("모의주행");
            return;
        }

        StartRG();
        mapHandler.sendEmptyMessageDelayed(SIMULATE_DRIVE_ID, SIMULATE_DRIVE_INTERVAL);

    }

    /**
     * Starts guidance on every press, but starts the replay only when it is not already running.
     * The zoom is set to 18 and the first point follows after 2 s.
     */
    protected void LogVirtualDriving() {
        StartRG();
        if (!mVirtualRunning) {
            Toast.makeText(NaviAvt.this, "경로안내를 시작합니다.", Toast.LENGTH_SHORT).show();
            mVirtualIdx = 0;
            mVirtualRunning = true;
            mTMapView.setZoomLevel(18);
            mapHandler.sendEmptyMessageDelayed(LOG_VIRTUAL_DRIVE_ID, LOG_VIRTUAL_DELAY_MILLI);
        }
    }

    /**
     * Stops guidance, shows the four fixed test markers centred, and requests the walking route
     * through them.
     */
    protected void LogVirtualRoute(){

        StopRG(true);

        for (CustomMarker customMarker : mCustomMakers) {
            setBaseInfoToMarker(customMarker.mMarkerItem, customMarker.mResId, customMarker.mTitle, true);

        }
        VirtualRequestHttpRouteGuide();

    }

    /**
     * Screen states applied by SetNaviLayout: route shown before the start, plain map, and active
     * guidance.
     */
    public enum NaviLayout {
        READY_RG,
        MAP,
        START_RG
    }
}
