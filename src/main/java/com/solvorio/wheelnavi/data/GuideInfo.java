package com.solvorio.wheelnavi.data;

import com.solvorio.wheelnavi.App;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The guidance engine's getGuideInfo() answer: the matched position, the remaining distance and
 * time, and the guide points still ahead (guide_list[0] is the matched position itself).
 */
public class GuideInfo {
    public MapMatching mapMatching = new MapMatching();
    public double remain_dist;
    public double remain_time;
    public ArrayList<Guide_list> guide_list = new ArrayList<>();

    // Refine() 에서 채움
    public transient String mRemainDist = "";
    public transient String mReaminTime = "";
    public transient boolean mIsArrive = false;
    public transient String dg_guideinfo = "";

    /** A turn is announced once it is this close, in metres. */
    public static final int DIST_TTSTBT_NOTICE = 30;

    static final String[] cTbtNames = {"직진", "좌회전", "왼쪽 방향", "우회전", "오른쪽 방향", "유턴", "목적지"};
    static final int[] cSafeCodes = {App.SAFE_NONE, App.SAFE_STAIR, App.SAFE_OFFROAD, App.SAFE_CAR, App.SAFE_SLOPE, App.SAFE_WARN};

    public class MapMatching {
        public double latitude;
        public double longitude;
    }

    public class Guide_list {
        public int node;
        public int seq;
        public double latitude;
        public double longitude;
        public int TBT;
        public double dist;
        public ArrayList<Guide_info> guide_info = new ArrayList<>();
    }

    public class Guide_info {
        public String guide = "";
        public double guide_lat;
        public double guide_lon;
        public int safe;
        public double dist;
    }

    /** A guide already spoken, told apart by its text and place. */
    public static class TTS_Guide {
        public String guide;
        public double lat, lng;

        public TTS_Guide(Guide_info g) {
            guide = g.guide;
            lat = g.guide_lat;
            lng = g.guide_lon;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TTS_Guide)) return false;
            TTS_Guide t = (TTS_Guide) o;
            return guide.equals(t.guide) && lat == t.lat && lng == t.lng;
        }

        @Override
        public int hashCode() {
            return Objects.hash(guide, lat, lng);
        }
    }

    // 남은 거리, 시간, 도착 여부, 디버그 정보
    public void Refine() {
        mRemainDist = remain_dist >= 1000 ? String.format("%.1f km", remain_dist / 1000) : Math.round(remain_dist) + " m";
        long min = Math.round(remain_time / 60);
        mReaminTime = min >= 60 ? (min / 60) + "시간 " + (min % 60) + "분" : min + "분";
        mIsArrive = remain_dist <= App.cCheckArriveDist;

        StringBuilder sb = new StringBuilder("남은거리 " + mRemainDist + ", 남은시간 " + mReaminTime + "\n");
        for (int i = 1; i < guide_list.size(); i++) {
            Guide_list l = guide_list.get(i);
            sb.append(l.seq).append(": ").append(cTbtNames[l.TBT]).append(' ').append(Math.round(l.dist)).append("m\n");
            for (Guide_info g : l.guide_info) {
                sb.append("  ").append(g.guide).append(' ').append(Math.round(g.dist)).append("m\n");
            }
        }
        dg_guideinfo = sb.toString();
    }

    // 다음 안내점 (없으면 목적지)
    Guide_list Next() {
        return guide_list.size() > 1 ? guide_list.get(1) : null;
    }

    public int GetTBTCode() {
        Guide_list next = Next();
        return next == null ? App.TBT_GOAL : next.TBT;
    }

    public int GetTBTDist() {
        Guide_list next = Next();
        return next == null ? 0 : (int) Math.round(next.dist);
    }

    // 회전 안내는 안내점마다 한번, 가까워졌을 때
    public String GetTTSTBT() {
        Guide_list next = Next();
        if (next == null) return "";
        if (next.latitude != App.gPreTbtLat || next.longitude != App.gPreTbtLng) {
            App.gPreTbtLat = next.latitude;
            App.gPreTbtLng = next.longitude;
            App.gIsPlayedTtsTbt = new boolean[App.gIsPlayedTtsTbt.length];
        }
        if (next.TBT == App.TBT_AHEAD || next.TBT == App.TBT_GOAL) return "";
        if (next.dist > DIST_TTSTBT_NOTICE || App.gIsPlayedTtsTbt[next.TBT]) return "";
        App.gIsPlayedTtsTbt[next.TBT] = true;
        return Math.round(next.dist) + "미터 앞 " + cTbtNames[next.TBT] + "입니다.";
    }

    // 다음 안내점 까지의 안내 정보는 처음 한번
    public ArrayList<String> GetTTSGuideBasic() {
        ArrayList<String> rc = new ArrayList<>();
        Guide_list next = Next();
        if (next == null) return rc;
        for (Guide_info g : next.guide_info) {
            TTS_Guide t = new TTS_Guide(g);
            if (App.gPlayedTTSGuides_basic.contains(t)) continue;
            App.gPlayedTTSGuides_basic.add(t);
            rc.add(Math.round(g.dist) + "미터 앞, " + g.guide);
        }
        return rc;
    }

    // 안내 정보에 가까워지면 (DIST_TTSGUIDE_NOTICE 이내) 한번 더
    public ArrayList<String> GetTTSGuideDist1() {
        ArrayList<String> rc = new ArrayList<>();
        for (int i = 1; i < guide_list.size(); i++) {
            for (Guide_info g : guide_list.get(i).guide_info) {
                if (g.dist > App.DIST_TTSGUIDE_NOTICE) continue;
                TTS_Guide t = new TTS_Guide(g);
                if (App.gPlayedTTSGuides_dist1.contains(t)) continue;
                App.gPlayedTTSGuides_dist1.add(t);
                rc.add(g.guide);
            }
        }
        return rc;
    }

    // DIST_SAFE_NOTICE 이내의 첫 안전정보 이미지, 없으면 SAFE_NONE
    public int GetSafeCode() {
        for (int i = 1; i < guide_list.size(); i++) {
            for (Guide_info g : guide_list.get(i).guide_info) {
                if (g.safe > 0 && g.safe < cSafeCodes.length && g.dist <= App.DIST_SAFE_NOTICE) return cSafeCodes[g.safe];
            }
        }
        return App.SAFE_NONE;
    }
}
