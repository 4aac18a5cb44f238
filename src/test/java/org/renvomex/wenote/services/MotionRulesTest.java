/*
 * Checks track smoothing at intensity 4 on one made-up walk. PathSmoothTool and its subtype
 * MeterPathSmoothTool both get the same input and must give the same kind of result.
 */
package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterPathSmoothTool;
import org.renvomex.wenote.motion.PathSmoothTool;

@RunWith(RobolectricTestRunner.class)
public class MotionRulesTest {

	/**
	 * The chart screens smooth the track with intensity 4: a single jump of the fix far off the
	 * way is dropped, the start stays, and the smoothed track keeps to the way walked.
	 */
	@Test
	public void smoothingDropsAJumpAndKeepsTheWay() {
		List<LatLng> track = new ArrayList<LatLng>();
		// Makes 21 points 0.00018 degrees of latitude apart, about 20 m each, so the walk is about
		// 400 m.
		for (int i = 0; i <= 20; i++) {
			// 20 m steps northwards, a few metres of jitter sideways, and one jump 300 m east.
			double jitter = (i % 2 == 0 ? 1 : -1) * 0.00002;
			// Point 10 moves 0.003 degrees east, about 285 m at this latitude. The others sway by
			// ±0.00002 degrees, about 2 m.
			double lng = i == 10 ? 121.4700 + 0.003 : 121.4700 + jitter;
			track.add(new LatLng(31.2300 + i * 0.00018, lng));
		}
		for (PathSmoothTool tool : new PathSmoothTool[]{new PathSmoothTool(), new MeterPathSmoothTool()}) {
			tool.setIntensity(4);
			List<LatLng> out = tool.pathOptimize(track);
			assertEquals(track.get(0), out.get(0));
			// The filter trails the fixes a little: the end lies within 3 steps of the last fix.
			assertEquals(track.get(20).latitude, out.get(out.size() - 1).latitude, 3 * 0.00018);
			// Of the 21 points, 15 to 20 must remain: at least the jump is dropped, and at most
			// six points go.
			assertTrue("" + out.size(), out.size() >= 15 && out.size() <= 20);
			for (LatLng p : out) {
				// Within 10 m of the way (0.0001 degrees of longitude are about 9.5 m here).
				assertTrue(p.toString(), Math.abs(p.longitude - 121.4700) < 0.0001);
			}
		}
	}
}
