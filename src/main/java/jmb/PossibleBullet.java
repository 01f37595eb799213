/*
 * Models a bullet an enemy may have fired as a point moving in a straight line from its start at
 * bullet speed. Its negative strength scales with bullet power and the given probability, and it
 * stays alive only while its predicted position lies inside the battlefield bounds passed in.
 */
package jmb;

import java.awt.Color;

import robocode.Rules;

public class PossibleBullet implements GravityPoint {

	private static final double BULLET_GRAVITY = 300;
	private static final double GRAVITY_POWER = 3.0;

	private String enemy;
	private double heading;
	private double startX;
	private double startY;
	private double startTime;
	private double velocity;
	private double bulletPower;
	private double bf_height;
	private double bf_width;
	private double bulletProbability=0;
	private Color colour;


	public PossibleBullet(String EnemyName, double firingHeading,
			double x, double y, double bulletPower, long time, double bfHeight, double bfWidth,double probability)
	{
		enemy = EnemyName;
		heading = firingHeading;
		startX = x;
		startY = y;
		this.bulletPower=bulletPower;
		// Rules.getBulletSpeed gives 20 - 3 * power, so a power 2 bullet moves 14 units per tick.
		velocity=Rules.getBulletSpeed(bulletPower);
		startTime = time;
		bf_height=bfHeight;
		bf_width =bfWidth;
		bulletProbability = probability;
	}

	public double getXat(double time) {
		return startX+Math.sin(heading)*velocity*(time-startTime);
	}

	public double getYat(double time) {
		return startY+Math.cos(heading)*velocity*(time-startTime);
	}

	/**
	 * Strength scales with power and probability, for example power 2 at probability 0.5 gives
	 * -300.
	 */
	public double getGravity() {	
		return (-bulletPower*BULLET_GRAVITY*bulletProbability);
	}


	public double getGravityPower() {

		return GRAVITY_POWER;
	}

	/**
	 * Alive only while the predicted point stays within 0 to bf_width in x and 0 to bf_height in
	 * y, edges included.
	 */
	public boolean isAlive(double time) {

		double point_x = getXat(time);
		double point_y = getYat(time);

		if ((point_x < 0) || (point_y < 0) || (point_x > bf_width) || (point_y > bf_height))
			return false;

		return true;
	}

	public String getName() {
		return "Bullet";
	}

	public void setColor(Color c) {
		colour = c;
	}

	public Color getColor() {
		return colour;
	}

}
