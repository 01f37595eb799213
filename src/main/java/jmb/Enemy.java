/*
 * Tracks one opposing robot from scan, hit and collision events and predicts where it will be.
 * Each call to the four-argument scanned method records the scan, works out the robot's position
 * from our heading and location, spreads the per-tick heading and velocity change over a 30-slot
 * ring of history, and walks those ticks into a tree of PatternNode states that counts how often
 * each sequence occurs. getLocationAt later walks the same tree without adding to it and replays
 * the most frequent continuation, while getXat and getYat extrapolate in a straight line. The
 * object also acts as a GravityPoint with negative strength.
 */
package jmb;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Enemy implements GravityPoint
{
	/**
	 * Size of the ring buffer of per-tick pattern nodes, indexed by tick modulo this value.
	 */
	private static final int MAX_HISTORY=30;



	
	private String RobotName;
	private int StillAlive=1;
	private long LastSeenTick=0;
	private double lastX=0;
	private double lastY=0;
	private int KilledMeCount=0;
	private double LastEnergy=100;
	private int HitMeCount=0;
	private int HitByMeCount=0;
	private int FiredAt=0;
	private int CollisionCount=0;
	private int scanCount=1;
	
	private double lastReverseTime = 0;
	private double reversalCount = 0;
	private double reverseIntervalTotal = 0;
	private double reverseIntervalAvg = 1000;
	private double headingChangeTotal = 0;
	private double headingChangeAvg = 0;
	private double headingChangeEWMA = 0;
	private double velocityAvg = Rules.MAX_VELOCITY;
	private double velocityEWMA = Rules.MAX_VELOCITY;
	private Vector Scans= new Vector();
	private Vector HitsOnMe = new Vector();
	private Vector HitsFromMe = new Vector();
	/**
	 * Ring buffer where slot tick % MAX_HISTORY holds the quantised heading and velocity change
	 * for that tick.
	 */
	private PatternNode[] history = new PatternNode[MAX_HISTORY];
	/**
	 * Root of the pattern tree; its own change values are zero and only its children carry data.
	 */
	private PatternNode PNTree =new PatternNode(0,0);
	private Color colour;
	private static final double GRAV_ENERGY_MULTIPLIER = -300;
	private static final double GRAVITY_POWER = 1.7;

	private static final double GUN_COOLING_RATE = 0.1;

	private double velocityTotal;
	private double headingChangeIntervalTotal = 0;
	private double headingChangeCount = 0;
	private double headingChangeIntervalAvg = 0;
	private long   lastHeadingChange;

	/**
	 * Estimated heat of the enemy's gun, set from the energy drop when it appears to fire and
	 * cooled linearly by getGunHeat.
	 */
	private double gunHeat=3;
	private long   gunFiredAt=0;

	public Enemy(String Name,long LastSeen)
	{
		RobotName=Name;
		LastSeenTick=LastSeen;
	}

	public String getName()
	{
		return RobotName;
	}

	public Color getColor()
	{
		return colour;		
	}

	public void setColor(Color c)
	{
		colour = c;
	}	

	public int getKilledMeCount()
	{
		return KilledMeCount;
	}

	public double getLastEnergy()
	{
		return LastEnergy;
	}
	
	public int getHitMeCount()
	{
		return HitMeCount;
	}
	
	public int getCollisionCount()
	{
		return CollisionCount;
	}
	
	public void setHitMeCount(int hitMeCount)
	{
		HitMeCount = hitMeCount;
	}
	
	/**
	 * Fraction of our shots that hit, for example 3 hits from 12 shots gives 0.25; it is 0 until
	 * there is at least one hit and one shot, which also avoids dividing by zero.
	 */
	public double getHitPercentage()
	{
		if ((HitByMeCount < 1) || (FiredAt < 1))
			return 0;
		return (double)HitByMeCount/FiredAt;
	}

	public int getHitByMeCount()
	{
		return HitByMeCount;
	}

	public void setHitByMeCount(int hitByMeCount)
	{
		HitByMeCount = hitByMeCount;
	}

	public String toString() {
		return "Enemy [RobotName=" + RobotName + ", StillAlive=" + StillAlive
				+ ", LastSeenTick=" + LastSeenTick + "\n KilledMeCount=" + KilledMeCount
				+ ", HitMeCount=" + HitMeCount + "\n HitByMeCount=" + HitByMeCount 
				+ ", FiredAt=" + FiredAt+ ", CollisionCount=" + CollisionCount + "]";		
	}
	/**
	 * Hash and equality both depend only on the robot name, so two Enemy objects with the same
	 * name count as the same robot in collections.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((RobotName == null) ? 0 : RobotName.hashCode());
		return result;
	}
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Enemy other = (Enemy) obj;
		if (RobotName == null)
		{
			if (other.RobotName != null)
				return false;
		} else if (!RobotName.equals(other.RobotName))
			return false;
		return true;
	}

	/**
	 * Lighter update that stores the scan, energy and tick but leaves position, statistics and the
	 * pattern tree untouched.
	 */
	public void scanned(ScannedRobotEvent e)
	{
		LastSeenTick=e.getTime();
		LastEnergy=e.getEnergy();
		StillAlive=1;
		Scans.add(e);
	}

	/**
	 * Returns the enemy's energy drop when it lies in the range a bullet could cost (above 0, at
	 * most the maximum bullet power), otherwise 0.
	 */
	public double scanned(ScannedRobotEvent e, double ourHeading, double ourX, double ourY)
	{
		// A stored tick later than the scan's tick means time went backwards, so the gap is
		// measured from tick 0 instead.
		if (LastSeenTick > e.getTime())
			LastSeenTick=0;
		StillAlive=1;
		scanCount++;
		Scans.add(e);
		
		// Robocode headings run clockwise from north, so sin gives the x offset and cos the y
		// offset of the scanned robot.
		double absoluteBearing = ourHeading + e.getBearingRadians();
		lastX = ourX + e.getDistance()*Math.sin(absoluteBearing);
		lastY = ourY + e.getDistance()*Math.cos(absoluteBearing);
		double changeInEnergy=LastEnergy-e.getEnergy();
		LastEnergy=e.getEnergy();
		double ticksSinceScan=e.getTime()-LastSeenTick;
		// The current scan was already appended, so size-2 is the previous scan; with only one
		// scan it is the current one and both changes come out as 0.
		ScannedRobotEvent p_scan = (ScannedRobotEvent)Scans.get(Math.max(Scans.size()-2,0));
		// The change since the previous scan is spread evenly over the ticks between them, for
		// example a heading change of 0.3 over 3 ticks gives 0.1 per tick.
		double headingChangeTick= Utils.normalRelativeAngle(e.getHeadingRadians()-p_scan.getHeadingRadians()) / Math.max(ticksSinceScan,1);
		double velocityChangeTick=(e.getVelocity()-p_scan.getVelocity()) /Math.max(ticksSinceScan,1);
		
		// Each pass fills the slot of one tick, from this scan's tick back to the previous scan's.
		for (int i=0 ; i <= ticksSinceScan ; i++)
			history[(int)((e.getTime() - i) % MAX_HISTORY)] = new PatternNode(headingChangeTick, velocityChangeTick);	
		
		// Ticks from time-lookback to time-1 are replayed into the tree, so the current tick's
		// slot is not yet part of a counted sequence; slots never filled are skipped.
		int lookback = (int)Math.min(e.getTime(),MAX_HISTORY);
		
		System.out.println("Updating Tree:" + lookback );
		PatternNode n = PNTree;
		for (int i=lookback;i>0;i--)
		{
			int k=(int)((e.getTime()-i)%MAX_HISTORY);
			if (history[k] != null)
			{
				// Passing true creates missing children and raises each visited node's count.
				n = n.followState(history[k].getHeadingChange(), history[k].getVelocityChange(),true); 
				System.out.print("|"+n);
			}
			else
				System.out.print("|null");
		}
		System.out.println("|");
		
		
		// Each EWMA update weights the new sample 5 to 1 over the old average, so a previous 0 and
		// a new 6 give 5.
		double EWMAmultiplier = 5;
		
		//LETS START COLLATING.
		headingChangeTotal += headingChangeTick;
		// This running mean divides by scanCount, which starts at 1 and is bumped before this, so
		// it never divides by zero.
		headingChangeAvg = headingChangeTotal/scanCount;
		headingChangeEWMA = (headingChangeTick*EWMAmultiplier + headingChangeEWMA)/(EWMAmultiplier + 1);

		if ( headingChangeTick > 10)
		{
			reverseIntervalTotal += (e.getTime()-lastReverseTime);
			reversalCount++;
			reverseIntervalAvg = reverseIntervalTotal/reversalCount;
			lastReverseTime = e.getTime();
		}
		// Only scans with a positive heading change update the interval average between such
		// changes.
		if (headingChangeTick > 0)
		{
			headingChangeIntervalTotal += (e.getTime()-lastHeadingChange);
			headingChangeCount++;
			headingChangeIntervalAvg = headingChangeIntervalTotal/headingChangeCount;
			lastHeadingChange=e.getTime();
		}
		// Velocity uses the same running mean and 5-to-1 EWMA as heading change.
		velocityTotal += e.getVelocity();
		velocityAvg = velocityTotal/scanCount;
		velocityEWMA = ( e.getVelocity() * EWMAmultiplier + velocityEWMA )/(EWMAmultiplier+1);
		
		LastSeenTick=e.getTime();

		if ((changeInEnergy > 0) && (changeInEnergy <= Rules.MAX_BULLET_POWER) )
		{
			// Rules.getGunHeat gives the heat added by firing at this power, which getGunHeat then
			// cools from gunFiredAt onwards.
			gunHeat = Rules.getGunHeat(changeInEnergy);
			if (getGunHeat(e.getTime(), GUN_COOLING_RATE ) < 0 )
				gunFiredAt=e.getTime() + (long) (getGunHeat(e.getTime(), GUN_COOLING_RATE)*GUN_COOLING_RATE) ;
				gunFiredAt=e.getTime() -1;
			return changeInEnergy;
		}
		else
		{
			return 0;
		}

	}

	public void lostRadarLock()
	{
		StillAlive=0;
	}

	public void bulletHitMe(HitByBulletEvent e)
	{
		HitMeCount++;
	}

	public void bulletHitByMe(BulletHitEvent e)
	{
		LastEnergy=e.getEnergy();
		HitByMeCount++;
	}

	public void killedMe()
	{
		KilledMeCount++;
	}

	public void collision(HitRobotEvent e)
	{
		LastEnergy=e.getEnergy();
		CollisionCount++;
	}

	public void firedAt()
	{
		FiredAt++;
	}


	public ScannedRobotEvent getLastScan()
	{
		if (Scans.isEmpty())
			return null;
		return (ScannedRobotEvent)Scans.lastElement(); 
	}


	/**
	 * Both isAlive forms read the same flag; the time argument is ignored.
	 */
	public boolean isAlive() {
		if (StillAlive > 0)
			return true;
		return false;
	}
	public boolean isAlive(double time) {
		if (StillAlive > 0)
			return true;
		return false;
	}
	public void died()
	{
		System.out.println(getName() + " Died (Enemy)");
		StillAlive=0;
	}


	public double getOldHeading()
	{

		ScannedRobotEvent s=getLastScan();
		if (s==null)
		{
			System.out.println("Can't find any scan's in getOldHeading()");
			return 0.0;
		}
		return s.getHeading();
	}
	public double getLastX()
	{
		return lastX;
	}

	public double getLastY()
	{
		return lastY;
	}

	/**
	 * Straight-line extrapolation from the last position along the last scan's heading at its
	 * velocity; with no scan it returns 0.
	 */
	public double getXat(double time)
	{

		ScannedRobotEvent s=getLastScan();
		if (s==null)
			return 0.0;

		double enemyHeading = s.getHeadingRadians();
		double enemyVelocity = s.getVelocity();
		return getLastX()+Math.sin(enemyHeading)*enemyVelocity*(time-s.getTime());
	}
	/**
	 * Matches the most recent min(time, 15) ticks against the tree, then from LastSeenTick
	 * repeatedly follows the most frequent child, adding its heading and velocity change before
	 * moving one tick.
	 */
	public Point2D.Double getLocationAt(double time)
	{
		ScannedRobotEvent s=getLastScan();
		if (s==null)
			return new Point2D.Double(0,0);

		int lookback = (int)Math.min(s.getTime(),MAX_HISTORY/2);
		
		printHistory(s.getTime());
		PatternNode n = PNTree;
		// With seen false, an unknown sequence makes n null, which ends the walk and leaves the
		// prediction at the last known position.
		for (int i=lookback;i > 0 && n != null;i--)
		{
			int k=(int)((s.getTime()-i)%MAX_HISTORY);
			if (history[k] != null)
			{
				n = n.followState(history[k].getHeadingChange(), history[k].getVelocityChange(),false); 
			}
		}
		
		double enemyHeading = s.getHeadingRadians();
		double enemyVelocity = s.getVelocity();
		double predictedX = lastX;
		double predictedY = lastY;
		
		for (long predictedTime = LastSeenTick; predictedTime < time && n != null ; n=n.getNextState() , predictedTime++)
		{
				enemyHeading += n.getHeadingChange();
				enemyVelocity += n.getVelocityChange();
				
				predictedX+=Math.sin(enemyHeading)*enemyVelocity;
				predictedY+=Math.cos(enemyHeading)*enemyVelocity;
		}
		System.out.println(predictedX +","+ predictedY);
		return new Point2D.Double( predictedX, predictedY );

	}


	public double getYat(double time)
	{
		ScannedRobotEvent s=getLastScan();
		if (s==null)
			return 0.0;

		double enemyHeading = s.getHeadingRadians();
		double enemyVelocity = s.getVelocity();
		return getLastY()+Math.cos(enemyHeading)*enemyVelocity*(time-s.getTime());
	}


	/**
	 * Both terms carry the negative multiplier, so strength grows more negative with energy and
	 * with the collisions-per-scan rate; energy 100 and no collisions give -30000.
	 */
	public double getGravity()
	{
		// some negative gravity
		return ( GRAV_ENERGY_MULTIPLIER * getLastEnergy() + GRAV_ENERGY_MULTIPLIER * ((double) CollisionCount/scanCount));
	}

	public double getGravityPower()
	{
		return GRAVITY_POWER;
	}

	public double getHeadingChangeAvg()
	{
		return headingChangeAvg;
	}

	public double getHeadingChangeEWMA()
	{
		return headingChangeEWMA;
	}

	public double getVelocityAvg()
	{
		return velocityAvg;
	}

	public double getVelocityEWMA()
	{
		return velocityEWMA;
	}
	
	/**
	 * Velocity change per tick between the last two scans, with the tick gap clamped to at least
	 * 1; with a single scan it is 0.
	 */
	public double getVelocityTrend()
	{
		ScannedRobotEvent s=getLastScan();
		if (s==null)
			return 0.0;
		ScannedRobotEvent p_scan=(ScannedRobotEvent)Scans.get(Math.max(Scans.size()-2,0));

		return (s.getVelocity() - p_scan.getVelocity()) / Math.max(s.getTime() - p_scan.getTime(),1);
	}

	public double getLastReverseTime()
	{
		return lastReverseTime;
	}

	public double getReverseIntervalAvg()
	{
		return reverseIntervalAvg;
	}

	public double getHeadingChangeIntervalAvg()
	{
		return headingChangeIntervalAvg;
	}

	public long   getLastHeadingChange()
	{
		return lastHeadingChange;
	}

	/**
	 * Remaining heat after cooling at coolingRate per tick since gunFiredAt; a negative value
	 * means the gun could have fired again.
	 */
	public double getGunHeat(long time,double coolingRate)
	{
		return gunHeat-((time-gunFiredAt)*coolingRate) ;
	}

	public long   getGunFiredAt()
	{
		return gunFiredAt;
	}
	
	private void printHistory(long time)
	{
		System.out.println("History at " + time);
		for(int i=0;i<MAX_HISTORY;i++)	
		{
			System.out.print("|"+history[i]);
		}
		System.out.println("|");		
	}

}
