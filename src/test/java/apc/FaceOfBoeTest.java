/*
 * Checks FaceOfBoe's angle helpers on fixed values, all in radians.
 */
package apc;

import org.junit.Test;

import static java.lang.Math.PI;
import static org.junit.Assert.assertEquals;

public class FaceOfBoeTest {

    @Test
    public void anglesAreMeasuredClockwiseFromNorthAndNormalised() {
        FaceOfBoe robot = new FaceOfBoe();
        // From (0,0) heading north, (10,10) lies at PI/4. Heading east instead, (0,10) is a
        // quarter turn to the left, so the result is -PI/2.
        assertEquals(PI / 4, robot.calculateBearingToXYRadians(0, 0, 0, 10, 10), 1e-9);
        assertEquals(-PI / 2, robot.calculateBearingToXYRadians(0, 0, PI / 2, 0, 10), 1e-9);
        // Absolute results are wrapped by whole turns into 0..2PI, and relative ones into -PI..PI.
        assertEquals(1.5 * PI, robot.normalizeAbsoluteAngleRadians(-PI / 2), 1e-9);
        assertEquals(PI / 2, robot.normalizeAbsoluteAngleRadians(2.5 * PI), 1e-9);
        assertEquals(-PI / 2, FaceOfBoe.normalizeRelativeAngleRadians(1.5 * PI), 1e-9);
        assertEquals(PI / 2, FaceOfBoe.normalizeRelativeAngleRadians(-1.5 * PI), 1e-9);
        assertEquals(0.3, FaceOfBoe.normalizeRelativeAngleRadians(0.3), 1e-9);
    }
}
