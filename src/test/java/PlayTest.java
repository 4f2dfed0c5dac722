/*
 * Tests drive the running game through Harness and check GameScreen's static fields afterwards:
 * picking items up, enemy hits against shield and protection, killing by repeated fire, the
 * capacity of the visible-sprite list and the relative angle of sprites. Each test starts with
 * Harness.play, then places the player and waits on frames or on conditions. Helper methods wrap
 * the common steps of walking onto an item, firing until a condition holds and reading a sprite's
 * angle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class PlayTest {
    /**
     * Puts the player on the item's own cell and waits until it dies. The map is read row-major
     * and 32 wide, so (2,3) checks cell 98, which must become -1. The item's image must also be
     * shown as the pickup icon.
     */
    private static Sprite take(int x, int y) throws Exception {
        final Sprite item = Harness.spriteAt(x, y);
        Harness.placePlayer(x, y, 0);
        Harness.waitFor("the item at " + x + "," + y + " to be taken", new Callable<Boolean>() {
            public Boolean call() {
                return !item.alive;
            }
        });
        assertEquals(-1, GameScreen.objectMap[y * 32 + x]);
        assertEquals(item.imageIndex, GameScreen.pickupIcon);
        return item;
    }

    @Test
    public void anItemTakenDoesWhatItsTypeSaysAndLeavesTheMap() throws Exception {
        Harness.play(2);
        GameScreen.energy = 10;
        take(2, 3);
        // Energy is set just before, so the gain is exactly itemValues[0].
        assertEquals(10 + GameScreen.itemValues[0], GameScreen.energy);
        take(8, 3);
        assertTrue("key 1", GameScreen.keys[1]);
        take(7, 4);
        assertEquals(1, GameScreen.secretsFound);
        take(3, 7);
        assertTrue("boost", GameScreen.boostActive);
        int score = GameScreen.score;
        take(7, 8);
        assertEquals(score + GameScreen.itemValues[10], GameScreen.score);
        Harness.play(1);
        take(3, 1);
        // Shield equals itemValues[3] with no base added.
        assertEquals(GameScreen.itemValues[3], GameScreen.shield);
        take(2, 8);
        assertTrue(GameScreen.weapons[1]);
        assertEquals(1, GameScreen.weapon);
    }

    @Test
    public void anEnemyInReachHurtsShieldFirstAndNotUnderProtection() throws Exception {
        Harness.play(1);
        final Sprite enemy = Harness.spriteAt(3, 7);
        GameScreen.shield = 5;
        int before = GameScreen.energy;
        // Facing 90 from (3,6) puts the player next to the enemy at (3,7).
        Harness.placePlayer(3, 6, 90);
        Harness.waitFor("a hit", new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.shield < 5;
            }
        });
        // Energy is unchanged, so the hit was taken by the shield.
        assertEquals(before, GameScreen.energy);
        GameScreen.protectionActive = true;
        GameScreen.protectionTimer = 0;
        final int energy = GameScreen.energy;
        final int shield = GameScreen.shield;
        // A full attack cycle, kind 1 then back to 0, must pass under protection with energy and
        // shield unchanged.
        Harness.waitFor("an attack to start", new Callable<Boolean>() {
            public Boolean call() {
                return enemy.kind == 1;
            }
        });
        Harness.waitFor("the attack to end", new Callable<Boolean>() {
            public Boolean call() {
                return enemy.kind == 0;
            }
        });
        assertTrue(GameScreen.protectionActive);
        assertEquals(energy, GameScreen.energy);
        assertEquals(shield, GameScreen.shield);
    }

    /**
     * Each round resets protectionTimer, presses key 53 and waits for the shot to end. The wait
     * also ends when state leaves 4, so a change of state cannot hang it.
     */
    private static void fireUntil(Callable<Boolean> done) throws Exception {
        while (!done.call()) {
            GameScreen.protectionTimer = 0;
            Harness.press(53);
            Harness.waitFor("the shot", new Callable<Boolean>() {
                public Boolean call() {
                    return !GameScreen.firing || GameScreen.state != 4;
                }
            });
        }
    }

    @Test
    public void enoughHitsKillAnEnemyAndCountTheKillAndThePoints() throws Exception {
        Harness.play(1);
        final Sprite enemy = Harness.spriteAt(3, 7);
        GameScreen.protectionActive = true;
        Harness.placePlayer(3, 6, 90);
        int score = GameScreen.score;
        fireUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A kind of 150 or more marks the enemy as dying.
                return enemy.kind >= 150;
            }
        });
        assertEquals(1, GameScreen.enemiesKilled);
        // The kill adds the entry two past the enemy's stats offset to the score.
        assertEquals(score + GameScreen.enemyStats[Sprite.stats(enemy) + 2], GameScreen.score);
        Harness.waitFor("the corpse", new Callable<Boolean>() {
            public Boolean call() {
                return enemy.kind == 152;
            }
        });
        // The corpse, kind 152, stays alive.
        assertTrue(enemy.alive);
    }

    @Test
    public void moreSpritesThanEightPassingThroughViewDoNotOverflowTheList() throws Exception {
        Harness.play(9);
        // 5 spots times 12 headings gives 60 placements of 2 frames each, turning many sprites
        // into and out of view.
        int[][] spots = {{2, 2}, {8, 3}, {5, 7}, {2, 7}, {9, 8}};
        for (int[] spot : spots) {
            for (int angle = 0; angle < 360; angle += 30) {
                GameScreen.protectionActive = true;
                GameScreen.protectionTimer = 0;
                Harness.placePlayer(spot[0], spot[1], angle);
                Harness.frames(2);
            }
        }
        int listed = 0;
        for (int i = 0; i < 8; ++i) {
            listed += GameScreen.visibleSprites[i] == -1 ? 0 : 1;
        }
        // The count must match the filled slots among the first 8, and never exceed 8 during play.
        assertEquals(listed, GameScreen.visibleCount);
        assertFalse(GameScreen.state == 4 && GameScreen.visibleCount > 8);
    }

    private static int angleSeenFrom(int x, int y, int angle, Sprite sprite) throws Exception {
        Harness.placePlayer(x, y, angle);
        Harness.frames(2);
        return sprite.angle;
    }

    @Test
    public void aSpriteLiesAsFarLeftAsRightAndBehindWithinAHalfTurn() throws Exception {
        Harness.play(1);
        GameScreen.protectionActive = true;
        Sprite item = Harness.spriteAt(6, 2);
        int left = angleSeenFrom(2, 2, 20, item);
        int right = angleSeenFrom(2, 2, 340, item);
        assertEquals(20, Math.abs(left));
        assertEquals(-left, right);
        // From (8,2) the item lies west; turning from 180 to 30 leaves it 150 degrees off, with
        // one degree allowed for rounding.
        angleSeenFrom(8, 2, 180, item);
        int behind = angleSeenFrom(8, 2, 30, item);
        assertTrue("behind at " + behind, Math.abs(Math.abs(behind) - 150) <= 1);
    }
}
