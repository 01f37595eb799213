/*
 * Describes an expanding circle of possible bullet positions, centred on the point where an enemy
 * fired. The speed comes from the bullet power, and getRadiasAt gives how far the circle has
 * spread by a given tick.
 */
package jmb;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.Rules;

public class Wave 
{

	private Color colour;
	private  String enemy;
	private  double bulletPower;
	private  double velocity;
	
	Point2D.Double fireLocation;
	long fireTime;
	int direction;
	
	public Wave(String EnemyName, Point2D.Double firexy,
			double bulletPower, long time)
	{
		enemy = EnemyName;
		fireLocation = firexy;
		this.bulletPower=bulletPower;
		velocity=Rules.getBulletSpeed(bulletPower);
		fireTime = time;
	}
	
    public void setColor(Color c)
    {
        colour=c;
    }
    public Color getColor()
    {
        return colour;
    }

    /**
     * For example, power 3 gives speed 11, so 10 ticks after firing the radius is 110; before
     * fireTime the value is negative.
     */
    public double getRadiasAt(long time) {
		return (time-fireTime)*velocity;
	}

	public Point2D.Double getFireLocation() {
		return fireLocation;
	}

	public long getFireTime() {
		return fireTime;
	}

	public double getBulletPower() {
		return bulletPower;
	}

	public double getVelocity() {
		return velocity;
	}
}
