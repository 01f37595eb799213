/*
 * Draws into fresh images to check that PaintRobotPath joins the consecutive points of one name
 * and restarts the path when the time goes back.
 */
package jmb;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PaintRobotPathTest
{
	private static final int RED = Color.RED.getRGB();

	@Test
	public void joinsEachCallToTheLastAndStartsAfreshInANewRound()
	{
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		PaintRobotPath.onPaint(g, "trail", 5, 10, 10, Color.RED);
		PaintRobotPath.onPaint(g, "trail", 6, 50, 10, Color.RED);
		assertEquals(RED, image.getRGB(30, 10));

		image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		g = image.createGraphics();
		// Time 0 is below the stored time 6, so the path restarts at (10,50). Had the old path
		// been kept, its segment would be redrawn through (30,10) and the joining line would cross
		// (30,30).
		PaintRobotPath.onPaint(g, "trail", 0, 10, 50, Color.RED);
		PaintRobotPath.onPaint(g, "trail", 1, 50, 50, Color.RED);
		assertEquals(RED, image.getRGB(30, 50));
		assertNotEquals(RED, image.getRGB(30, 10));
		assertNotEquals(RED, image.getRGB(30, 30));
	}
}
