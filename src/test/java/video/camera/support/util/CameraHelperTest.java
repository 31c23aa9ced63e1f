/*
 * Robolectric tests of CameraHelper.fitSize. It writes the picture size fitted into a box into the
 * given Point and returns 0, or returns -1 and leaves the Point unchanged when a size is zero.
 */
package video.camera.support.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    @Test
    public void fitSizeKeepsTheAspectRatioInsideTheBox() {
        final Point size = new Point();
        // a wide picture fills the width, a tall one the height
        assertEquals(0, CameraHelper.fitSize(1920, 1080, 640, 480, 25, 1, size));
        // 1080 × 640 / 480 = 1440: the 4:3 picture fills the full height of the 1920×1080 box.
        assertEquals(new Point(1440, 1080), size);
        assertEquals(0, CameraHelper.fitSize(480, 480, 480, 640, 0, 0, size));
        // The 3:4 picture in the 480×480 box: 480 × 480 / 640 = 360.
        assertEquals(new Point(360, 480), size);
        assertEquals(0, CameraHelper.fitSize(1080, 1920, 1280, 720, 0, 1, size));
        // 1080 × 720 / 1280 = 607.5, cut down to 607.
        assertEquals(new Point(1080, 607), size);
        // not full screen: a quarter of the box stays free
        assertEquals(0, CameraHelper.fitSize(1080, 1920, 1280, 720, 25, 0, size));
        // Three quarters of 1080 × 607.5 gives 810 × 455.
        assertEquals(new Point(810, 455), size);
    }

    @Test
    public void fitSizeRefusesAnUnknownSize() {
        final Point size = new Point(7, 7);
        assertEquals(-1, CameraHelper.fitSize(1920, 1080, 0, 480, 25, 1, size));
        assertEquals(-1, CameraHelper.fitSize(0, 1080, 640, 480, 25, 1, size));
        // The Point still holds 7,7, so nothing was written when the size was refused.
        assertEquals(new Point(7, 7), size);
    }
}
