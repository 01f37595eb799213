package jmb;

import org.junit.Test;

import robocode.ScannedRobotEvent;

import static org.junit.Assert.assertEquals;

public class EnemyTest
{
	/** A scan from (0,0), heading north, of an enemy straight ahead. */
	private static ScannedRobotEvent scan(long time, double energy, double distance, double velocity)
	{
		ScannedRobotEvent e = new ScannedRobotEvent("enemy", energy, 0, distance, 0, velocity);
		e.setTime(time);
		return e;
	}

	@Test
	public void readsAnEnergyDropOfAtMostThreeAsAShot()
	{
		Enemy enemy = new Enemy("enemy", 0);
		enemy.scanned(scan(10, 100, 200, 0), 0, 0, 0);
		assertEquals(2, enemy.scanned(scan(14, 98, 200, 0), 0, 0, 0), 1e-9);
		assertEquals(13, enemy.getGunFiredAt());
		assertEquals(0, enemy.scanned(scan(18, 88, 200, 0), 0, 0, 0), 1e-9);
	}
}
