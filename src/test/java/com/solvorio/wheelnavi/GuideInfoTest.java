/*
 * Checks how GuideInfo turns an engine answer into spoken turn and guide texts, a safety code, and
 * arrival and remaining texts. info() and guide() build the answer as JSON, Gson parses it, and
 * Refine() runs before any getter is read. Which turns and guides were already spoken is kept in
 * static App fields. reset() therefore clears them before each test, and the info() calls inside
 * one test act as successive answers along one walk.
 */
package com.solvorio.wheelnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solvorio.wheelnavi.data.GuideInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The guidance rules on the engine's answers, as NaviAvt reads them. */
@RunWith(RobolectricTestRunner.class)
public class GuideInfoTest {
    @Before
    public void reset() {
        // These static fields outlive a test, so without clearing them a turn or guide spoken in
        // an earlier test would already count as played here.
        App.gPreTbtLat = App.gPreTbtLng = 0;
        App.gPlayedTTSGuides_basic.clear();
        App.gPlayedTTSGuides_dist1.clear();
        // A notice distance of 10 puts the guide at 9 m inside it and the one at 30 m outside it.
        App.DIST_TTSGUIDE_NOTICE = 10;
    }

    /** The engine's answer with one guide point ahead (a left turn at lat, dist m) and its guides. */
    static GuideInfo info(double remain, double lat, double dist, String guides) {
        // remain_time is remain / 0.8: a remain of 1500 gives 1875, which the arrival test expects
        // shown as 31분.
        GuideInfo g = new Gson().fromJson("{\"mapMatching\":{\"latitude\":33.5,\"longitude\":126.7},\"remain_dist\":" + remain
                + ",\"remain_time\":" + remain / 0.8 + ",\"guide_list\":[{\"TBT\":0,\"dist\":0,\"guide_info\":[]},"
                + "{\"node\":3,\"seq\":2,\"latitude\":" + lat + ",\"longitude\":126.7,\"TBT\":1,\"dist\":" + dist
                + ",\"guide_info\":[" + guides + "]}]}", GuideInfo.class);
        g.Refine();
        return g;
    }

    static String guide(String text, int safe, double dist) {
        return "{\"guide\":\"" + text + "\",\"guide_lat\":33.51,\"guide_lon\":126.71,\"safe\":" + safe + ",\"dist\":" + dist + "}";
    }

    @Test
    public void aTurnIsSpokenOnceWhenItComesNear() {
        assertEquals("", info(500, 33.51, 45, "").GetTTSTBT());
        assertEquals("25미터 앞 좌회전입니다.", info(480, 33.51, 25, "").GetTTSTBT());
        // The same turn point (latitude 33.51) is not spoken again at 15 m; the next answer moves
        // the point to 33.52, so it counts as a new turn.
        assertEquals("", info(470, 33.51, 15, "").GetTTSTBT());
        GuideInfo next = info(400, 33.52, 20, "");
        assertEquals(1, next.GetTBTCode());
        assertEquals(20, next.GetTBTDist());
        assertEquals("20미터 앞 좌회전입니다.", next.GetTTSTBT());
    }

    @Test
    public void aGuideIsSpokenOnceAndAgainWithinTheNoticeDistance() {
        GuideInfo far = info(500, 33.51, 60, guide("경사로입니다", 0, 30));
        assertEquals(Collections.singletonList("30미터 앞, 경사로입니다"), far.GetTTSGuideBasic());
        assertTrue(far.GetTTSGuideDist1().isEmpty());
        // At 9 m, inside the notice distance, the guide already spoken goes to the dist1 list
        // without its distance prefix, not to the basic list.
        GuideInfo near = info(480, 33.51, 40, guide("경사로입니다", 0, 9));
        assertTrue(near.GetTTSGuideBasic().isEmpty());
        assertEquals(Collections.singletonList("경사로입니다"), near.GetTTSGuideDist1());
        assertTrue(info(478, 33.51, 38, guide("경사로입니다", 0, 7)).GetTTSGuideDist1().isEmpty());
    }

    @Test
    public void safetyShowsOnlyWithinItsDistance() {
        assertEquals(App.SAFE_NONE, info(500, 33.51, 60, guide("계단", 1, 12)).GetSafeCode());
        assertEquals(App.SAFE_STAIR, info(500, 33.51, 60, guide("계단", 1, 10)).GetSafeCode());
        // A guide with safe 0 placed ahead of a slope guide does not hide it: the code comes from
        // the later guide at 8 m.
        List<String> both = List.of(guide("안내", 0, 3), guide("경사", 4, 8));
        assertEquals(App.SAFE_SLOPE, info(500, 33.51, 60, String.join(",", both)).GetSafeCode());
    }

    @Test
    public void arrivalWithinTheArrivalDistanceAndRemainingTexts() {
        GuideInfo far = info(1500, 33.51, 60, "");
        assertFalse(far.mIsArrive);
        assertEquals("1.5 km", far.mRemainDist);
        assertEquals("31분", far.mReaminTime);
        // Half a metre beyond App.cCheckArriveDist is not yet arrival, while exactly that distance
        // is.
        assertFalse(info(App.cCheckArriveDist + 0.5, 33.51, 10, "").mIsArrive);
        GuideInfo here = info(App.cCheckArriveDist, 33.51, 10, "");
        assertTrue(here.mIsArrive);
        assertEquals("10 m", here.mRemainDist);
    }
}
