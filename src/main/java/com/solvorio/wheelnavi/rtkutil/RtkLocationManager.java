/*
 * Supplies locations to the app from the phone's own location providers or from a paired Bluetooth
 * GNSS receiver, and passes one location per interval to a registered LocationListener. Init
 * registers the built-in providers. StartBtGps picks a bonded receiver by name and starts
 * BtThread, which connects over RFCOMM, reads NMEA text and has SetLocation fill mBtLoc;
 * correction bytes from RtkServer go back to the receiver through the same thread. StartTalk
 * starts TalkThread, which chooses a location by dataKind and sends a copy every mTalkInterval ms.
 * The threads share the volatile continue flags and the location objects, SetLocation and the copy
 * step lock the manager instance, and Finish stops the threads and the server and clears that
 * state.
 */
package com.solvorio.wheelnavi.rtkutil;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.solvorio.wheelnavi.App;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class RtkLocationManager {
    public static String TAG = "RtkLocationManager";
    private static RtkLocationManager manager;
    /**
     * The standard Serial Port Profile UUID, used to open the RFCOMM socket to the receiver.
     */
    private static final UUID BLUETOOTH_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * In TalkThread, auto selects no location at all, so nothing is sent while dataKind is left at
     * its default.
     */
    public enum DataKind { auto, built_in_gps, bluetooth, usb }
    /**
     * Only Rtk changes behaviour here: StartBtGps then starts RtkServer.
     */
    public enum SvrKind { None, Rtk, Suzip }
    /**
     * Used for permission checks, the location service, dialogs and toasts, so it must be assigned
     * before Init, StartBtGps or toast runs.
     */
    public static Activity mAct;
    public static String mBtMac;
    public static String mDeviceMacAddr = "";
    public static boolean mIsBuiltInConnect = false;
    public static boolean mIsBtConnect = false;
    public static boolean mIsBtWrite = false;
    /**
     * Fix-quality column (index 6) of the last GGA sentence parsed without error.
     */
    public static String mGnssFix = "";
    public static int mTalkInterval = 1*1000;  //화면에 뿌릴려는 주기..
    public static int mBtReadInterval = 0;  //블루투스에서 읽을려는 주기..
    /**
     * Replaced by each StartBtGps call; a BtThread whose instance is no longer stored here leaves
     * its loops.
     */
    public volatile BtThread mBtThread;
    volatile TalkThread mTalkThread;
    LocationManager mLocManager;
    LocationListener mBuiltinLocListener;
    LocationListener mLocListener = null;
    Location mBuiltinLoc;
    Location mBtLoc;
    Location mUsbLoc;
    DataKind dataKind = DataKind.auto;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket  mBtSock;
    /**
     * Gates whether TalkThread uses mBtLoc or mUsbLoc; it is true only after a GGA sentence parsed
     * fully.
     */
    boolean mIsNmeaRight = false;
    boolean mIsNmeaGgaRight = false;  //nmea 중에서 GGA 문장이 정상인지 여부.. ( 위경도를 갖는 중요한 문장이기 때문)
    /**
     * Volatile because callers set these flags while worker threads poll them.
     */
    volatile boolean mIsTalkContinue = false;
    volatile boolean mIsBtContinue = false;
    private SvrKind mSvrKind = SvrKind.None;
    /**
     * Looks up the singleton's current mBtThread on every call, so corrections follow a replaced
     * thread; the write result is ignored.
     */
    RtkSvrListener mRtkBtSvrListener = new RtkSvrListener() {
        //RTK server 로 부터 수신한 rtk 보정 데이터를 블루투스를 통해 gnss 장치에 전송..
        @Override
        public void receive(byte[] rtkData) {
            RtkLocationManager.getInstance().mBtThread.BtWriteBytes(rtkData);
        }
    };

    private RtkLocationManager(){

    }
    /**
     * Created lazily on first call; every later call returns the same instance.
     */
    public static RtkLocationManager getInstance(){
        if(manager == null){
            manager = new RtkLocationManager();
        }
        return manager;
    }
    public void Init(){
        // Both permissions are required; returning here before any successful Init leaves
        // mBuiltinLocListener null, so StartBtGps refuses to run.
        if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            toast("위치권한이 없어 실행할 수 없습니다. 권한설정후 app 을 다시 시작 하세요");
            return;
        }
        mIsBuiltInConnect = false;
        try{
            // Drops the previous registration so a repeated Init does not leave two listeners
            // feeding mBuiltinLoc; on the first call the listener is still null and this is
            // skipped.
            if(mBuiltinLocListener != null) {
                mLocManager.removeUpdates(mBuiltinLocListener);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Log.e(TAG, " mLocManager.removeUpdates() 예외발생:" + ex.getMessage());
        }
        mBuiltinLocListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                mBuiltinLoc = location;
                App.gGpsLoc = location;
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }
            @Override
            public void onProviderEnabled(String s) {
            }
            @Override
            public void onProviderDisabled(String s) {
            }
        };
        mLocManager = (LocationManager)mAct.getSystemService(Context.LOCATION_SERVICE);
        //gps_provider 상태 확인..
        boolean isGps = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The dialog only warns; registration still goes ahead, so the network provider can
        // deliver locations.
        if(!isGps){
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                    builder.setTitle("알림");
                    builder.setMessage("GPS가 사용가능한지 확인해주세요");
                    builder.setPositiveButton("확인", null);
                    builder.show();
                }
            });
        }
        // minTime and minDistance of 0 request every update; both providers share one listener, so
        // mBuiltinLoc holds whichever update arrived last.
        mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mBuiltinLocListener);
        mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mBuiltinLocListener);
        mIsBuiltInConnect = true;
    }
    public void setDataKind(DataKind kind){
        dataKind = kind;
    }
    public void SetSvrKind(SvrKind svr){
        mSvrKind = svr;
    }
    public void SetLocationListener(LocationListener listener){
        mLocListener = listener;
    }
    public void ClearLocationListener(){
        mLocListener = null;
    }
    //talk thread 시작..
    public void StartTalk(){
        // The previous thread is interrupted and ends, as it is no longer mTalkThread.
        if(mTalkThread != null) mTalkThread.interrupt();
        // Set before start so the new thread's loop condition holds on its first check.
        SetTalkContinue(true);
        mTalkThread = new TalkThread();
        mTalkThread.start();
    }
    //bt gnss 장비 검색, bt thread 시작
    public boolean StartBtGps(){
        // Preconditions: SetLocationListener and a successful Init must have been called first.
        if(mLocListener == null){
            toast("위치응답처리기가 미등록되었습니다. 앱 종료후 다시 시작하세요");
            return false;
        }
        if(mBuiltinLocListener == null) {
            toast("위치 확인 중입니다. 앱 종료후 다시 시작하세요");
            return false;
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            toast("블루투스 어댑터 이상. 블루투스 연결상태를 확인하고, 앱을 다시시작하세요");
            return false;
        }
        // Turning the adapter on does not take effect at once, so the code waits two seconds and
        // checks again with a fresh adapter reference.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            try{Thread.sleep(2000);}catch(Exception ex){}
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null){
                toast("블루투스를 사용할수 업습니다. 블루투스 사용확인 필요 (1) .");
                return false;
            }
            if(!mBluetoothAdapter.isEnabled()){
                toast("블루투스를 사용할수 없습니다. 블루투스 사용확인 필요.");
                return false;
            }
            Log.i(TAG, "gnss 블루투스 다시 enable 완료 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!mBluetoothAdapter.isEnabled()){
            toast("블루투스를 사용할수 업습니다. 블루투스 사용확인 필요.");
            return false;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        boolean bMatchedGnss = false;
        // The first bonded device whose upper-cased name starts with a listed prefix wins; for
        // example "rtk-base" becomes "RTK-BASE" and matches. With several matches the Set's
        // iteration order decides.
        for(BluetoothDevice bt:pairedDevices){
            String nm = bt.getName();
            //이름이 없는 장치는 건너뜀
            if(nm == null) continue;
            nm = nm.toUpperCase();
            if(nm.startsWith("SURVEYOR") || nm.startsWith("SIMPLE") || nm.startsWith("JIN") || nm.startsWith("LT20") || nm.startsWith("RTK") || nm.startsWith("EXPRESS")){
                bMatchedGnss = true;
                mBtMac = bt.getAddress();
                break;
            }
        }
        if(!bMatchedGnss){
            toast("블루투스에 등록된 gnss 장비를 찾을수 없습니다.");
            return false;
        }
        //블루투스 read thread 시작..
        mIsBtContinue = true;
        // The old thread is interrupted, and it also exits because mBtThread no longer refers to
        // it.
        if(mBtThread != null) mBtThread.interrupt();
        mBtThread = new BtThread();
        mBtThread.start();
        //RTK 수신 thread 시작..
        if(mSvrKind == SvrKind.Rtk){
            RtkServer.InitRtkSvrList();
            RtkServer.SetContinue(true);
            RtkServer.rtkProc(mRtkBtSvrListener);
        }
        return true;
    }
    public void SetBtContinue(boolean bval){
        mIsBtContinue = bval;
    }
    public void SetTalkContinue(boolean bval){
        mIsTalkContinue = bval;
    }
    //bluetooth  thread..
    public class BtThread extends Thread{
        private OutputStream mOutStream = null;
        //gnss(블루투스) 데이터에서 위치를 처리함...
        @Override
        public void run(){
            // Counts consecutive failed connects and is reset on success; each pass either
            // reconnects or reads until the link drops.
            int nBtConnectFailCount = 0;
            // A thread that StartBtGps has replaced ends too.
            while(mIsBtContinue && mBtThread == this){
                // Also taken on the first pass, when no socket exists yet.
                if(mBtSock == null || (!mBtSock.isConnected())) {
                    // Clearing mBtLoc and the validity flags while disconnected makes TalkThread
                    // fall back to the built-in location until a new fix is read.
                    mBtLoc = null;
                    mIsNmeaRight = false;
                    mIsNmeaGgaRight = false;
                    BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(mBtMac);
                    //bt 소켓 접속 finishing..
                    try {
                        // On the first pass mBtSock is null; the resulting exception is caught and
                        // a new socket is created below.
                        mBtSock.close();
                        mBtSock = null;
                    } catch (Exception e) {
                        Log.e("", "예외발생:" + e.getMessage());
                    }
                    try {
                        Log.i(TAG, mBtMac + " : bt 연결중... >>>>>>>>>>>>> ");
                        // connect blocks until the link is up or throws IOException.
                        mBtSock = btDev.createRfcommSocketToServiceRecord(BLUETOOTH_SPP);
                        mIsBtConnect = false;
                        mBtSock.connect();
                        mIsBtConnect = true;
                        nBtConnectFailCount = 0;
                        Log.i(TAG, "bt connect 접속 성공 >>>>>>>>>>>>>> ");
                        //bluetooth 출력 스트림 핸들러 얻기
                        mOutStream = mBtSock.getOutputStream();
                    } catch (IOException e) {
                        mIsBtConnect = false;
                        nBtConnectFailCount += 1;
                        // After the third consecutive failure (counter 1, 2, 3), the RTK server
                        // stops and the continue flag is cleared. The loop then ends after the
                        // adapter restart and the 10 s wait below, leaving only built-in
                        // locations.
                        if(nBtConnectFailCount >= 3){
                            nBtConnectFailCount = 0;
                            //rtk 서비 종료
                            RtkServer.Finish();
                            SetBtContinue(false);  //블루투스 종료
                            //접속실패 3회 누적시 블루투스 강제종료
                            //bt 소켓 접속 finishing..
                            try{
                                mBtSock.close();
                                mBtSock = null;
                            }catch(Exception ex){
                                Log.e(TAG, ">>>finsh mBtSock close 에러>>> : " + ex.getMessage());
                            }
                            Log.i(TAG, "gnss bt 종료, gps 만 운영 : 시도횟수 3");
                        }
                        Log.e(TAG, ">>>>>>>>>>>> bt 접속 실패, 시도횟수 : "+ nBtConnectFailCount + " , " +  e.getMessage());
                    }
                    try{
                        //접속 실패시 블루투스 어댑터 재시작
                        if(!mIsBtConnect){
                            mBluetoothAdapter.disable();
                            Thread.sleep(2000);
                            mBluetoothAdapter.enable();
                            Thread.sleep(2000);
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            Log.i(TAG, "gnss 블루투스 다시 enable 완료(2)");
                        }
                    }catch(Exception ex){
                        Log.e(TAG, "gnss 블루투스 다시 enable 예외발생");
                    }
                    // This wait also follows a successful connect, so reading starts about 10 s
                    // after the link comes up.
                    try{
                        //10초뒤 접속 시도..
                        Thread.sleep(10*1000);
                    }catch(Exception ex){
                    }
                } else {
                    //2.read thread
                    try {
                        // Reuses the stream obtained at connect time and fetches it only if it is
                        // missing.
                        if (mOutStream == null) {
                            mOutStream = mBtSock.getOutputStream();
                        }
                        byte[] buf = new byte[2048];
                        // read blocks, so a stopped or replaced thread sees the changed flags only
                        // when data arrives or the socket is closed (Finish closes it, which makes
                        // read throw).
                        while ((mBtSock != null) && mBtSock.isConnected() && mIsBtContinue && mBtThread == this) {
                            //1.지속적으로 데이터를 읽는다.
                            int readed = mBtSock.getInputStream().read(buf, 0, 2048);
                            // A return of -1 at end of stream just loops until isConnected turns
                            // false or read throws.
                            if (readed <= 0) {
                                continue;
                            }
                            // A new object after each reconnect, because the reconnect path clears
                            // mBtLoc; after that, SetLocation updates its fields in place.
                            if (mBtLoc == null) {
                                mBtLoc = new Location("Bluetooth_Provider");
                            }
                            //2. nmea 정보 처리하여 loc 객체 생성
                            boolean bok = SetLocation(mBtLoc, buf, readed);
                            //3. read interval
                            if (!bok) continue;
                            // Sleeps only after a buffer parsed without error; with
                            // mBtReadInterval at 0 there is effectively no pause.
                            try {
                                sleep(mBtReadInterval);
                            } catch (Exception e) {
                                Log.e("", "예외발생:" + e.getMessage());
                            }
                        }
                    } catch (Exception e3) {
                        //3.1 접속종료처리
                        try {
                            // Any read error closes and drops the socket, so the outer loop takes
                            // the reconnect path on its next pass.
                            mBtSock.close();
                            mBtSock = null;
                            mIsBtConnect = false;
                        } catch (Exception e4) {
                        }
                    }
                }
            }
            Log.i(TAG, "BtThread 종료 >>>>>>>>>>>>>> ");
        }
        //블루투스 gnss 장치에게 전송..
        public boolean BtWriteBytes(byte[] bytes){
            // Called from the RTK server side while this thread reads. mIsBtWrite reflects only
            // the last attempt: false when no stream exists yet or the write throws.
            try{
                if(mOutStream == null){
                    mIsBtWrite = false;
                    Log.e(TAG, "블루투스 mOutStream is null");
                    return false;
                }
                mOutStream.write(bytes);
                mIsBtWrite = true;
                Log.d("블루투스 쓰기완료", bytes.toString());
                return true;
            }catch(Exception ex){
                mIsBtWrite = false;
                Log.e("에러 ", "블루투스 쓰기 에러" + ex.getMessage());
                return false;
            }
        }
    }
    //talk thread (interval 로 location 전송)
    public class TalkThread extends Thread{
        /**
         * Runs until StartTalk replaces it or the talk flag is cleared.
         */
        public void run(){
            Log.i(TAG, "TalkThread 시작 >>>>>>>>>>>>>>>>>>>>> ");
            // A thread that StartTalk has replaced ends too.
            while(mIsTalkContinue && mTalkThread == this){
                Location sendLoc = null;
                // For usb and bluetooth the built-in location is the fallback. For example, right
                // after a disconnect mBtLoc is null, so mBuiltinLoc is sent until a valid GGA is
                // parsed.
                switch(dataKind){
                    case usb:
                        sendLoc = (mUsbLoc != null && mIsNmeaRight) ? mUsbLoc : mBuiltinLoc;
                        break;
                    case bluetooth:
                        sendLoc = (mBtLoc != null && mIsNmeaRight) ? mBtLoc : mBuiltinLoc;
                        break;
                    case built_in_gps:
                        sendLoc = mBuiltinLoc;
                        break;
                    default:
                        break;
                }

                // Finish may clear the listener at any time.
                LocationListener listener = mLocListener;
                // With no location or no listener, nothing is sent for this interval.
                if(sendLoc != null && listener != null){
                    // A copy taken under SetLocation's lock, so no half-applied sentence is sent.
                    synchronized (RtkLocationManager.this) { sendLoc = new Location(sendLoc); }
                    // Runs on TalkThread, not on the main thread.
                    listener.onLocationChanged(sendLoc);  //위치 화면리스너(listener) 에게 위치 전송
                }else{
                    try{
                        Log.d("rtk", "위치 location 널---\r\n");
                    }catch(Exception e){

                    }

                }
                try{
                    // The interrupt from StartTalk cuts this sleep short; the exception is
                    // swallowed and the loop condition then ends the old thread.
                    Thread.sleep(mTalkInterval);
                }catch(Exception ex){
                }
            }
            Log.i(TAG, "TalkThread 종료 >>>>>>>>>>>>>> ");
        }
    }
    //bt,usb,built_in 타입에서 발생하는 nmea 문장을 해석하여 location 객체 속성에 채우기
    // A sentence not yet ended by its newline waits here for the next read.
    private final StringBuilder nmeaSb = new StringBuilder();
    private boolean bfind = false;
    /**
     * Shares the manager's lock with TalkThread's copy step. nmeaSb and bfind persist between
     * calls, so a sentence split across two reads, e.g. "$GNGGA,...,E,4" then ",12,...\r\n", is
     * parsed once its newline arrives.
     */
    public synchronized boolean SetLocation(Location loc, byte[] pbuf, int readed){
        boolean bok = true;
        // Decoded with the platform default charset; NMEA text is ASCII.
        byte[] tbuf = Arrays.copyOfRange(pbuf, 0, readed);
        String szText = new String(tbuf);
        //2. loop nmea text..
        for(int i=0; i<szText.length(); i++){
            char ch = szText.charAt(i);
            // A new '$' discards any unterminated earlier sentence.
            if(ch =='$'){
                bfind = true;
                nmeaSb.setLength(0);
            }
            if(bfind){
                nmeaSb.append(ch);
            }
            // The newline ends a sentence; trim also strips the preceding '\r'.
            if(ch =='\n'){
                try{
                    //3. nmea 1문장 해석
                    String nmea = nmeaSb.toString().trim();
                    String[] arNma = nmea.split(",");
                    //GGA nmea 해석
                    if(nmea.contains("GGA,")){
                        // Cleared first, so a GGA sentence that throws leaves it false, and
                        // following VTG sentences then mark the data invalid too.
                        mIsNmeaGgaRight = false;
                        String szLat = arNma[2];
                        String szHem = arNma[3];
                        String szLong = arNma[4];
                        String szEw = arNma[5];
                        // An empty altitude field, as sent without a fix, makes this throw and the
                        // catch below marks the data invalid.
                        double altitude = Double.parseDouble(arNma[9]);
                        String szFix = arNma[6];
                        // Accuracy in metres by fix quality: "4" gives 0.01, "5" gives 1, "2"
                        // gives 3, and anything else, including "0" and "1", gives 5.
                        float accu = 5; //fix 가 1인경우 dgps 보정값이 없다
                        if(szFix.equals("2")) accu = 3;
                        if(szFix.equals("5")) accu = 1;
                        if(szFix.equals("4")) accu = 0.01f;
                        double tmplat =  RtkUtil.latitude2Decimal(szLat, szHem);
                        double tmplong = RtkUtil.longitude2Decimal(szLong, szEw);
                        //--- 위치객체 채우기...
                        loc.setAccuracy(accu);
                        loc.setAltitude(altitude);
                        loc.setLatitude(tmplat);
                        loc.setLongitude(tmplong);
                        loc.setTime(System.currentTimeMillis());
                        Bundle b = new Bundle();
                        b.putString("FIX", szFix);
                        // The raw fix quality is also passed to the listener in the extras under
                        // "FIX".
                        loc.setExtras(b);
                        mGnssFix = szFix;
                        mIsNmeaGgaRight = true;
                        mIsNmeaRight = true;
                    }else if(nmea.contains("VTG,")){
                        //GNSS bearing, speed 설정
                        float bearing = 0f;
                        // Fields 1 and 7 of VTG; a blank or missing field leaves 0.
                        float speed = 0.0f;
                        try{ bearing = Float.parseFloat(arNma[1]);}catch(Exception ex){}
                        loc.setBearing(bearing);
                        try{ speed = Float.parseFloat(arNma[7]);}catch(Exception ex){}
                        loc.setSpeed(speed);
                        // A VTG sentence alone cannot make the data valid; it follows the last GGA
                        // result.
                        if(mIsNmeaGgaRight){
                            mIsNmeaRight = true;
                        }else{
                            mIsNmeaRight = false;
                        }
                    }else if(nmea.contains("ZDA,")){
                        //현재시각 (사용하지 않음)
                    }
                    // Reset after every complete sentence, including ones that are not GGA or VTG.
                    nmeaSb.setLength(0);
                    bfind = false;
                    bok = true;
                }catch(Exception ex){
                    // A bad sentence abandons the rest of this buffer through the break and
                    // returns false; TalkThread falls back to the built-in location until the next
                    // good GGA.
                    ex.printStackTrace();
                    Log.e(TAG, "SetLocation nmea 파싱도중 예외발생 " + ex.getMessage());
                    mIsNmeaRight = false;
                    bok = false;
                    nmeaSb.setLength(0);
                    bfind = false;
                    break;
                }
            }
        }
        // Also true when the buffer held no complete sentence.
        return bok;
    }
    //후처리 정리할 것들....
    public void Finish(){
        //1. RTK thread 종료
        RtkServer.Finish();
        //2. thread 종료..
        SetTalkContinue(false);
        // The loops exit at their next check; TalkThread may first finish its current sleep.
        SetBtContinue(false);
        //3. 접속종료..
        try{
            // Closing makes a blocked read in BtThread throw, so that thread can end; if no socket
            // was ever made, the exception is caught here.
            mBtSock.close();
            mBtSock = null;
        }catch(Exception ex){
            Log.e(TAG, "finsh mBtSock close 에러 : " + ex.getMessage());
        }
        // TalkThread works from a local copy of the listener, so clearing it here cannot cause a
        // call on null, though one last delivery may still happen.
        ClearLocationListener();
        // The built-in registration and mBuiltinLoc are kept.
        mBtLoc = null;
        mUsbLoc = null;
        mIsNmeaRight = false;
        mIsNmeaGgaRight = false;
        mIsBtWrite = false;
    }
    /**
     * Posts to the UI thread so worker threads can call it too; needs mAct.
     */
    public void toast(String msg){
        mAct.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(mAct, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Same as toast with a short duration.
     */
    public void toastShort(String msg){
        mAct.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
