/*
 * Checks the tour list and the POI screen of NaviAvt against the fake server in stubs.Phone. It
 * covers the region rows and their images, choosing a tour, recommended routes listed ahead of
 * plain POIs, requests that fail or answer after the screen is gone, and the course link. rows()
 * reads the text of each row laid out in a list, while pois() reads the data App holds for the
 * adapter, which can be more than the screen shows. launch() clears the chosen tour and waits for
 * the tour list before each test.
 */
package com.solvorio.wheelnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TourTest {
    Phone phone = new Phone();
    NaviAvt avt;

    @Before
    public void launch() throws Exception {
        // gGoalTour is static, so a tour chosen in an earlier test would otherwise still be the
        // goal here.
        App.gGoalTour = null;
        avt = phone.launch(null);
        phone.idleUntil(() -> rows(R.id.rv_tour).size() > 0, 10);
    }

    @After
    public void finish() throws Exception {
        phone.finish();
    }

    List<String> rows(int list) {
        ViewGroup rv = avt.findViewById(list);
        List<String> rc = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // The text is taken from the last child of each row, so the row layout must keep its
            // title as the last child.
            rc.add(((TextView) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1)).getText().toString());
        }
        return rc;
    }

    /** The POI list as the adapter holds it: more rows than the screen shows. */
    List<String> pois() {
        App app = (App) avt.getApplication();
        List<String> rc = new ArrayList<>();
        // Recommended entries get the same [추천] prefix the list shows, and with no POI answer yet
        // the result is empty.
        if (app.gPoiInfo != null) app.gPoiInfo.poi.forEach(p -> rc.add((p.isRecommend ? "[추천] " : "") + p.name));
        return rc;
    }

    int imageOf(ImageView iv) {
        // Robolectric's shadow keeps the resource id the drawable was created from, so images are
        // compared by id.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tourListShowsRegionsWithImages() {
        assertEquals(Arrays.asList("월정리 해변", "함덕 해수욕장", "김녕 해안길", "행원 풍력단지"), rows(R.id.rv_tour));
        RecyclerView rv = avt.findViewById(R.id.rv_tour);
        assertEquals(R.drawable.tour_list_02, imageOf(rv.getChildAt(0).findViewById(R.id.iv_tour_item)));
        // region code 45 has no image of its own
        assertEquals(R.drawable.tour_list_default, imageOf(rv.getChildAt(3).findViewById(R.id.iv_tour_item)));
    }

    @Test
    public void choosingTourListsRecommendedRoutesFirstThenPois() {
        RecyclerView rv = avt.findViewById(R.id.rv_tour);
        // The click goes to the row's image view, not to its text.
        rv.getChildAt(0).findViewById(R.id.iv_tour_item).performClick();
        phone.idleUntil(() -> pois().size() == 6, 10);
        assertEquals(2, App.gGoalTour.region_code);
        assertTrue(avt.frg_poi.isVisible());
        assertEquals("월정리 해변", ((TextView) avt.findViewById(R.id.tv_poifrg_title)).getText().toString());
        assertEquals(R.drawable.tour_list_02, imageOf(avt.findViewById(R.id.iv_poifrg_title)));
        assertEquals(Arrays.asList("[추천] 월정리 해변 산책 코스", "[추천] 월정리 전망대 코스", "월정리 카페거리",
                "월정리 해변 전망대", "월정리 모래 쉼터", "월정리 계단 해안"), pois());
        // The adapter holds all six entries while fewer may be laid out, so only the first shown
        // row is compared.
        assertEquals(6, ((RecyclerView) avt.findViewById(R.id.rv_poi)).getAdapter().getItemCount());
        assertEquals("[추천] 월정리 해변 산책 코스", rows(R.id.rv_poi).get(0));
    }

    @Test
    public void tourWithoutRecommendationListsOnlyItsPois() {
        phone.click("함덕 해수욕장");
        phone.idleUntil(() -> rows(R.id.rv_poi).size() > 0, 10);
        // With a recommendation answer whose mesh_id is 0, the list shows only the tour's POIs and
        // no [추천] rows.
        assertEquals(0, ((App) avt.getApplication()).gRecommendInfo.mesh_id);
        assertEquals(Arrays.asList("함덕 서우봉 입구", "함덕 해변 무장애 데크"), rows(R.id.rv_poi));
    }

    @Test
    public void failedRecommendationStillListsPois() {
        phone.server.down.add("/getRecommendRoute");
        phone.click("월정리 해변");
        phone.idleUntil(() -> rows(R.id.rv_poi).size() > 0, 10);
        // With the recommendation request down, gRecommendInfo stays null and the four plain POIs
        // are still listed.
        assertNull(((App) avt.getApplication()).gRecommendInfo);
        assertEquals(4, rows(R.id.rv_poi).size());

        // an error status instead of the recommendations
        phone.server.down.clear();
        phone.server.failing.add("/getRecommendRoute");
        // Going back and choosing the tour again sends both requests anew, this time against the
        // failing route.
        avt.onBackPressed();
        phone.click("월정리 해변");
        phone.idleUntil(() -> rows(R.id.rv_poi).size() > 0, 10);
        assertEquals(4, rows(R.id.rv_poi).size());
    }

    @Test
    public void poiRequestToServerThatIsDownSaysSo() {
        phone.server.down.add("/getTouristPOI");
        phone.click("월정리 해변");
        phone.idleUntil(() -> ShadowToast.getLatestToast() != null, 10);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(0, rows(R.id.rv_poi).size());

        // answers that come after the POI screen is gone are dropped
        ShadowToast.reset();
        // Both requests for region 2 are started and the POI fragment is removed at once; 1.5 s
        // later, neither answer has shown a toast.
        avt.PoiFrg_RequestHttpRecomRoute(2);
        avt.PoiFrg_RequestHttpPoiList(2);
        avt.getSupportFragmentManager().beginTransaction().remove(avt.frg_poi).commitNow();
        phone.idle(1.5);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void courseRowOpensTheToursCoursePage() {
        phone.click("함덕 해수욕장");
        avt.findViewById(R.id.ll_poifrg_mapurl).performClick();
        Intent intent = shadowOf(avt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(App.cRecommendCourceUrl[5], intent.getDataString());

        // With no tour chosen, the course row starts no activity.
        App.gGoalTour = null;
        avt.findViewById(R.id.ll_poifrg_mapurl).performClick();
        assertNull(shadowOf(avt).getNextStartedActivity());
    }
}
