/*
 * Streams NTRIP correction data from a list of casters on a background thread and hands each
 * received chunk to a listener. InitRtkSvrList fills the shared static list, and rtkProc starts a
 * thread that takes one entry, sends an HTTP/1.0 GET with Basic authentication and checks the
 * reply. While the stream lasts it forwards bytes; after any failure or end of stream it waits and
 * moves to the next entry, wrapping around. The loop stops when Finish clears mIsContinue, or when
 * a later rtkProc call replaces mThread. rtkProc does not set mIsContinue back to true, so after
 * Finish a new thread exits at once unless SetContinue(true) runs first.
 */
package com.solvorio.wheelnavi.rtkutil;

import android.util.Log;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class RtkServer {
    public static String TAG = "RtkServer";
    public static ArrayList<Ntrip> mNtrips = new ArrayList<Ntrip>();
    private static volatile boolean mIsContinue = true;
    /** The corrections thread that rtkProc started last; an earlier one ends. */
    private static volatile Thread mThread;
    /**
     * Milliseconds slept after each read, so with 2000 at most one chunk of up to 4096 bytes is
     * forwarded every 2 s, and data waits in the socket in between.
     */
    public static int mRtkInterval = 2000;
    /**
     * Set true once a caster accepts the request and false again when that socket is closed in the
     * finally block.
     */
    public static boolean mIsRtkSvrConnect = false;

    public static void SetContinue(boolean isContinue){
        mIsContinue = isContinue;
    }

    /**
     * Appends without clearing, so a second call adds each caster twice and every round of the
     * rotation then visits each one twice.
     */
    public static void InitRtkSvrList()
    {
        mNtrips.add(new Ntrip("gnssdata.or.kr",2101,"ntrip.user@mail.example","YOUR_NTRIP_PASSWORD","JJBG-RTCM31"));
        mNtrips.add(new Ntrip("gnssdata.or.kr",2101,"ntrip.user@mail.example","YOUR_NTRIP_PASSWORD","CHJU-RTCM31"));
        mNtrips.add(new Ntrip("gnssdata.or.kr",2101,"ntrip.user@mail.example","YOUR_NTRIP_PASSWORD","SSAN-RTCM31"));


    }

    public static void rtkProc(RtkSvrListener pListener){
        mThread = new Thread(){
            public void run(){
                Socket sock = null;
                int nGetCnt = 0;
                // With an empty list the thread ends without trying any connection.
                if (mNtrips.size() < 1) return;
                while (true) {
                    if (!mIsContinue || mThread != this) break;
                    try {

                        Log.i("rtk"," >>>>>>>> rtkproc 서버 접속시작:"+ mNtrips.get(nGetCnt).GetUrl() +":"+ mNtrips.get(nGetCnt).GetPort());
                        sock = new Socket(mNtrips.get(nGetCnt).GetUrl(), mNtrips.get(nGetCnt).GetPort());
                        // A caster that stays silent for 20 s makes read throw, and the catch
                        // below sends the loop on to the next entry.
                        sock.setSoTimeout(20000);
                        PrintWriter outputStream = new PrintWriter(sock.getOutputStream());
                        // NTRIP request with basic authentication
                        String pStrAuth = mNtrips.get(nGetCnt).GetUserID() + ":" + mNtrips.get(nGetCnt).GetUserPW();
                        // getBytes() uses the platform default charset, so non-ASCII credentials
                        // encode differently on different platforms.
                        String encodingAuth = BaseEncoding.base64().encode(pStrAuth.getBytes());
                        outputStream.write("GET /" + mNtrips.get(nGetCnt).GetMountPoint() + " HTTP/1.0\r\nUser-Agent: gnss-client-test/1.0\r\nAuthorization: Basic " + encodingAuth + "\r\n\r\n");
                        outputStream.flush();
                        byte[] buff = new byte[4096];
                        // Only a served mount point answers ICY 200 OK; an error or the source
                        // table is no correction data.
                        int nRead = sock.getInputStream().read(buff);
                        // The first read may hold only part of the reply, and -1 means the caster
                        // closed the connection; both are treated as a refusal.
                        if (nRead < 0 || !new String(buff, 0, nRead, StandardCharsets.ISO_8859_1).startsWith("ICY 200 OK")) {
                            throw new IOException("NTRIP 접속 거부 : " + mNtrips.get(nGetCnt).GetMountPoint());
                        }
                        mIsRtkSvrConnect = true;
                        // The bytes from the first read are only checked, never forwarded; only
                        // later reads reach the listener.
                        while (nRead > -1 && mIsContinue && mThread == this) {
                            nRead = sock.getInputStream().read(buff);

                            if (nRead > 0) {
                                // buff is reused for every read, so the listener gets its own copy
                                // of exactly nRead bytes.
                                final byte[] rev = Arrays.copyOf(buff, nRead);
                                pListener.receive(rev);
                            }
                            try {
                                Thread.sleep(mRtkInterval);
                            } catch (Exception ee) {
                            }
                        }
                        outputStream.close();
                    } catch (Exception ae) {
                        // Any failure, including a refusal or a timeout, is only logged, and the
                        // outer loop continues.
                        ae.printStackTrace();
                    } finally {
                        try {
                            if (sock != null) {
                                sock.close();
                                mIsRtkSvrConnect = false;
                            }
                        } catch (Exception ae1) {
                        }
                        Log.i("rtk", ">>>>>>>>>> rtkProc 접속종료");
                    }
                    try {
                        // This 3 s pause comes before every reconnect, even after a stream that
                        // ended normally.
                        Thread.sleep(3000);
                    } catch (Exception ee) {
                    }
                    // With three entries the order is 0, 1, 2, 0, and so on, one step per ended
                    // connection.
                    nGetCnt++;
                    if (nGetCnt >= mNtrips.size()) nGetCnt = 0;
                }
            }
        };
        mThread.start();
    }

    /**
     * Only clears the flag; the thread sees it at its next check, which can be as late as the
     * sleep or the 20 s read timeout.
     */
    public static void Finish()
    {
        SetContinue(false);
    }

}
