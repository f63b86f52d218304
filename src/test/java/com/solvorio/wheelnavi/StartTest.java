package com.solvorio.wheelnavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void introGivesWayToTourList() {
        NaviAvt avt = Robolectric.buildActivity(NaviAvt.class).setup().get();
        assertEquals(View.VISIBLE, avt.findViewById(R.id.iv_intro).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, avt.findViewById(R.id.iv_intro).getVisibility());
        assertEquals(true, avt.frg_tour.isVisible());
    }
}
