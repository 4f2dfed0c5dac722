/*
 * Checks that every level can be finished from where loadLevel puts the player. A breadth-first
 * walk over the 32x32 cells passes doors only with a key it holds and takes any key item it
 * reaches; while a pass finds a new key, the walk starts again with all keys so far. It succeeds
 * on reaching an exit wall on levels 1-9, or on level 10 the cell of the type-6 enemy.
 */
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

public class LevelsTest {
    private static final int[][] STEPS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    // Walks the level from the start through its doors, taking the keys it finds, until no new key
    // opens more; says whether the exit (or on level 10 the boss) was reached.
    private static boolean goal(int level) {
        // keys[0] starts true, so code-10 doors are open from the start; codes 11-13 need the key
        // items 18-20.
        boolean[] keys = {true, false, false, false};
        boolean newKey = true;
        while (newKey) {
            newKey = false;
            boolean[] seen = new boolean[1024];
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            int start = (GameScreen.playerY >> 6) * 32 + (GameScreen.playerX >> 6);
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int item = GameScreen.objectMap[cell];
                if (item >= 0 && GameScreen.sprites[item].imageIndex >= 18 && GameScreen.sprites[item].imageIndex <= 20
                        && !keys[GameScreen.sprites[item].imageIndex - 17]) {
                    keys[GameScreen.sprites[item].imageIndex - 17] = true;
                    newKey = true;
                }
                int enemy = GameScreen.spriteMap[cell];
                if (level == 10 && enemy >= 0 && GameScreen.sprites[enemy].imageIndex == 6) {
                    return true;
                }
                for (int[] step : STEPS) {
                    // Neighbours are the cells 1 and 32 away; the walk expects the level's border
                    // to be walls so the index stays within 0-1023.
                    int next = cell + step[1] * 32 + step[0];
                    if (GameScreen.walls[next] != 0) {
                        // A wall cell keeps a negated code in objectMap: 10-13 a door, 99 the
                        // exit.
                        int code = -GameScreen.objectMap[next];
                        if (code == 99 && level != 10) {
                            return true;
                        }
                        if (code < 10 || code > 13 || !keys[code - 10]) {
                            continue;
                        }
                        // A door is crossed by jumping to the cell beyond it, which must be open
                        // floor.
                        next += step[1] * 32 + step[0];
                        if (GameScreen.walls[next] != 0) {
                            continue;
                        }
                    }
                    if (!seen[next]) {
                        seen[next] = true;
                        queue.add(next);
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void eachLevelLeadsFromItsStartToItsExitWithTheKeysItHolds() throws Exception {
        GameScreen game = Harness.game();
        Harness.toMenu();
        for (int level = 1; level <= 10; ++level) {
            // goal reads the maps, sprites and start position as loadLevel leaves them.
            game.loadLevel(level);
            assertTrue("level " + level, goal(level));
        }
    }
}
