/*
 * Drives the running MIDlet through key presses and checks the game's static fields after each
 * step: a new game through the story and intro, the play keys, doors and keys, the level exit with
 * its saved record and name entry, death and retry, the boss ending, and Continue bringing back
 * each stage. Keys are phone codes, 49-57 for 1-9, 35 and 42 for # and *, negative ones for soft
 * keys. All tests share one game and its statics, so each first returns to the menu through
 * Harness.play, open or toMenu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FlowTest {
    // Presses the key until the condition holds, at most twenty times.
    private static void pressUntil(int key, Callable<Boolean> done) throws Exception {
        // The condition is checked before each press, so a key is sent only while it still fails;
        // after twenty presses it must hold.
        for (int i = 0; i < 20 && !done.call(); ++i) {
            Harness.press(key);
        }
        assertTrue(done.call());
    }

    private static void walkUntil(Callable<Boolean> done) throws Exception {
        // Each step forward waits until doorTransition is false again before the condition is
        // checked.
        for (int i = 0; i < 20 && !done.call(); ++i) {
            Harness.press(50);
            Harness.waitFor("the door", new Callable<Boolean>() {
                public Boolean call() {
                    return !GameScreen.doorTransition;
                }
            });
        }
        assertTrue(done.call());
    }

    // The key twice, the second press inside the double-tap window (80 to 380 ms).
    private static void doubleTap(int key) throws Exception {
        Harness.press(key);
        Harness.waitFor("the double-tap window", new Callable<Boolean>() {
            public Boolean call() {
                // Measured from lastPressTime, which the game sets, so the gap counts from when
                // the first press was taken.
                return System.currentTimeMillis() - GameScreen.lastPressTime >= 120L;
            }
        });
        Harness.press(key);
    }

    private static Callable<Boolean> inCell(final int x, final int y) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares cells, not positions: x=200 is column 3.
                return GameScreen.playerX >> 6 == x && GameScreen.playerY >> 6 == y;
            }
        };
    }

    // The right soft key, with continue off as on a fresh start.
    private static void leave() throws Exception {
        // continueGame then asserts the item is enabled, so it checks that leaving turns Continue
        // on.
        MenuScreen.continueItem.enabled = false;
        Harness.press(-7);
    }

    private static void continueGame() throws Exception {
        Harness.waitForState(1);
        assertTrue(MenuScreen.continueItem.enabled);
        Harness.open(MenuScreen.continueItem);
    }

    // Takes the points at 5,3 and walks into the exit of level 1.
    private static void finishLevelOne() throws Exception {
        Harness.play(1);
        // The middle of cell 5,3 holds points; a score above zero shows they were taken.
        Harness.placePlayer(5, 3, 90);
        Harness.waitFor("the points", new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.score > 0;
            }
        });
        // Walking forward from 5,9 must reach the exit and state 6.
        Harness.placePlayer(5, 9, 90);
        walkUntil(Harness.state(6));
        Harness.waitFor("the summary", new Callable<Boolean>() {
            public Boolean call() {
                // A panelSize of 55 is what the tests wait on as the panel being open.
                return GameScreen.panelSize == 55;
            }
        });
    }

    @Test
    public void newGameShowsTheIntroAndFiveStartsPlay() throws Exception {
        GameScreen game = Harness.open(MenuScreen.playItem);
        assertEquals(game.menu.playMenu, game.menu.currentMenu);
        game.menu.playMenu.focus(MenuScreen.storyItem);
        Harness.press(56);
        Harness.press(53);
        Harness.waitFor("the level", new Callable<Boolean>() {
            public Boolean call() {
                // State 3 with progress 14 is the intro ready to take 5.
                return GameScreen.state == 3 && GameScreen.progress >= 14;
            }
        });
        assertEquals(1, GameScreen.level);
        // Paints one frame on a 176x220 image so the drawing code runs once.
        game.paint(Image.createImage(176, 220).getGraphics());
        pressUntil(53, Harness.state(4));
    }

    @Test
    public void thePlayKeysWalkTurnStrafeFireSwitchPauseAndLeave() throws Exception {
        GameScreen game = Harness.game();
        Harness.play(1);
        // Protection keeps enemies from dealing damage, since Sprite.update skips the hit under
        // it.
        GameScreen.protectionActive = true;
        Harness.placePlayer(2, 2, 0);
        Harness.press(50);
        // 2 moves 20 units along angle 0, from 160 to 180, and 8 moves back; 6 and 4 turn by 5; 3
        // and 1 strafe 20 on y.
        assertEquals(2 * 64 + 52, GameScreen.playerX);
        Harness.press(56);
        assertEquals(2 * 64 + 32, GameScreen.playerX);
        Harness.press(54);
        assertEquals(5, GameScreen.playerAngle);
        Harness.press(52);
        assertEquals(0, GameScreen.playerAngle);
        Harness.press(51);
        assertEquals(2 * 64 + 52, GameScreen.playerY);
        Harness.press(49);
        assertEquals(2 * 64 + 32, GameScreen.playerY);
        Harness.press(35);
        assertTrue(GameScreen.mapShown);
        Harness.press(35);
        // Weapon 2 is made available so that * switches to it; 7 goes back to 0 and 9 forward to
        // 2.
        GameScreen.weapons[2] = true;
        Harness.press(42);
        assertEquals(2, GameScreen.weapon);
        Harness.press(55);
        assertEquals(0, GameScreen.weapon);
        Harness.press(57);
        assertEquals(2, GameScreen.weapon);
        Harness.press(53);
        assertTrue(GameScreen.firing);
        Harness.waitFor("the shot", new Callable<Boolean>() {
            public Boolean call() {
                return !GameScreen.firing;
            }
        });
        doubleTap(50);
        assertTrue("2 twice walks on", GameScreen.autoWalk);
        doubleTap(56);
        assertTrue("8 twice turns around", GameScreen.turningAround);
        // -6 pauses, 5 resumes, -7 leaves to the main menu, and Continue returns to play, state 4.
        Harness.press(-6);
        assertTrue(GameScreen.paused);
        Harness.press(53);
        assertFalse(GameScreen.paused);
        Harness.press(-7);
        assertEquals(1, GameScreen.state);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        continueGame();
        assertEquals(4, GameScreen.state);
    }

    @Test
    public void anOpenDoorLetsThroughAndALockedOneWaitsForItsKey() throws Exception {
        // On level 2 the open door lets the walk reach 6,2; at 7,4 four steps stay in the cell
        // with nearDoor 1 until the key at 8,3 is taken, after which the walk reaches 7,6.
        Harness.play(2);
        GameScreen.protectionActive = true;
        Harness.placePlayer(4, 2, 0);
        walkUntil(inCell(6, 2));
        Harness.placePlayer(7, 4, 90);
        for (int i = 0; i < 4; ++i) {
            Harness.press(50);
        }
        assertTrue(inCell(7, 4).call());
        assertEquals(1, Harness.game().nearDoor);
        Harness.placePlayer(8, 3, 90);
        Harness.waitFor("the key", new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.keys[1];
            }
        });
        Harness.placePlayer(7, 4, 90);
        walkUntil(inCell(7, 6));
    }

    @Test
    public void theExitShowsTheSummaryTakesTheNameAndLoadsTheNextLevel() throws Exception {
        finishLevelOne();
        int score = GameScreen.score;
        assertTrue(MenuScreen.startLevel2.enabled);
        RecordStore store = RecordStore.openRecordStore("Sitanel", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The test reads the score as the int at byte 86 of record 1, which must match once the
        // summary is up.
        saved.skipBytes(86);
        assertEquals(score, saved.readInt());
        pressUntil(53, Harness.state(8));
        // These keys enter the name that must be stored as "AZ____" beside the score.
        Harness.press(50);
        Harness.press(54);
        Harness.press(56);
        Harness.press(53);
        Harness.waitFor("level 2", new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.state == 3 && GameScreen.level == 2 && GameScreen.progress >= 14;
            }
        });
        boolean kept = false;
        for (int i = 0; i < 5; ++i) {
            // The score may be in any of the five rows.
            kept |= GameScreen.highScores[i] == score && new String(GameScreen.highScoreNames[i]).equals("AZ____");
        }
        assertTrue("the score under the name entered", kept);
    }

    private static void die(int level) throws Exception {
        Harness.play(level);
        // Energy 1 at 3,6 is expected to end in death, state 11, and then the menu.
        GameScreen.energy = 1;
        Harness.placePlayer(3, 6, 90);
        Harness.waitForState(11);
        Harness.waitForState(1);
    }

    @Test
    public void deathOffersToTryAgainAndContinueStartsTheLevelAgain() throws Exception {
        GameScreen game = Harness.game();
        die(1);
        assertEquals(game.menu.confirmMenu, game.menu.currentMenu);
        // -6 takes the retry, which restarts the level with energy back at 25.
        Harness.press(-6);
        Harness.intro();
        assertEquals(25, GameScreen.energy);
        die(1);
        leave();
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        continueGame();
        Harness.intro();
        assertEquals(1, GameScreen.level);
    }

    @Test
    public void theBossDyingShowsTheEndingPagesThenTheSummary() throws Exception {
        GameScreen game = Harness.game();
        Harness.play(10);
        GameScreen.protectionActive = true;
        // Health 1 lets one shot with 5 from the cell above kill the boss at 9,7.
        Harness.spriteAt(9, 7).health = 1;
        Harness.placePlayer(9, 6, 90);
        pressUntil(53, Harness.state(1));
        assertEquals(game.menu.endingMenu, game.menu.currentMenu);
        // Sprite.damage skips the kill count for the boss, so it is counted only after the ending
        // pages.
        assertEquals(0, GameScreen.enemiesKilled);
        pressUntil(56, Harness.state(6));
        assertEquals(1, GameScreen.enemiesKilled);
        pressUntil(53, Harness.state(1));
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
    }

    @Test
    public void continueBringsBackTheIntroPlaySummaryAndNameEntry() throws Exception {
        // Each leave and Continue checks that the stage left comes back: play 4, intro 3, summary
        // 6, name entry 8.
        Harness.play(1);
        leave();
        continueGame();
        assertEquals(4, GameScreen.state);
        Harness.toMenu();
        Harness.game().menu.currentMenu = Harness.game().menu.playMenu;
        Harness.game().menu.playMenu.focus(MenuScreen.startLevel1);
        Harness.press(53);
        pressUntil(53, new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.panelSize == 55;
            }
        });
        leave();
        continueGame();
        assertEquals(3, GameScreen.state);
        finishLevelOne();
        leave();
        continueGame();
        assertEquals(6, GameScreen.state);
        pressUntil(53, Harness.state(8));
        leave();
        continueGame();
        assertEquals(8, GameScreen.state);
        Harness.press(53);
    }
}
