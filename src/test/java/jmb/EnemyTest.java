/*
 * Feeds Enemy hand-made ScannedRobotEvents and checks its predicted location and how it reads
 * energy drops. Each test scans a fresh Enemy over several ticks in time order and then queries
 * it.
 */
package jmb;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.ScannedRobotEvent;

import static org.junit.Assert.assertEquals;

public class EnemyTest
{
	/** A scan from (0,0), heading north, of an enemy straight ahead. */
	private static ScannedRobotEvent scan(long time, double energy, double distance, double velocity)
	{
		// With bearing and heading both 0, a distance d puts the enemy d units due north, moving
		// north.
		ScannedRobotEvent e = new ScannedRobotEvent("enemy", energy, 0, distance, 0, velocity);
		e.setTime(time);
		return e;
	}

	@Test
	public void predictsEveryTickOfAPatternSeenInScansTicksApart()
	{
		Enemy enemy = new Enemy("enemy", 0);
		// Twelve scans, 5 ticks apart and each 40 units further out, give a speed of 8 per tick.
		for (long t = 5; t <= 60; t += 5)
			enemy.scanned(scan(t, 100, 100 + 8 * t, 8), 0, 0, 0);
		Point2D.Double p = enemy.getLocationAt(70);
		assertEquals(0, p.x, 1e-9);
		// Ten ticks after the last scan at 60, y is 100 + 480 + 80 = 660.
		assertEquals(100 + 8 * 60 + 8 * 10, p.y, 1e-9);
	}

	@Test
	public void predictsATurnThatCrossesNorth()
	{
		Enemy enemy = new Enemy("enemy", 0);
		double x = 400, y = 300, heading = 0;
		// The heading 5 + 0.125t passes 2PI between ticks 10 and 11, so the wrapped heading falls
		// back to near 0.
		for (long t = 1; t <= 36; t++)
		{
			// turns 0.125 a tick, crossing north at tick 11
			heading = (5 + 0.125 * t) % (2 * Math.PI);
			x += 8 * Math.sin(heading);
			y += 8 * Math.cos(heading);
			ScannedRobotEvent e = new ScannedRobotEvent("enemy", 100, Math.atan2(x, y), Math.hypot(x, y), heading, 8);
			e.setTime(t);
			enemy.scanned(e, 0, 0, 0);
		}
		// Runs the true track on for five more ticks, turning 0.125 each tick, to reach tick 41;
		// the prediction may miss by up to 1 unit.
		for (int t = 1; t <= 5; t++)
		{
			x += 8 * Math.sin(heading + 0.125 * t);
			y += 8 * Math.cos(heading + 0.125 * t);
		}
		Point2D.Double p = enemy.getLocationAt(41);
		assertEquals(x, p.x, 1);
		assertEquals(y, p.y, 1);
	}

	@Test
	public void readsAnEnergyDropOfAtMostThreeAsAShot()
	{
		Enemy enemy = new Enemy("enemy", 0);
		enemy.scanned(scan(10, 100, 200, 0), 0, 0, 0);
		// A drop from 100 to 98 returns 2 and dates the shot to tick 13, one tick before the scan;
		// the later drop of 10 returns 0.
		assertEquals(2, enemy.scanned(scan(14, 98, 200, 0), 0, 0, 0), 1e-9);
		assertEquals(13, enemy.getGunFiredAt());
		assertEquals(0, enemy.scanned(scan(18, 88, 200, 0), 0, 0, 0), 1e-9);
	}
}
