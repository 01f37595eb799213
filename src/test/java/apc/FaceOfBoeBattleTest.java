/*
 * Runs real Robocode battles through the engine's control API and checks FaceOfBoe, or a test
 * subclass of it, by its ranking, its bullet damage and the text its robots print. Each test calls
 * battle, which blocks until the battle ends. battle gathers every turn's output from robots whose
 * names start with apc. into output, and leaves the sorted results in results. The assertions then
 * read those two fields, and JUnit makes a fresh instance for each test, so neither field carries
 * over between tests.
 */
package apc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs FaceOfBoe in real Robocode battles against the sample robots.
 */
public class FaceOfBoeBattleTest {

    /**
     * Set by onBattleCompleted and sorted by rank, so index 0 holds the highest-ranked robot.
     */
    private BattleResults[] results;
    private final StringBuilder output = new StringBuilder();

    private void battle(int rounds, String robots, RobotSetup... setups) {
        RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
        engine.addBattleListener(new BattleAdaptor() {
            @Override
            public void onTurnEnded(TurnEndedEvent e) {
                for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
                    // Only robots from this package are collected, so text printed by the sample
                    // opponents never reaches the assertions.
                    if (robot.getName().startsWith("apc.")) {
                        output.append(robot.getOutputStreamSnapshot());
                    }
                }
            }

            @Override
            public void onBattleCompleted(BattleCompletedEvent e) {
                results = e.getSortedResults();
            }
        });
        // The battle uses an 800 by 600 field, the given rounds, inactivity time 450, gun cooling
        // rate 0.1, sentry border 100 and visible names. With no setups the engine picks start
        // positions; otherwise each setup is listed in the same order as its robot in the names
        // string. The true argument makes runBattle wait until the battle is over, so results is
        // set when battle returns.
        engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds, 450, 0.1, 100, false, engine.getLocalRepository(robots), setups.length > 0 ? setups : null), true);
        engine.close();
    }

    @Test
    public void beatsSittingDuck() {
        battle(3, "apc.FaceOfBoe*,sample.SittingDuck");
        // The leader name keeps the asterisk from the selection string.
        assertEquals("apc.FaceOfBoe*", results[0].getTeamLeaderName());
        assertTrue(results[0].getBulletDamage() > 0);
    }

    @Test
    public void printsRoundStatisticsAgainstShootersAndRammers() {
        // RamFire starts beside FaceOfBoe and facing it, so every round opens with a collision.
        battle(4, "apc.FaceOfBoe*,sample.RamFire,sample.Fire", new RobotSetup(400.0, 300.0, 0.0), new RobotSetup(400.0, 380.0, 180.0), new RobotSetup(100.0, 100.0, 0.0));
        String text = output.toString();
        // Each string is a line the robot prints for an event or at the end of a round, and the
        // word Exception must not appear anywhere in the collected output.
        assertTrue(text.contains("OnHitByBullet:"));
        assertTrue(text.contains("OnHitRobot()"));
        assertTrue(text.contains("I hit other robots "));
        assertTrue(text.contains("Finishing Position |"));
        assertFalse(text.contains("Exception"));
    }

    @Test
    public void keepsAwayFromARobotAtTheCentreInLaterRounds() {
        // SittingDuck sits at the centre, where the centre's gravity pulls us.
        battle(2, "apc.FaceOfBoe*,sample.SittingDuck", new RobotSetup(100.0, 100.0, 0.0), new RobotSetup(400.0, 300.0, 0.0));
        // The point 400,300 is the centre of the 800 by 600 field, and no collision message may
        // appear in either round.
        assertFalse(output.toString().contains("OnHitRobot()"));
    }

    @Test
    public void reversesOnShotsFromTheStartOfLaterRounds() throws Exception {
        // The subclass is compiled with the tests, so its class file is copied under target/robots
        // before the battle names it.
        Files.copy(Paths.get("target/test-classes/apc/ReportingFaceOfBoe.class"), Paths.get("target/robots/apc/ReportingFaceOfBoe.class"), StandardCopyOption.REPLACE_EXISTING);
        battle(2, "apc.ReportingFaceOfBoe*,sample.TrackFire", new RobotSetup(100.0, 100.0, 0.0), new RobotSetup(400.0, 300.0, 0.0));
        String text = output.toString();
        // Rounds are numbered from 0: first is the earliest report of round 1 and last is the
        // latest report of round 0.
        int first = text.indexOf("Reversed in round 1 at ");
        int last = text.lastIndexOf("Reversed in round 0 at ");
        // Ticks restart each round, so if round 0's last reversal came at tick 700 and round 1's
        // first at tick 40, the later check holds because 40 < 700.
        assertTrue(first >= 0 && last >= 0);
        // the second round's reversals do not wait for the tick of the first round's last one
        assertTrue(tickAt(text, first) < tickAt(text, last));
    }

    /**
     * Returns the number after the first "at " found at or after index. Callers pass the start of
     * a report line, so that number is the line's own tick; a missing match would throw, which the
     * earlier assertion rules out.
     */
    private static int tickAt(String text, int index) {
        Matcher m = Pattern.compile("at (\\d+)").matcher(text);
        m.find(index);
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void goesOnFightingAfterSkippedTurns() throws Exception {
        // SkippingFaceOfBoe stalls at tick 20. The test needs a skipped-turn message and, after
        // it, a fire message, which shows the robot still shoots once turns have been skipped.
        Files.copy(Paths.get("target/test-classes/apc/SkippingFaceOfBoe.class"), Paths.get("target/robots/apc/SkippingFaceOfBoe.class"), StandardCopyOption.REPLACE_EXISTING);
        battle(1, "apc.SkippingFaceOfBoe*,sample.SittingDuck");
        String text = output.toString();
        int skip = text.indexOf("skipped turn");
        assertTrue(skip >= 0);
        assertTrue(text.indexOf("Fire Bullet of power", skip) > skip);
        assertFalse(text.contains("ArrayIndexOutOfBoundsException"));
    }
}
