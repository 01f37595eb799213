/*
 * Drives a Robocode robot that, once per tick, records its own position, points the radar, aims
 * and fires at one chosen enemy, and steers by summing inverse-power forces from a list of gravity
 * points. The main loop runs these steps in that order and ends each tick with scan(), while event
 * handlers update per-enemy records, add virtual bullets and waves when a scan reports an enemy
 * shot, and pick targets through chooseTarget. lineUpGunForTargeting leaves a bullet power,
 * solution tick and predicted intercept in fields that fireAtTarget then reads. Enemy records, the
 * finish tally and the intercept list are static and carry over between rounds; the gravity list,
 * waves and position history belong to each round's robot instance.
 */
package apc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jmb.ActualGravPoint;
import jmb.Enemy;
import jmb.GravityPoint;
import jmb.PaintRobotPath;
import jmb.PossibleBullet;
import jmb.Wave;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;
import robocode.util.Utils;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

/**
 * FaceOfBoe Robot
 * Anti-gravity movement with predictive targeting.
 */
public class FaceOfBoe extends AdvancedRobot {

    // Global variables

    private static final double GRC = 0.618033988749895;
    /**
     * Hue for enemy colours, starting at a random value; getOrAddEnemy adds GRC to it and wraps
     * modulo 1 for every new enemy, so successive hues spread around the colour circle.
     */
    private double GRC_H = Math.random(); //hue for HSV colour generator
    private double GRC_V = 0.99;
    private double GRC_S = 0.99;

    /**
     * Used by adjustHeadingForWalls: within WALL_AVOID_DISTANCE of a wall the turn is blended
     * toward the field centre, with one blend step per WALL_AVOID_INTERVAL units of wall distance
     * and at most WALL_AVOID_FACTORS steps.
     */
    private static final double WALL_AVOID_INTERVAL = 10;
    private static final double WALL_AVOID_FACTORS = 20;
    private static final double WALL_AVOID_DISTANCE = 200;
    /**
     * Margin kept from every wall, equal to half a 36-unit robot body; destinations sit on it and
     * predicted enemy positions are clamped to it.
     */
    private static final double WALLBUFFER = 18;
    /**
     * Inside this distance the target's force changes sign in antiGravMove; with TARGET_GRAVITY at
     * 0 that term adds nothing at any nonzero distance.
     */
    private static final double MIN_TARGET_DISTANCE = 400;

    /**
     * Our energy thresholds for chooseBulletPower: below 6 the power is fixed at 0.1, below 20 it
     * is capped at 1.1.
     */
    private static final int LOW_ENERGY_LIMIT = 20;
    private static final int SURVIVAL_ENERGY_LIMIT = 6;

    private static final double MAX_SURVIVAL_ENERGY_BULLET_POWER = 0.1;
    private static final double MAX_LOW_ENERGY_BULLET_POWER = 1.1;
    /**
     * Floor for the computed power before the cap of a quarter of the enemy's energy is applied.
     */
    private static final double MIN_HIGH_ENERGY_BULLET_POWER = 2;

    private static final double MIN_SCAN_TARGET_TICKS = 5;

    /**
     * Each gravity pair feeds force = gravity / distance^power in antiGravMove; a destination
     * gravity of 0 makes the destination add nothing to the steering sum for any nonzero distance.
     */
    private static final double DESTINATION_GRAVITY = 0;
    private static final double DESTINATION_GRAVITY_POWER = 1;

    /**
     * Heavy centre point with square-law falloff: at 400 units it gives 10000 / 160000 = 0.0625.
     */
    private static final double CENTER_GRAVITY = 10000;
    private static final double CENTER_GRAVITY_POWER = 2;

    private static final double TARGET_GRAVITY = 0;
    private static final double TARGET_GRAVITY_POWER = 2;

    /**
     * Roaming point with cube-law falloff; each tick it has a 15% chance to jump to our position
     * plus 0 to 200 units in both x and y.
     */
    private static final double RANDOM_POINT_GRAVITY = 100;
    private static final double RANDOM_POINT_GRAVITY_POWER = 3;
    private static final double RANDOM_POINT_GRAVITY_DISTANCE = 200;
    private static final double RANDOM_POINT_MOVE_PROBABILITY = 0.15;

    private static final double MIN_NEW_CORNER_DISTANCE = 300;

    /**
     * Multipliers for the six score terms summed by chooseTarget.
     */
    private static final double DISTANCE_WEIGHTING = 1.8;
    private static final double HP_WEIGHTING = 1.2;
    private static final double ENERGY_WEIGHTING = 3;
    private static final double HM_WEIGHTING = 1;
    private static final double HBM_WEIGHTING = 1;
    private static final double COL_WEIGHTING = 2;
    /**
     * Flat score bonuses for the enemy that last hit us and for the current target, so both are
     * favoured when scores are close.
     */
    private static final double lastHitMeBonus = 200;
    private static final double currentTargetBonus = 200;

    /**
     * Tick of the last target selection; chooseTarget keeps a living current target until
     * TARGET_SELECTION_FREQ ticks have passed since then.
     */
    private static long chooseTargetAt = 0;
    private static final long TARGET_SELECTION_FREQ = 10;

    /**
     * Tick of the last reverseDirection call; onHitRobot and onScannedRobot compare the elapsed
     * ticks against it.
     */
    private long ReversedDirectionAt = 0;
    private static final long REVERSE_DIRECTION_FREQ = 37;

    private static final double DOUBLE_PI = 2 * Math.PI;

    /**
     * Longer battlefield side, used for the distance score, the bullet power formula and the wave
     * pruning radius.
     */
    private double MAX_DISTANCE = 1000; // set from the battlefield size in run()
    private double BF_HEIGHT = 1000;
    private double BF_WIDTH = 1000;

    /**
     * Either 1 or -1; at -1 localGetHeading and localSetAhead treat the robot's back as its front,
     * so moves run backwards.
     */
    private int direction = 1;

    /**
     * Replaced in run by destinationClosestWall before the first move.
     */
    private double destinationX = WALLBUFFER;
    private double destinationY = WALLBUFFER;

    /**
     * Enemy records keyed by robot name, kept across rounds because the field is static; it holds
     * every enemy ever seen, dead ones included.
     */
    private static Map enemies;

    /**
     * Every GravityPoint summed by antiGravMove: the three fixed points, each Enemy and each
     * PossibleBullet; entries whose isAlive turns false are removed there.
     */
    private Vector gravityObjects;
    private ActualGravPoint randomGravityPoint;
    private ActualGravPoint previousLocationGravityPoint;
    private ActualGravPoint centerGravityPoint;

    /**
     * Target chosen by chooseTarget; lastHitMe is set by onHitByBullet and earns the lastHitMe
     * bonus when scoring.
     */
    private Enemy currentTarget;
    private Enemy lastHitMe;

    /**
     * Written by lineUpGunForTargeting and read by aimGun and fireAtTarget; a value of 0 means no
     * shot was found.
     */
    private double calculatedBulletPower = 0;
    private double calculatedSolutionTick = 0;
    /**
     * Predicted enemy position of the last gun solution, appended to intercepts each time a bullet
     * actually leaves the gun.
     */
    private Point2D.Double calculatedIntercept;

    /**
     * Counters reported by onDeath at the end of the round.
     */
    private int bulletsFired = 0;
    private int bulletsHit = 0;
    private int skippedTurns = 0;
    private int wallHits = 0;
    private int enemyScanCount = 0;
    private double scanDirection = 1.0;
    private double firstScanAngle;

    /**
     * One Wave per enemy shot detected in onScannedRobot, drawn and pruned in onPaint.
     */
    private Vector waves;
    /**
     * Our position per tick, filled by mainLoop so that the element at index t is where we stood
     * at tick t.
     */
    private Vector Locations;

    /**
     * Predicted intercepts of every fired bullet, painted as dots; static, so it grows over all
     * rounds.
     */
    private static List<Point2D.Double> intercepts = new ArrayList<Point2D.Double>();

    /**
     * Count of rounds ended with each number of opponents still alive: index 0 counts wins; sized
     * once from the opponent count of the first round.
     */
    static int[] finishes;

    /**
     * Debug drawing switches toggled by the W, V, L and T keys in onKeyPressed.
     */
    private static boolean paintWaves = false;
    private static boolean paintVirtualBullets = false;
    private static boolean paintRobotLocations = false;
    private boolean paintTrail = true;


    /**
     * The Main Bot Routine for the FaceOfBoe
     */
    public void run() {
        // Fixed robot colours; the bullet colour is later replaced by the target's colour before
        // each shot.
        setBodyColor(Color.black);
        setGunColor(Color.GREEN);
        setRadarColor(new Color(50, 255, 50));
        setBulletColor(Color.BLACK);
        setScanColor(new Color(100, 170, 230));

        // Field size is read once per round and cached for the wall and radar checks.
        BF_HEIGHT = getBattleFieldHeight();
        BF_WIDTH = getBattleFieldWidth();
        MAX_DISTANCE = Math.max(getBattleFieldHeight(), getBattleFieldWidth());
        // Static fields survive between rounds, so these are only created when still null; later
        // rounds reuse the same enemy map and finish tally.
        if (finishes == null) {
            finishes = new int[getOthers() + 1];// initiating finishes array if needed
        }
        if (enemies == null) {
            enemies = new ConcurrentHashMap();
        }
        // Instance fields start null in every round, so waves, locations and gravity points are
        // rebuilt each round.
        if (waves == null) {
            waves = new Vector();
        }
        if (Locations == null) {
            Locations = new Vector();
        }
        // Three fixed gravity points are registered: the roaming random point, the field centre
        // and our previous position; enemies and virtual bullets join the list later.
        if (gravityObjects == null) {
            gravityObjects = new Vector();
            randomGravityPoint = new ActualGravPoint(getX(), getY());
            randomGravityPoint.setGravity(RANDOM_POINT_GRAVITY);
            randomGravityPoint.setGravityPower(RANDOM_POINT_GRAVITY_POWER);
            gravityObjects.add(randomGravityPoint);

            centerGravityPoint = new ActualGravPoint(getBattleFieldWidth() / 2, getBattleFieldHeight() / 2);
            centerGravityPoint.setGravity(CENTER_GRAVITY);
            centerGravityPoint.setGravityPower(CENTER_GRAVITY_POWER);
            gravityObjects.add(centerGravityPoint);

            previousLocationGravityPoint = new ActualGravPoint(getX(), getY());
            previousLocationGravityPoint.setGravity(RANDOM_POINT_GRAVITY);
            previousLocationGravityPoint.setGravityPower(RANDOM_POINT_GRAVITY_POWER);
            // moved to our previous position every tick by antiGravMove
            gravityObjects.add(previousLocationGravityPoint);
        }
        // Decouple radar, gun and body turns so each can be commanded on its own in the same tick.
        setAdjustRadarForGunTurn(true);
        setAdjustRadarForRobotTurn(true);
        setAdjustGunForRobotTurn(true);

        // Start by heading for the nearest wall and sweeping the radar.
        destinationClosestWall();
        double centerBearing = getBearingToPoint(BF_WIDTH / 2, BF_HEIGHT / 2);
        double angleToCenter = getHeadingRadians() + centerBearing;
        double radarTurn = Utils.normalRelativeAngle(angleToCenter - getRadarHeadingRadians());
        setTurnRadarRightRadians(radarTurn);
        mainLoop();
    } // End of Run();

    /**
     * One loop pass per tick: scan() executes all pending set commands and returns on the next
     * turn, so every step before it only queues commands.
     */
    private void mainLoop() {
        while (true) {
            if (paintTrail) {
                PaintRobotPath.onPaint(getGraphics(), getName(), getTime(), getX(), getY(), Color.WHITE);
            }
            // One location per tick from tick 0, ticks of skipped turns taking the position we have
            // now, so the index equals the tick and onScannedRobot can look our position up by time.
            while (Locations.size() <= getTime()) {
                Locations.add(new Point2D.Double(getX(), getY()));
            }

            // Radar first, then aiming with the last computed power, so a shot this tick uses a
            // freshly set gun turn and bullet power.
            updateRadar();
            aimGun();
            // Firing is only tried when the gun is fully cool; fireAtTarget checks heat again
            // after re-aiming.
            if (getGunHeat() == 0) {
                fireAtTarget();
            }
            // The destination must be updated before antiGravMove, which reads destinationX and
            // destinationY.
            selectDestination();
            updateMaxVelocity();
            antiGravMove();
            scan(); //start scanning (if nothing else is in motion)
        }
    }  // end of mainLoop()

    /**
     * Picks the corner of the quadrant we are in, inset by WALLBUFFER; on an 800 by 600 field at
     * (500, 200) the destination becomes (782, 18).
     */
    private void targetClosestCorner() {
        if (getX() > getBattleFieldWidth() / 2) {
            destinationX = getBattleFieldWidth() - WALLBUFFER;
        } else {
            destinationX = WALLBUFFER;
        }
        if (getY() > getBattleFieldHeight() / 2) {
            destinationY = getBattleFieldHeight() - WALLBUFFER;
        } else {
            destinationY = WALLBUFFER;
        }
    }

    /**
     * Measures each wall's distance less the buffer and picks the smallest, keeping the coordinate
     * along that wall; strict comparisons send ties to the later cases, with the right wall as the
     * final fallback. On 800 by 600 at (100, 300) top and bottom are 282, left 82 and right 682,
     * giving (18, 300).
     */
    private void destinationClosestWall() {
        double x = getX();
        double y = getY();
        double distanceToTop = getBattleFieldHeight() - y - WALLBUFFER;
        double distanceToBottom = y - WALLBUFFER;
        double distanceToLeft = x - WALLBUFFER;
        double distanceToRight = getBattleFieldWidth() - x - WALLBUFFER;
        if (distanceToTop < distanceToBottom && distanceToTop < distanceToLeft && distanceToTop < distanceToRight) {
            destinationX = x;
            destinationY = getBattleFieldHeight() - WALLBUFFER;
        } else if (distanceToBottom < distanceToLeft && distanceToBottom < distanceToRight) {
            destinationX = x;
            destinationY = WALLBUFFER;
        } else if (distanceToLeft < distanceToRight) {
            destinationX = WALLBUFFER;
            destinationY = y;
        } else {
            destinationX = getBattleFieldWidth() - WALLBUFFER;
            destinationY = y;
        }
    }

    /**
     * Within 150 units of the destination, it moves to the middle of the nearest wall; between 150
     * and 300 it switches to a corner chosen from our moving heading; farther away the destination
     * is kept.
     */
    private void selectDestination() {
        double heading = localGetHeading();
        double distanceToDestination = getDistanceToPoint( destinationX, destinationY);
        if (distanceToDestination < 150) {
            destinationClosestWall();

            // A top or bottom wall leaves destinationX strictly inside the margins, so x moves to
            // the centre of that wall; a side wall puts x on a margin, so y moves to the centre
            // instead.
            if (destinationX > WALLBUFFER && destinationX < getBattleFieldWidth() - WALLBUFFER) {
                destinationX = getBattleFieldWidth() / 2;
            } else {
                destinationY = getBattleFieldHeight() / 2;
            }
        } else if (distanceToDestination <= 300) {
            // Heading ranges overlap and the first match wins: moving heading 45 (north-east)
            // gives the bottom-right corner (width - 18, 18), and heading 0 or above 275 gives the
            // top-right corner.
            if (heading <= 95 && heading > 5) {
                destinationX = getBattleFieldWidth() - WALLBUFFER;
                destinationY = WALLBUFFER;
            } else if (heading > 90 && heading <= 185) {
                destinationX = WALLBUFFER;
                destinationY = WALLBUFFER;
            } else if (heading > 180 && heading <= 275) {
                destinationX = WALLBUFFER;
                destinationY = getBattleFieldHeight() - WALLBUFFER;
            } else {
                destinationX = getBattleFieldWidth() - WALLBUFFER;
                destinationY = getBattleFieldHeight() - WALLBUFFER;
            }
        }
    }

    /**
     * Re-aims with the stored power, then fires only while the target lives and our energy exceeds
     * that power.
     */
    private void fireAtTarget() {
        if (currentTarget == null) {
            return;
        }
        out.println("firing at " + currentTarget);
        if (getEnergy() <= calculatedBulletPower) {
            out.println("\n\nEnergy too low to fire without loosing movement\n\n");
        } else {

            if (getGunHeat() == 0 && calculatedBulletPower >= Rules.MIN_BULLET_POWER) {
                out.println("Fire Bullet of power " + calculatedBulletPower + "at " + getTime());

                // Refreshes the gun solution and calculatedIntercept so the stored intercept
                // matches this shot.
                lineUpGunForTargeting(currentTarget, calculatedBulletPower);

                if (currentTarget != null && currentTarget.isAlive(getTime())) {
                    setBulletColor(currentTarget.getColor());
                    // setFireBullet returns null when no bullet was fired, so the counters and
                    // intercept list only record real shots.
                    Bullet b = setFireBullet(calculatedBulletPower);
                    if (b != null) {
                        intercepts.add(calculatedIntercept);
                        currentTarget.firedAt();
                        bulletsFired++;
                    }
                }
            }
        }
    }

    /**
     * Keeps the gun tracking the target between scans, using the power of the last solution.
     */
    private void aimGun() {
        if (currentTarget != null) {
            lineUpGunForTargeting(currentTarget, calculatedBulletPower);
        }
    }

    /**
     * While a target exists and the radar still has turn left, it turns the radar toward one
     * living scanned enemy; otherwise the radar spins without end. An infinite spin leaves turn
     * remaining, so the next tick goes back to the aimed branch, and a finished aimed turn drops
     * back to spinning.
     */
    private void updateRadar() {
        if (currentTarget != null && getRadarTurnRemainingRadians() != 0) {
            Enemy coldestGun = null;
            Enemy oldestScan = null;
            Enemy en = null;
            long currentTime = getTime();
            double gunHeat = 0;
            Iterator<Enemy> it = enemies.values().iterator();
            for (int i = 0; i < enemies.size(); i++) {
                en = it.next();
                // Among living enemies with a scan, it tracks the lowest predicted gun heat and
                // the oldest scan time.
                if (en.isAlive() && en.getLastScan() != null) {
                    if (coldestGun == null || en.getGunHeat(currentTime, getGunCoolingRate()) < coldestGun.getGunHeat(currentTime, getGunCoolingRate())) {
                        coldestGun = en;
                        gunHeat = max(0, en.getGunHeat(currentTime, getGunCoolingRate()));
                    }
                    if (oldestScan == null || en.getLastScan().getTime() < oldestScan.getLastScan().getTime()) {
                        oldestScan = en;
                    }
                }
            }
            if (oldestScan != null && coldestGun != null) {
                out.println("OldestScan:" + oldestScan.getName() + " ColdestGun:" + coldestGun.getName());
                // Heat divided by cooling rate is the number of ticks until that enemy can fire:
                // heat 0.5 at rate 0.1 is 5 ticks, which is over 4.
                if (gunHeat / getGunCoolingRate() > 4 || gunHeat == 0) {
                    setScanColor(Color.green);
                    en = oldestScan;
                } else {
                    setScanColor(Color.blue);
                    en = coldestGun;
                }
                // When our own gun is within 5 ticks of firing or only one opponent remains, the
                // current target's colour is shown.
                if (getGunHeat() / getGunCoolingRate() <= 5 || getOthers() < 2) {
                    setScanColor(new Color(255, 70, 30));
                    en = currentTarget;
                }

                // The radar is aimed at the enemy whose last scan is oldest; the branches above
                // only set the scan colour.
                en = oldestScan;

            } else {
                setRadarColor(Color.WHITE);
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
                return;
            }
            // The enemy's predicted position for this tick; a position outside the field or within
            // the buffer of the left or bottom wall triggers a full spin instead.
            double point_x = en.getXat(currentTime);
            double point_y = en.getYat(currentTime);
            if (point_x < WALLBUFFER || point_x > BF_WIDTH || point_y < WALLBUFFER || point_y > BF_HEIGHT) {
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
                setScanColor(Color.MAGENTA);
                return;
            }
            double HOT_bearing = getBearingToPoint(point_x, point_y);
            double HOT_distance = getDistanceToPoint(point_x, point_y);
            // Calculate the radar turn angle + a bit more
            double radarTurn = Utils.normalRelativeAngle(HOT_bearing - getRadarHeadingRadians());
            // Overshoot of atan(36 / distance), clamped between two thirds of the radar turn rate
            // and the full rate (pi/4); at distance 400 atan gives about 0.09 rad, so the floor of
            // about 0.52 rad applies.
            double extraTurn = Math.min(Math.max(atan(36 / HOT_distance), Rules.RADAR_TURN_RATE_RADIANS / 1.5), Rules.RADAR_TURN_RATE_RADIANS);
            // The overshoot follows the turn's sign so the beam sweeps past the enemy and the scan
            // event fires.
            radarTurn += (radarTurn < 0 ? -extraTurn : extraTurn);
            // Turn the radar towards the chosen enemy
            setTurnRadarRightRadians(radarTurn);
        } else {
            setRadarColor(Color.WHITE);
            setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
        }
    }

    /**
     * Only the bearing to the given point matters: the turn is taken relative to the moving
     * heading, blended for walls, and the move is at most 30 units.
     */
    private void goToDestination(double targetX, double targetY) {
        double theta = getBearingToPoint(targetX, targetY);
        double turnRadians = Utils.normalRelativeAngle(theta - localGetHeadingRadians());
        System.out.println("Aiming for (" + destinationX + "," + destinationY + ")");
        out.println("Next movement to (" + targetX + "," + targetY + ") theta =" + theta + " heading =" + getHeadingRadians());
        out.println("turnRadians=" + turnRadians);
        double wallAdjustHeading = adjustHeadingForWalls(turnRadians);
        out.println("After Smoothing AdjustHeading" + wallAdjustHeading);
        setTurnRightOptimalRadians(wallAdjustHeading);
        // The travel distance is measured along the current moving heading, before the turn is
        // applied, so it never exceeds the room left to the wall margin in that direction.
        double distanceToTravel = Math.min(30, getActualWallDistance(localGetHeading()));
        localSetAhead(distanceToTravel);
    }

    /**
     * Once at full speed the cap for the next tick is a random value in [0, 8), so speed keeps
     * changing; below full speed the cap goes back to 8.
     */
    private void updateMaxVelocity() {
        if (getVelocity() < Rules.MAX_VELOCITY) {
            setMaxVelocity(Rules.MAX_VELOCITY);
        } else {
            setMaxVelocity(Rules.MAX_VELOCITY * Math.random());
        }
    }

    private double getDistanceToPoint(double x, double y) {
        double width = getX() - x;
        double height = getY() - y;
        return Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
    }

    private double getBearingToPoint(double desiredX, double desiredY) {
        return getBearingToPoint(getX(), getY(), desiredX, desiredY);
    }

    /**
     * atan2 of dx over dy gives a compass bearing, 0 north and clockwise, normalised to [0, 2pi);
     * a point due east gives pi/2.
     */
    private double getBearingToPoint(double x, double y, double desiredX, double desiredY) {
        return Utils.normalAbsoluteAngle(Math.atan2(desiredX - x, desiredY - y));
    }

    /**
     * Takes a heading in degrees and returns the distance along it to the wall margin; for a
     * diagonal heading each perpendicular wall distance is divided by the sine of the angle that
     * the path makes with that wall, and the nearer wall wins.
     */
    private double getActualWallDistance(double heading) {

        // The angle inside the current quadrant; both modulo steps keep the same value for
        // headings in [0, 360).
        double rightAngleHeading = heading % 90;
        heading = heading % 360;
        double x = getX();
        double y = getY();
        double distanceToTop = getBattleFieldHeight() - y - WALLBUFFER;
        double distanceToBottom = y - WALLBUFFER;
        double distanceToLeft = x - WALLBUFFER;
        double distanceToRight = getBattleFieldWidth() - x - WALLBUFFER;
        double distance = 0;

        if (heading == 0 || heading == 360) //heading is north
        {
            distance = distanceToTop;
        } else if (heading == 90) //heading is east
        {
            distance = distanceToRight;
        } else if (heading == 180) //heading is south
        {
            distance = getY();
        } else if (heading == 270) //heading is west
        {
            distance = getX();
        } else if (heading > 0 && heading < 90) // heading is between north and east
        {
            // Heading 30 with 200 units to the right margin and 300 to the top gives 200 / sin 30
            // = 400 and 300 / sin 60 = 346, so 346 is returned.
            double distanceR = (distanceToRight / sin(toRadians(90 - (90 - rightAngleHeading))) * sin(toRadians(90)));
            double distanceT = (distanceToTop / sin(toRadians(90 - rightAngleHeading)) * sin(toRadians(90)));
            distance = Math.min(distanceR, distanceT);
        } else if (heading > 90 && heading < 180) // heading is between east and south
        {
            double distanceR = (distanceToRight / sin(toRadians(90 - rightAngleHeading)) * sin(toRadians(90)));
            double distanceB = (distanceToBottom / sin(toRadians(rightAngleHeading)) * sin(toRadians(90)));
            distance = Math.min(distanceR, distanceB);
        } else if (heading > 180 && heading < 270) // headding is between south and west
        {
            double distanceL = (distanceToLeft / sin(toRadians(90 - (90 - rightAngleHeading))) * sin(toRadians(90)));
            double distanceB = (distanceToBottom / sin(toRadians(90 - rightAngleHeading)) * sin(toRadians(90)));
            distance = Math.min(distanceL, distanceB);
        } else if (heading > 270 && heading < 360) // heading is between west and north
        {
            double distanceL = (distanceToLeft / sin(toRadians(90 - rightAngleHeading)) * sin(toRadians(90)));
            double distanceT = (distanceToTop / sin(toRadians(rightAngleHeading)) * sin(toRadians(90)));
            distance = Math.min(distanceL, distanceT);
        }
        return distance;
    }

    /**
     * Heading in degrees of the side we move toward; with heading 10 and direction -1 it returns
     * 190.
     */
    private double localGetHeading() {
        if (direction > 0) {
            return getHeading();
        }
        return (getHeading() + 180) % 360;
    }

    private double localGetHeadingRadians() {
        return toRadians(localGetHeading());
    }

    private void localSetAhead(double distance) {
        setAhead(distance * direction);
    }

    /**
     * Flipping direction makes the robot drive the other way without turning the body.
     */
    private void reverseDirection() {
        direction *= -1;
        ReversedDirectionAt = getTime();
    }

    /**
     * A turn over pi is cut by pi and paired with a direction flip, since facing the opposite way
     * while reversing covers the same path.
     */
    private void setTurnRightOptimalRadians(double turnRadians) {
        if (turnRadians > toRadians(180)) {
            turnRadians -= toRadians(180);
            reverseDirection();
        }

        setTurnRightRadians(turnRadians);
    }

    /**
     * A collision makes the rammed enemy the target at once, and the destination resets to the
     * nearest wall unless we reversed within the last 5 ticks.
     */
    @Override
    public void onHitRobot(HitRobotEvent e) {
        out.println("OnHitRobot()" + e.getName());
        Enemy HitEnemy = getOrAddEnemy(e.getName());

        HitEnemy.collision(e);
        currentTarget = chooseTarget(HitEnemy, "collision");

        if (getTime() - ReversedDirectionAt > 5) {
            destinationClosestWall();
        }
    }

    @Override
    public void onHitWall(HitWallEvent e) {
        out.println("OnHitWall()");
        wallHits++;
        out.println("\n\nOuch, I hit a wall, what are you doing you idiot! " + wallHits + " Hits Movement Remaining:" + getDistanceRemaining());
    }

    /**
     * Handles each radar hit: updates the enemy's record, turns a reported enemy shot into a wave
     * and two virtual bullets, may reverse direction, and re-aims when the scanned robot is the
     * target.
     */
    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        long currentTime = getTime();
        // After one scan per opponent with a target set, the count restarts and scanDirection
        // records the bearing from the radar to this enemy.
        enemyScanCount++;
        if (enemyScanCount >= getOthers() && currentTarget != null) {
            enemyScanCount = 0;
            scanDirection = Utils.normalRelativeAngle(e.getBearingRadians() - getRadarHeadingRadians());
        }
        Enemy ScannedEnemy = getOrAddEnemy(e.getName());
        ScannedRobotEvent p_scan = ScannedEnemy.getLastScan();


        // The record update returns a positive power when it reports the enemy firing between
        // scans; 0 or below means no shot.
        double e_bulletPower = ScannedEnemy.scanned(e, getHeadingRadians(), getX(), getY());
        if (e_bulletPower > 0 && p_scan != null) {
            long enemyFireTime = ScannedEnemy.getGunFiredAt();
            // Our position on the tick before the enemy fired, which is what the enemy's aim could
            // see; Locations holds one entry per tick, so the tick number is a direct index.
            Point2D.Double OurLastSeenLocation = (Point2D.Double) Locations.elementAt((int) (enemyFireTime - 1));
            double OurLastSeenX = OurLastSeenLocation.x;
            double OurLastSeenY = OurLastSeenLocation.y;

            // p_scan is the scan held before this one was recorded; a drop seen on an enemy's
            // first scan has no earlier scan to time the shot from, so it makes no wave.
            long lastTime = p_scan.getTime();
            // The gap between this scan and the previous one splits the weight of the two virtual
            // bullets: a 2-tick gap gives 0.25 to each.
            int ticksSinceScan = (int) (currentTime - lastTime);
            // The shot starts from the enemy's position at its firing tick.
            Point2D.Double fire_location = new Point2D.Double(ScannedEnemy.getXat(enemyFireTime), ScannedEnemy.getYat(enemyFireTime));
            Wave w = new Wave(ScannedEnemy.getName(), fire_location, e_bulletPower, enemyFireTime);
            w.setColor(ScannedEnemy.getColor());
            waves.add(w);

            // Head-on guess: the bearing from the fire location to our position before the shot.
            double EnemyBearingToUs = getBearingToPoint(fire_location.x, fire_location.y, OurLastSeenX, OurLastSeenY);
            double headOnProb = 0.5 / ticksSinceScan;
            double linearProb = 0.5 / ticksSinceScan;
            PossibleBullet pb = new PossibleBullet(ScannedEnemy.getName(),
                    EnemyBearingToUs,
                    fire_location.x,
                    fire_location.y,
                    e_bulletPower,
                    lastTime,
                    getBattleFieldHeight(),
                    getBattleFieldWidth(),
                    headOnProb);
            pb.setColor(Color.magenta);
            gravityObjects.add(pb);

            // Linear-targeting guess from our current velocity and heading, through
            // maxEscapeAngle.
            PossibleBullet pb2 = new PossibleBullet(ScannedEnemy.getName(),
                    maxEscapeAngle(EnemyBearingToUs, getVelocity(), getHeadingRadians(), e_bulletPower),
                    fire_location.x,
                    fire_location.y,
                    e_bulletPower,
                    lastTime,
                    getBattleFieldHeight(),
                    getBattleFieldWidth(),
                    linearProb);
            pb2.setColor(Color.cyan);
            gravityObjects.add(pb2);

            // Reverses once more ticks have passed since the last reversal than a random value
            // below opponents + 1; with 3 opponents any gap of 4 ticks or more always reverses.
            if (currentTime - ReversedDirectionAt > (getOthers() + 1) * Math.random()) {
                reverseDirection();
            }
        }

        // chooseTarget never returns null here, so currentTarget is set before its name is
        // compared below.
        if (currentTarget == null) {
            currentTarget = chooseTarget(ScannedEnemy, "Scanned");
        } else if (!currentTarget.isAlive(getTime())) {
            currentTarget = chooseTarget(ScannedEnemy, "Death");
        }
        // Only scans of the current target refresh the bullet power and gun solution.
        if (e.getName().equals(currentTarget.getName())) {
            double bulletPower = chooseBulletPower(ScannedEnemy);
            lineUpGunForTargeting(currentTarget, bulletPower);
        }
    } //end OnScannedRobot()

    private double chooseBulletPower(Enemy en) {
        ScannedRobotEvent e = en.getLastScan();
        // Power is at least 2 unless the enemy's remaining energy quarter is lower, and grows with
        // hit rate and nearness, e.g. MAX_DISTANCE 800, distance 400, hit rate 0.5 gives
        // 800/400*4*0.5 = 4, capped by energy/4.
        double bulletPower = Math.min(en.getLastEnergy() / 4, Math.max(MIN_HIGH_ENERGY_BULLET_POWER, MAX_DISTANCE / e.getDistance() * 4 * en.getHitPercentage()));
        // Low energy overrides the computed power: under 6 energy the power is fixed at 0.1, under
        // 20 a computed 3 is cut to 1.1.
        if (getEnergy() < SURVIVAL_ENERGY_LIMIT) {
            bulletPower = MAX_SURVIVAL_ENERGY_BULLET_POWER;
            out.println("onScannedRobot() - Running Mighty Low on energy (" + getEnergy() + ") could be in trouble here");
        } else if (getEnergy() < LOW_ENERGY_LIMIT) {
            bulletPower = Math.min(MAX_LOW_ENERGY_BULLET_POWER, bulletPower);
        }
        out.println("Choosing Bullet Power " + bulletPower + " for shot at " + en.getName());
        return bulletPower;
    }

    /**
     * Scores every living enemy and returns the highest, unless a collision forces the rammed
     * enemy or a living target was chosen fewer than 10 ticks ago; if no score exceeds 0 the
     * passed enemy is returned.
     */
    private Enemy chooseTarget(Enemy ScannedEnemy, String reason) {
        out.println("Choosing Target:" + ScannedEnemy.getName() + " -" + reason);
        // Collisions skip scoring and restart the 10-tick hold on the rammed enemy.
        if (reason.equals("collision")) {
            chooseTargetAt = getTime();
            return ScannedEnemy;
        }

        // force a new selection when the gun is far from ready or the target can't be hit
        if (getGunHeat() / getGunCoolingRate() > 10 || reason.equals("cant hit")) {
            chooseTargetAt -= TARGET_SELECTION_FREQ;
        }
        // Moving chooseTargetAt back by 10 ticks above lets this check fail, forcing a full
        // rescoring.
        if (currentTarget != null && currentTarget.isAlive() && getTime() - chooseTargetAt < TARGET_SELECTION_FREQ) {
            return currentTarget;
        }

        Enemy ChosenEnemy = ScannedEnemy;
        Enemy en = ScannedEnemy;
        double CE_score = 0;
        double this_score = 0;
        Iterator it = enemies.values().iterator();
        for (int i = 0; i < enemies.size(); i++) {
            en = (Enemy) it.next();
            if (en.isAlive()) {
                this_score = 0;
                // Worked score with MAX_DISTANCE 800: distance 300 gives 900, hit rate 0.25 gives
                // 30, energy 60 gives 120, two hits on us in round 0 gives 200, one hit by us
                // gives 100, no collisions gives 0, so 1350 before bonuses.
                double this_distance = getDistanceToPoint(en.getXat(getTime()), en.getYat(getTime()));
                double distance_score = (MAX_DISTANCE - this_distance) * DISTANCE_WEIGHTING;
                double hp_score = en.getHitPercentage() * 100 * HP_WEIGHTING;
                double energy_score = (100 - en.getLastEnergy()) * ENERGY_WEIGHTING;
                // Counts persist across rounds, so they are divided by rounds played so far to
                // give per-round rates.
                double hm_score = en.getHitMeCount() / (getRoundNum() + 1.0) * 100 * HM_WEIGHTING;
                double hbm_score = en.getHitByMeCount() / (getRoundNum() + 1.0) * 100 * HBM_WEIGHTING;
                double c_score = en.getCollisionCount() / (getRoundNum() + 1.0) * 100 * COL_WEIGHTING;
                this_score = distance_score
                        + hp_score
                        + energy_score
                        + hm_score
                        + hbm_score
                        + c_score;

                if (en == lastHitMe) {
                    this_score += lastHitMeBonus;
                }
                if (en == currentTarget) {
                    this_score += currentTargetBonus;
                }
                out.println("Distance:" + distance_score + " HP:" + hp_score + " Energy:" + energy_score + " HM:" + hm_score + " HBM:" + hbm_score + " COL:" + c_score);
                out.println("Finding Target Looking at: " + en.getName() + " Score : " + this_score);
                // Strict comparison keeps the earlier enemy on ties, and enemy order comes from
                // the map's iteration.
                if (CE_score < this_score) {
                    ChosenEnemy = en;
                    CE_score = this_score;
                }
            }
        }
        out.println("New Target Selected - " + ChosenEnemy);
        out.println("Opponents Left - " + getOthers());
        // Restarts the 10-tick window during which the chosen target is kept.
        chooseTargetAt = getTime();
        return ChosenEnemy;
    }  // end of find target

    /**
     * Steps forward tick by tick through the enemy's predicted path until a bullet of the given
     * power could have covered the distance to it, then turns the gun at that point and stores the
     * solution; powers below the minimum zero the stored power and request a new target.
     */
    private double lineUpGunForTargeting(Enemy CurrentEnemy, double bulletPower) {
        ScannedRobotEvent e = CurrentEnemy.getLastScan();
        // Without a scan there is nothing to predict; chooseTarget is asked again but its result
        // is not stored.
        if (e == null) {
            out.println("WARNING: No Scan for Current Target");
            chooseTarget(CurrentEnemy, "NoScan");
            return 0;
        }

        if (bulletPower < Rules.MIN_BULLET_POWER) {
            calculatedBulletPower = 0;
            calculatedSolutionTick = getTime();
            out.println("DEBUG: Can't hit enemy before they get to wall, do nothing! calculatedBulletPower=0 at " + getTime());
            chooseTarget(CurrentEnemy, "BadShot");
            return 0;
        }


        double myX = getX();
        double myY = getY();
        Point2D.Double enemyLoc = CurrentEnemy.getLocationAt(getTime());
        int deltaTime = 0;
        double battleFieldHeight = getBattleFieldHeight(),
                battleFieldWidth = getBattleFieldWidth();
        // Bullet speed is 20 - 3 x power: power 2 moves 14 units a tick, so a still enemy 420
        // units away ends the loop after 30 ticks.
        while ((++deltaTime) * (Rules.getBulletSpeed(bulletPower)) < Point2D.Double.distance(myX, myY, enemyLoc.x, enemyLoc.y)) {

            out.println("Predicting enemy: x=" + enemyLoc.x + " y=" + enemyLoc.y + " at:" + getTime() + "+" + deltaTime);

            // Position prediction comes from the Enemy record; once it would leave the margins the
            // loop stops and that prediction becomes the aim point.
            enemyLoc = CurrentEnemy.getLocationAt(getTime() + deltaTime);
            // stop predicting once the enemy would reach a wall
            if (enemyLoc.x < WALLBUFFER || enemyLoc.y < WALLBUFFER || enemyLoc.x > battleFieldWidth - WALLBUFFER || enemyLoc.y > battleFieldHeight - WALLBUFFER) {
                break;
            }

            enemyLoc.x = min(max(WALLBUFFER, enemyLoc.x), battleFieldWidth - WALLBUFFER);
            enemyLoc.y = min(max(WALLBUFFER, enemyLoc.y), battleFieldHeight - WALLBUFFER);

        }

        // Absolute bearing to the predicted point, turned into the shortest gun turn.
        double theta = Utils.normalAbsoluteAngle(atan2(enemyLoc.x - getX(), enemyLoc.y - getY()));

        // Turn the gun to the correct angle
        double turnRadians = Utils.normalRelativeAngle(theta - getGunHeadingRadians());
        setTurnGunRightRadians(turnRadians);
        // These three fields are what fireAtTarget and onPaint read back.
        calculatedBulletPower = bulletPower;
        calculatedSolutionTick = getTime();
        calculatedIntercept = enemyLoc;
        return bulletPower;
    }

    /**
     * Older predictor that extrapolates position from the last scan's heading and velocity, adds
     * the average heading change each tick and models speed changes and reversals; when the path
     * leaves the field, or a reversal is due while our energy is low, it hands over to
     * lineUpGunForTargeting with a smaller power.
     */
    private double lineUpGunForTargeting_old(Enemy CurrentEnemy, double bulletPower) {
        ScannedRobotEvent e = CurrentEnemy.getLastScan();
        if (e == null) {
            out.println("WARNING: No Scan for Current Target");
            chooseTarget(CurrentEnemy, "NoScan");
            return 0;
        }

        if (bulletPower < Rules.MIN_BULLET_POWER) {
            calculatedBulletPower = 0;
            calculatedSolutionTick = getTime();
            out.println("DEBUG: Can't hit enemy before they get to wall, do nothing! calculatedBulletPower=0 at " + getTime());
            chooseTarget(CurrentEnemy, "BadShot");
            return 0;
        }

        double myX = getX();
        double myY = getY();
        double absoluteBearing = getHeadingRadians() + e.getBearingRadians();
        double enemyX = CurrentEnemy.getXat(getTime());
        double enemyY = CurrentEnemy.getYat(getTime());
        double enemyHeading = e.getHeadingRadians();
        double enemyHeadingChange = CurrentEnemy.getHeadingChangeEWMA();
        double enemyVelocity = e.getVelocity();
        // Current tick minus the tick the next reversal is expected at; a negative value is
        // replaced by the average reversal interval before being compared with the prediction
        // step.
        double expectedReversal = getTime() - (CurrentEnemy.getLastReverseTime() + CurrentEnemy.getReverseIntervalAvg());
        if (expectedReversal < 0) {
            expectedReversal = CurrentEnemy.getReverseIntervalAvg();
        }
        out.println("Reversal Expected in " + expectedReversal);
        double expectedHeadingChange = getTime() - (CurrentEnemy.getLastHeadingChange() + CurrentEnemy.getHeadingChangeIntervalAvg());
        if (expectedHeadingChange < 0 && enemyHeading > PI / 4) {
            expectedHeadingChange = CurrentEnemy.getHeadingChangeIntervalAvg();
            out.println("Heading Change Expected in " + expectedHeadingChange);
        }
        // A nonzero trend switches on the speed model inside the loop.
        double velocityTrend = CurrentEnemy.getVelocityTrend();

        double deltaTime = 0;
        double battleFieldHeight = getBattleFieldHeight(),
                battleFieldWidth = getBattleFieldWidth();
        double predictedX = enemyX,
                predictedY = enemyY;
        while ((++deltaTime) * (Rules.getBulletSpeed(bulletPower)) < Point2D.Double.distance(myX, myY, predictedX, predictedY)) {
            //MovementProposed
            predictedX += sin(enemyHeading) * enemyVelocity;
            // Compass convention: x moves by sin of heading and y by cos.
            predictedY += cos(enemyHeading) * enemyVelocity;

            enemyHeading += enemyHeadingChange;
            // A speed of 0 or less turns the predicted heading by 90 degrees and restarts at speed
            // 1; otherwise speed grows by 1 a tick up to 8, except when the trend is falling and
            // the average speed is below the current one.
            if (velocityTrend != 0d) {
                if (enemyVelocity <= 0) {
                    enemyHeading += Math.PI / 2;
                    expectedReversal += CurrentEnemy.getReverseIntervalAvg();
                    enemyVelocity = velocityTrend = 1;
                } else if (velocityTrend < 0 && CurrentEnemy.getVelocityAvg() < enemyVelocity) {
                    //do nothing
                } else if (enemyVelocity < Rules.MAX_VELOCITY) {
                    enemyVelocity += 1;
                    enemyVelocity = min(Rules.MAX_VELOCITY, enemyVelocity);
                }
            }

            //Check if next movement is out of battlefield bounds or a reversal is expected while low on energy and run new calc
            if ((predictedX < WALLBUFFER || predictedY < WALLBUFFER || predictedX > battleFieldWidth - WALLBUFFER || predictedY > battleFieldHeight - WALLBUFFER) ||
                    (deltaTime > expectedReversal && getEnergy() < LOW_ENERGY_LIMIT)) {
                // recalculate with a reduced bullet power
                bulletPower = lineUpGunForTargeting(CurrentEnemy, bulletPower - max(0.1, (bulletPower - 0.2)));
                // The retry used power minus max(0.1, power - 0.2): 3 becomes 0.2 and 0.25 becomes
                // 0.15; a positive result ends with that solution, otherwise the last prediction
                // is aimed at.
                if (bulletPower > 0) {
                    return bulletPower;
                }
                break; // can't hit this target before they get to the wall

            }

            // Clamping keeps the next distance test on a point inside the field margins.
            predictedX = min(max(WALLBUFFER, predictedX), battleFieldWidth - WALLBUFFER);
            predictedY = min(max(WALLBUFFER, predictedY), battleFieldHeight - WALLBUFFER);
        }
        double theta = Utils.normalAbsoluteAngle(atan2(predictedX - getX(), predictedY - getY()));

        // Turn the gun to the correct angle
        double turnRadians = Utils.normalRelativeAngle(theta - getGunHeadingRadians());
        setTurnGunRightRadians(turnRadians);
        // calculatedIntercept is left unchanged on this path.
        calculatedBulletPower = bulletPower;
        calculatedSolutionTick = getTime();
        return bulletPower;
    } //end lineUpGunForTargeting_old

    /**
     * Marks the shooter as lastHitMe, retargets, and adds a certain virtual bullet on the line the
     * hitting bullet travelled.
     */
    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        out.println("OnHitByBullet:" + e.getName());
        lastHitMe = getOrAddEnemy(e.getName());
        lastHitMe.bulletHitMe(e);
        currentTarget = chooseTarget(lastHitMe, "Hit");
        // Ticks the shooter's gun needs to cool after this shot: gun heat is 1 + power / 5, so
        // power 2 gives 1.4 / 0.1 = 14 ticks at the usual rate.
        double gunCoolingTime = Rules.getGunHeat(e.getPower()) / getGunCoolingRate();
        // Steps back along the bullet's heading by its speed times those ticks; power 2 at 14
        // units a tick puts the point 196 units behind us.
        double predictedX = getX() - sin(e.getHeadingRadians()) * e.getVelocity() * gunCoolingTime;
        double predictedY = getY() - cos(e.getHeadingRadians()) * e.getVelocity() * gunCoolingTime;
        // virtual bullet placed back along the path of the bullet that hit us
        PossibleBullet pb = new PossibleBullet(e.getName(),
                e.getHeadingRadians(),
                predictedX,
                predictedY,
                e.getPower(),
                getTime(),
                getBattleFieldHeight(),
                getBattleFieldWidth(),
                1);
        pb.setColor(Color.RED);
        gravityObjects.add(pb);
    }

    /**
     * Returns the record for a name, creating it with the next hue when new, and makes sure it is
     * in this round's gravity list.
     */
    private Enemy getOrAddEnemy(String EnemyName) {
        Enemy en;
        if (enemies.containsKey(EnemyName)) {
            en = (Enemy) enemies.get(EnemyName);
            // known from an earlier round: it joins this round's gravity list too
            if (!gravityObjects.contains(en)) {
                gravityObjects.add(en);
            }
        } else {
            en = new Enemy(EnemyName, getTime());
            enemies.put(EnemyName, en);
            // Hue steps by GRC and wraps: 0.3 becomes about 0.918, then 0.536.
            GRC_H += GRC;
            GRC_H %= 1;
            en.setColor(hsv_to_rgb(GRC_H, GRC_S, GRC_V));
            gravityObjects.add(en);
        }
        return en;
    }

    @Override
    public void onBulletHit(BulletHitEvent e) {
        out.println("OnBulletHit:" + e.getName());
        Enemy DyingEnemy = getOrAddEnemy(e.getName());
        DyingEnemy.bulletHitByMe(e);
        bulletsHit++;
    }

    /**
     * Marks the enemy dead and retargets; chooseTarget only scores living enemies.
     */
    @Override
    public void onRobotDeath(RobotDeathEvent e) {
        out.println(e.getName() + "Just Died");
        Enemy DeadEnemy = getOrAddEnemy(e.getName());

        if (DeadEnemy != null) {
            DeadEnemy.died();
        }
        currentTarget = chooseTarget(DeadEnemy, "Death");
    }

    @Override
    public void onWin(WinEvent e) {
        out.println("I won!");
        // Reuses the death report for a win; the null event skips the killedMe credit.
        onDeath(null);
    }

    @Override
    public void onDeath(DeathEvent e) {
        // prints round statistics; also called from onWin with a null event
        if (e != null && lastHitMe != null) {
            lastHitMe.killedMe();
            out.println("Killed By: " + lastHitMe);
        }
        out.println("I hit other robots " + bulletsHit + " times with " + bulletsFired + " bullets (" + String.format("%.3g", hitPercentage() * 100) + "%)");
        out.println("I Skipped " + skippedTurns + " Turns - if this number > 0 this is bad!");
        out.println("I hit the wall " + wallHits + " Times - if this number > 0 it is not ideal!");
        out.print("Finishing Position |");
        // getOthers is the number of opponents left when the round ends: a win adds to index 0, a
        // death with 2 left adds to index 2.
        finishes[getOthers()]++;
        for (int i = 0; i < finishes.length; i++) {
            out.print(finishes[i] + "|");
        }
        out.println();
    }

    @Override
    public void onSkippedTurn(SkippedTurnEvent event) {
        System.err.println("!Error! Turn skipped, we are responding too slow...");
        System.err.flush();
        skippedTurns++;
    }

    @Override
    public void onKeyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_W:
                paintWaves = !paintWaves;
                break;
            case KeyEvent.VK_V:
                paintVirtualBullets = !paintVirtualBullets;
                break;
            case KeyEvent.VK_L:
                paintRobotLocations = !paintRobotLocations;
                break;
            case KeyEvent.VK_T:
                paintTrail = !paintTrail;
                break;
        }
    }

    /**
     * Fraction of fired bullets that hit, 0 when nothing was fired, avoiding a division by zero.
     */
    private double hitPercentage() {
        if (bulletsFired < 1) {
            return 0;
        }
        return (double) bulletsHit / bulletsFired;
    }

    /**
     * A single wrap into [-pi, pi], enough for its inputs, which lie between -pi/2 and 3pi/2.
     */
    private double normaliseBearing(double ang) {
        if (ang > PI) {
            ang -= DOUBLE_PI;
        }
        if (ang < -PI) {
            ang += DOUBLE_PI;
        }
        return ang;
    }

    /**
     * Sums a force vector from every living gravity point and the target, then steers toward our
     * position minus that vector.
     */
    public void antiGravMove() {
        double xforce = 0;
        double yforce = 0;
        if (Math.random() < RANDOM_POINT_MOVE_PROBABILITY) {
            randomGravityPoint.setX(getX() + RANDOM_POINT_GRAVITY_DISTANCE * Math.random());
            randomGravityPoint.setY(getY() + RANDOM_POINT_GRAVITY_DISTANCE * Math.random());
        }
        // The last entry is this tick's position, so the second to last is where we stood a tick
        // ago.
        if (Locations.size() > 2) {
            Point2D.Double dp = (Point2D.Double) Locations.get(Locations.size() - 2);
            previousLocationGravityPoint.setX(dp.x);
            previousLocationGravityPoint.setY(dp.y);
        }
        for (int i = 0; i < gravityObjects.size(); i++) {
            GravityPoint p = (GravityPoint) gravityObjects.elementAt(i);

            double point_x = p.getXat(getTime());
            double point_y = p.getYat(getTime());
            // Dead points are dropped while iterating; stepping the index back stops the element
            // that shifts into this slot from being skipped.
            if (p.isAlive(getTime())) {
                double force = p.getGravity() / Math.pow(getDistanceToPoint(point_x, point_y), p.getGravityPower());
                // Compass angle from the point to us: with the point at (0, 0) and us at (100, 0)
                // it is pi/2, so a positive force adds to xforce.
                double ang = normaliseBearing(PI / 2 - atan2(getY() - point_y, getX() - point_x));
                xforce += sin(ang) * force;
                yforce += cos(ang) * force;
            } else {
                gravityObjects.remove(i);
                i--;
            }
        }
        out.println("Force From Gravity Objects (" + xforce + "," + yforce + ")");

        if (currentTarget != null) {
            GravityPoint p = currentTarget;
            double point_x = p.getXat(getTime());
            double point_y = p.getYat(getTime());
            double distance_to_target = getDistanceToPoint(point_x, point_y);

            // With TARGET_GRAVITY at 0 this term is zero whatever the distance.
            double force = TARGET_GRAVITY / Math.pow(distance_to_target, TARGET_GRAVITY_POWER);

            if (distance_to_target <= MIN_TARGET_DISTANCE) {
                force *= -1;
            }

            double ang = normaliseBearing(PI / 2 - atan2(getY() - point_y, getX() - point_x));
            xforce += sin(ang) * force;
            yforce += cos(ang) * force;
            out.println("After force From Target (" + xforce + "," + yforce + ")");
        }
        double ang = normaliseBearing(PI / 2 - atan2(getY() - destinationY, getX() - destinationX));

        xforce += sin(ang) * DESTINATION_GRAVITY / Math.pow(getDistanceToPoint(destinationX, destinationY), DESTINATION_GRAVITY_POWER);
        yforce += cos(ang) * DESTINATION_GRAVITY / Math.pow(getDistanceToPoint(destinationX, destinationY), DESTINATION_GRAVITY_POWER);
        out.println("Force after destination (" + xforce + "," + yforce + ")");


        // Subtracting the sum means a point with positive gravity pulls the steering point toward
        // itself: in the example above, x drops below 100, toward the point at 0; only the bearing
        // is used, so the size of the force does not matter.
        goToDestination(getX() - xforce, getY() - yforce);
    }

    /**
     * Draws intercept dots, the destination, and optionally waves, gravity points and enemy
     * positions, then rings on the target.
     */
    @Override
    public void onPaint(Graphics2D g) {
        long currentTime = getTime();
        g.setColor(Color.WHITE);
        for (Point2D.Double p : intercepts) {
            g.fillOval((int) p.x - 1, (int) p.y - 1, 3, 3);
        }
        g.setColor(Color.GREEN);
        g.fillOval((int) destinationX, (int) destinationY, 20, 20);
        // Waves are pruned only while wave painting is on, once their radius passes MAX_DISTANCE,
        // with the index stepped back after each removal.
        if (paintWaves) {
            g.setStroke(new BasicStroke(1));
            for (int i = 0; i < waves.size(); i++) {
                Wave w = (Wave) waves.elementAt(i);
                g.setColor(w.getColor());
                Point2D.Double p = w.getFireLocation();
                int r = (int) w.getRadiasAt(currentTime);
                if (r > MAX_DISTANCE) {
                    waves.remove(i);
                    i--;
                } else {
                    g.drawOval((int) (p.x - r), (int) (p.y - r), r * 2, r * 2);
                }
            }
        }

        Iterator it = gravityObjects.iterator();
        g.setStroke(new BasicStroke(3));
        // The iterator is advanced exactly once per element, counted by the list's size.
        if (paintVirtualBullets) {
            for (int i = 0; i < gravityObjects.size(); i++) {
                GravityPoint p = (GravityPoint) it.next();
                g.setColor(p.getColor());
                double point_x = p.getXat(currentTime);
                double point_y = p.getYat(currentTime);
                g.fillOval((int) point_x, (int) point_y, 15, 15);
            }
        }
        it = enemies.values().iterator();
        g.setStroke(new BasicStroke(3));
        if (paintRobotLocations) {
            for (int i = 0; i < enemies.size(); i++) {
                Enemy en = (Enemy) it.next();
                if (en.isAlive()) {
                    PaintRobotPath.onPaint(g, en.getName(), getTime(), en.getLastX(), en.getLastY(), en.getColor());
                    g.setColor(en.getColor());
                    double point_x = en.getXat(currentTime);
                    double point_y = en.getYat(currentTime);
                    g.drawRect((int) (point_x - 18), (int) (point_y - 18), 36, 36);
                }
            }
        }
        g.setColor(Color.red);
        if (currentTarget != null) {
            double point_x = currentTarget.getXat(currentTime);
            double point_y = currentTarget.getYat(currentTime);
            g.drawOval((int) (point_x - 25), (int) (point_y - 25), 50, 50);
            g.drawOval((int) (point_x - 15), (int) (point_y - 15), 30, 30);
            g.fillOval((int) (point_x - 5), (int) (point_y - 5), 10, 10);

        }
        super.onPaint(g);
    }

    /**
     * Standard HSV to RGB conversion: hue times 6 picks one of six sectors and f is the position
     * within it. With hue 0.1 and both saturation and value 0.99: sector 0, f = 0.6, so r = 253, g
     * = 153, b = 2.
     */
    private Color hsv_to_rgb(double h, double s, double v) {
        int h_i = (int) (h * 6);
        double f = h * 6 - h_i;
        double p = v * (1 - s);
        double q = v * (1 - f * s);
        double t = v * (1 - (1 - f) * s);
        double r = 0, g = 0, b = 0;
        if (h_i == 0) {
            r = v;
            g = t;
            b = p;
        } else if (h_i == 1) {
            r = q;
            g = v;
            b = p;
        } else if (h_i == 2) {
            r = p;
            g = v;
            b = t;
        } else if (h_i == 3) {
            r = p;
            g = q;
            b = v;
        } else if (h_i == 4) {
            r = t;
            g = p;
            b = v;
        } else if (h_i == 5) {
            r = v;
            g = p;
            b = q;
        }
        // Channels are scaled by 256 and truncated; value 0.99 gives at most 253.
        return new Color((int) (r * 256), (int) (g * 256), (int) (b * 256));
    }

    /**
     * Near a wall the requested turn is blended with a turn toward the field centre: only the
     * coordinate close to a wall is replaced by the centre line, and nearer walls give the escape
     * turn more weight.
     */
    private double adjustHeadingForWalls(double heading) {
        double fieldHeight = getBattleFieldHeight();
        double fieldWidth = getBattleFieldWidth();
        double centerX = fieldWidth / 2;
        double centerY = fieldHeight / 2;
        double currentHeading = localGetHeadingRadians();
        double x = getX();
        double y = getY();
        double desiredBearing;
        boolean nearWall = false;
        double desiredY;
        if (y < WALL_AVOID_DISTANCE
                || fieldHeight - y < WALL_AVOID_DISTANCE) {
            desiredY = centerY;
            nearWall = true;
        } else {
            desiredY = y;
        }
        double desiredX;
        if (x < WALL_AVOID_DISTANCE
                || fieldWidth - x < WALL_AVOID_DISTANCE) {
            desiredX = centerX;
            nearWall = true;
        } else {
            desiredX = x;
        }
        if (nearWall) {
            desiredBearing = calculateBearingToXYRadians(x, y, currentHeading, desiredX, desiredY);
            double distanceToWall = Math.min(Math.min(x, fieldWidth - x), Math.min(y, fieldHeight - y));
            // One step per 10 units of the smallest wall gap, at most 20: a gap of 50 gives 5, so
            // the result is 15/20 escape turn plus 5/20 requested turn.
            int wallFactor = (int) Math.min((distanceToWall / WALL_AVOID_INTERVAL), WALL_AVOID_FACTORS);
            return ((WALL_AVOID_FACTORS - wallFactor) * desiredBearing + wallFactor * heading) / WALL_AVOID_FACTORS;
        }
        return heading;
    }

    /**
     * Relative bearing from a position and heading to a point, folded into [-pi, pi].
     */
    public double calculateBearingToXYRadians(double sourceX, double sourceY, double sourceHeading, double targetX, double targetY) {
        return normalizeRelativeAngleRadians(Math.atan2(targetX - sourceX, targetY - sourceY) - sourceHeading);
    }

    public double normalizeAbsoluteAngleRadians(double angle) {
        if (angle < 0) {
            return DOUBLE_PI + angle % DOUBLE_PI;
        }
        return angle % DOUBLE_PI;
    }

    /**
     * Reduces the angle modulo 2pi and folds it into [-pi, pi]: 4 rad becomes -(pi - 0.858) =
     * -2.283, and -4 becomes 2.283.
     */
    public static double normalizeRelativeAngleRadians(double angle) {
        angle = angle % DOUBLE_PI;
        if (angle > Math.PI) {
            return -(Math.PI - (angle % Math.PI));
        }
        if (angle < -Math.PI) {
            return Math.PI + (angle % Math.PI);
        }
        return angle;
    }

    /**
     * Linear-targeting angle: head-on bearing plus asin(v / bullet speed x sin(heading -
     * bearing)). Speed is at most 8 and bullets are never slower than 11, so the asin argument
     * stays within [-1, 1]; 8 units a tick across the line of fire against power 2 adds
     * asin(8/14), about 0.61 rad.
     */
    private double maxEscapeAngle(double headOnBearing, double velocity, double heading, double bulletPower) {
        return (headOnBearing + asin(velocity / Rules.getBulletSpeed(bulletPower) * sin(heading - headOnBearing)));
    }
}
