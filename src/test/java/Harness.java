import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

// Starts the real MIDlet once in this JVM through MicroEmulator's headless host, and drives it.
public final class Harness {
    private static GameScreen game;

    public static synchronized GameScreen game() throws Exception {
        if (game == null) {
            // The system class loader makes the MIDlet's GameScreen the class that the tests read,
            // statics included.
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--quiet", "Sitanel"});
            started(null);
        }
        return game;
    }

    // Starts the MIDlet again after it was closed, with the values a fresh JVM starts with, so that
    // what comes back comes from the record store.
    public static synchronized void restart() throws Exception {
        // Keeps the old game so that started waits for a different one.
        GameScreen closed = game();
        // Statics outlive the closed MIDlet in this JVM, so they are reset to the values a new
        // start has.
        GameScreen.running = true;
        GameScreen.state = 0;
        GameScreen.lastPressTime = 0L;
        GameScreen.maxLevel = 1;
        GameScreen.difficulty = 0;
        GameScreen.soundEnabled = true;
        GameScreen.vibrationEnabled = true;
        GameScreen.highScores = new int[5];
        GameScreen.highScoreNames = new char[5][6];
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started(closed);
    }

    // Waits for a new game to reach the main menu; the splash's last act is a keyPressed(0).
    private static void started(final GameScreen closed) throws Exception {
        waitFor("the MIDlet to start", new Callable<Boolean>() {
            public Boolean call() {
                // lastPressTime is no longer 0 once the splash's keyPressed(0) has run.
                return MIDletBridge.getCurrentMIDlet() instanceof Sitanel && ((Sitanel)MIDletBridge.getCurrentMIDlet()).game != null
                        && ((Sitanel)MIDletBridge.getCurrentMIDlet()).game != closed && GameScreen.state == 1
                        && GameScreen.lastPressTime != 0L;
            }
        });
        game = ((Sitanel)MIDletBridge.getCurrentMIDlet()).game;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to 30 seconds, yielding to the game's threads in between.
        long deadline = System.currentTimeMillis() + 30000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.yield();
        }
    }

    public static Callable<Boolean> state(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameScreen.state == state;
            }
        };
    }

    public static void waitForState(int state) throws Exception {
        waitFor("state " + state, state(state));
    }

    // A key pressed and let go, as the emulator's keyboard sends it; returns once the game took it.
    public static void press(int key) throws Exception {
        final GameScreen screen = game();
        screen.keyPressed(key);
        screen.keyReleased(key);
        waitFor("key " + key + " to be handled", new Callable<Boolean>() {
            public Boolean call() {
                // key is back at 0 once the game loop has taken the press.
                return GameScreen.key == 0;
            }
        });
    }

    // From wherever the game is, to the main menu, through the right soft key.
    public static void toMenu() throws Exception {
        GameScreen screen = game();
        waitFor("the menu or a state that leaves for it", new Callable<Boolean>() {
            public Boolean call() {
                // Any other state, such as death, is waited out first, since -7 leaves only from
                // these.
                return GameScreen.state == 1 || GameScreen.state == 3 || GameScreen.state == 4 || GameScreen.state == 6 || GameScreen.state == 8;
            }
        });
        // The intro and the summary take the key only once their window is open.
        for (int i = 0; i < 20 && GameScreen.state != 1; ++i) {
            press(-7);
        }
        waitForState(1);
        screen.menu.currentMenu = screen.menu.mainMenu;
    }

    // Chooses an item of the main menu with 5.
    public static GameScreen open(MenuItem item) throws Exception {
        GameScreen screen = game();
        toMenu();
        screen.menu.mainMenu.focus(item);
        press(53);
        return screen;
    }

    // New game, level n, through the intro into play.
    public static void play(int level) throws Exception {
        GameScreen screen = game();
        toMenu();
        MenuItem[] levels = {MenuScreen.startLevel1, MenuScreen.startLevel2, MenuScreen.startLevel3, MenuScreen.startLevel4,
                MenuScreen.startLevel5, MenuScreen.startLevel6, MenuScreen.startLevel7, MenuScreen.startLevel8,
                MenuScreen.startLevel9, MenuScreen.startLevel10};
        // Enabled here so that any level can be played whatever progress the record holds.
        levels[level - 1].enabled = true;
        screen.menu.currentMenu = screen.menu.playMenu;
        screen.menu.playMenu.focus(levels[level - 1]);
        press(-5);
        intro();
    }

    // Through the intro, with 5, into play.
    public static void intro() throws Exception {
        waitForState(3);
        // 5 is pressed only once progress reaches 14; the intro may need more than one press.
        while (GameScreen.state != 4) {
            waitFor("the intro", new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.state == 4 || GameScreen.state == 3 && GameScreen.progress >= 14;
                }
            });
            if (GameScreen.state == 3) {
                press(53);
            }
        }
    }

    // Waits for n frames of play (the wall animation flips on each one).
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; ++i) {
            final boolean toggle = GameScreen.textureToggle;
            waitFor("a frame of play", new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.textureToggle != toggle;
                }
            });
        }
    }

    // Puts the player in the middle of a cell, facing angle.
    public static void placePlayer(int x, int y, int angle) {
        // 32 is half of a 64-unit cell.
        GameScreen.playerX = x * 64 + 32;
        GameScreen.playerY = y * 64 + 32;
        GameScreen.playerAngle = angle;
    }

    public static Sprite spriteAt(int x, int y) {
        for (int i = 0; i < GameScreen.sprites.length; ++i) {
            // Returns the first sprite in the cell, item or enemy, or null if there is none.
            if (GameScreen.sprites[i].x >> 6 == x && GameScreen.sprites[i].y >> 6 == y) {
                return GameScreen.sprites[i];
            }
        }
        return null;
    }
}
