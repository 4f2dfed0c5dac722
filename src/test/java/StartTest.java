/*
 * Starts the game and waits for state 1 with the main menu current. The screen is then painted
 * onto a 176x220 image, and a 136-pixel-wide band of rows 131 to 169 from x 20 is sampled. More
 * than two distinct colours show that menu items are drawn over the window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletReachesTheMainMenuAndPaintsIt() throws Exception {
        GameScreen game = Harness.game();
        Harness.waitForState(1);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        Image image = Image.createImage(176, 220);
        game.paint(image.getGraphics());
        int[] row = new int[136];
        Set<Integer> colours = new HashSet<Integer>();
        for (int y = 131; y < 170; ++y) {
            image.getRGB(row, 0, 136, 20, y, 136, 1);
            for (int pixel : row) {
                colours.add(pixel);
            }
        }
        assertTrue("the menu items are drawn over the window", colours.size() > 2);
    }
}
