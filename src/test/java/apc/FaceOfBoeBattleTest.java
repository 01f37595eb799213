package apc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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

    private BattleResults[] results;
    private final StringBuilder output = new StringBuilder();

    private void battle(int rounds, String robots, RobotSetup... setups) {
        RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
        engine.addBattleListener(new BattleAdaptor() {
            @Override
            public void onTurnEnded(TurnEndedEvent e) {
                for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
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
        engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds, 450, 0.1, 100, false, engine.getLocalRepository(robots), setups.length > 0 ? setups : null), true);
        engine.close();
    }

    @Test
    public void beatsSittingDuck() {
        battle(3, "apc.FaceOfBoe*,sample.SittingDuck");
        assertEquals("apc.FaceOfBoe*", results[0].getTeamLeaderName());
        assertTrue(results[0].getBulletDamage() > 0);
    }

    @Test
    public void printsRoundStatisticsAgainstShootersAndRammers() {
        // RamFire starts beside FaceOfBoe and facing it, so every round opens with a collision.
        battle(4, "apc.FaceOfBoe*,sample.RamFire,sample.Fire", new RobotSetup(400.0, 300.0, 0.0), new RobotSetup(400.0, 380.0, 180.0), new RobotSetup(100.0, 100.0, 0.0));
        String text = output.toString();
        assertTrue(text.contains("OnHitByBullet:"));
        assertTrue(text.contains("OnHitRobot()"));
        assertTrue(text.contains("I hit other robots "));
        assertTrue(text.contains("Finishing Position |"));
        assertFalse(text.contains("Exception"));
    }

    @Test
    public void goesOnFightingAfterSkippedTurns() throws Exception {
        Files.copy(Paths.get("target/test-classes/apc/SkippingFaceOfBoe.class"), Paths.get("target/robots/apc/SkippingFaceOfBoe.class"), StandardCopyOption.REPLACE_EXISTING);
        battle(1, "apc.SkippingFaceOfBoe*,sample.SittingDuck");
        String text = output.toString();
        int skip = text.indexOf("skipped turn");
        assertTrue(skip >= 0);
        assertTrue(text.indexOf("Fire Bullet of power", skip) > skip);
        assertFalse(text.contains("ArrayIndexOutOfBoundsException"));
    }
}
