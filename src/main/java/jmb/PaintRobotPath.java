package jmb;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the trail of each robot, keeping one path per robot name.
 */
public class PaintRobotPath
{
	private static Map<String, PathHelper> paths = new HashMap<String, PathHelper>();

	/**
	 * Extends the robot's path to (x, y) and draws it in the colour; a time earlier than the last
	 * one means a new round, so the path starts afresh there.
	 */
	public static void onPaint(Graphics2D g, String name, long time, double x, double y, Color colour)
	{
		PathHelper p = paths.get(name);
		if (p == null || time < p.rTime)
		{
			p = new PathHelper();
			p.rName = name;
			p.rPath = new GeneralPath();
			p.rPath.moveTo(x, y);
			paths.put(name, p);
		}
		else
			p.rPath.lineTo(x, y);
		p.rTime = time;
		p.rColor = colour;
		g.setColor(p.rColor);
		g.draw(p.rPath);
	}
}
