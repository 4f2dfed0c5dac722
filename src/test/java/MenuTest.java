/*
 * Drives the game's menus through key presses: moving through and wrapping lists, choosing and
 * going back, disabled items, the settings and reset, the story pages, help and credits, high
 * scores, and exit with what was set read back after a restart. Each test reaches its menu through
 * Harness.open or toMenu, and several paint a 176x220 frame so the open screen's drawing code
 * runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    // The menu items the tests name are made when the game starts.
    @BeforeClass
    public static void start() throws Exception {
        Harness.game();
    }

    private static void paint() throws Exception {
        Harness.game().paint(Image.createImage(176, 220).getGraphics());
    }

    @Test
    public void listsWrapChooseGoBackAndKeepDisabledItemsShut() throws Exception {
        GameScreen game = Harness.game();
        Harness.toMenu();
        game.menu.mainMenu.focus(MenuScreen.continueItem);
        // From Continue, 2 wraps round to Exit and -2 wraps back.
        Harness.press(50);
        assertEquals(MenuScreen.exitItem, game.menu.mainMenu.current());
        Harness.press(-2);
        assertEquals(MenuScreen.continueItem, game.menu.mainMenu.current());
        Harness.press(56);
        Harness.press(-7);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        Harness.press(-5);
        assertEquals(game.menu.playMenu, game.menu.currentMenu);
        // A disabled level item keeps both the play menu and state 1 when chosen.
        MenuScreen.startLevel10.enabled = false;
        game.menu.playMenu.focus(MenuScreen.startLevel10);
        Harness.press(53);
        assertEquals(game.menu.playMenu, game.menu.currentMenu);
        assertEquals(1, GameScreen.state);
        game.menu.playMenu.focus(MenuScreen.backItem);
        Harness.press(53);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        game.menu.mainMenu.focus(MenuScreen.helpItem);
        // -6 opens the focused Help item as 5 would.
        Harness.press(-6);
        assertEquals(game.menu.helpMenu, game.menu.currentMenu);
        Harness.press(-7);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
    }

    @Test
    public void settingsTurnDifficultySoundAndVibrationAndResetProgress() throws Exception {
        GameScreen game = Harness.open(MenuScreen.settingsItem);
        assertEquals(game.menu.settingsMenu, game.menu.currentMenu);
        int difficulty = GameScreen.difficulty;
        // Difficulty cycles through three values: 6 and 5 step forward and 4 back, so from 2,
        // pressing 6 gives 0.
        Harness.press(54);
        assertEquals((difficulty + 1) % 3, GameScreen.difficulty);
        Harness.press(53);
        assertEquals((difficulty + 2) % 3, GameScreen.difficulty);
        Harness.press(52);
        assertEquals((difficulty + 1) % 3, GameScreen.difficulty);
        // Changing settings leaves resumeState at 1, the menu.
        assertEquals(1, GameScreen.resumeState);
        boolean sound = GameScreen.soundEnabled;
        // Items 1 and 2 of the settings list are taken as sound and vibration; 5 and 6 each flip
        // them.
        game.menu.settingsMenu.focus((MenuItem)game.menu.settingsMenu.items.elementAt(1));
        Harness.press(53);
        assertEquals(!sound, GameScreen.soundEnabled);
        Harness.press(53);
        assertEquals(sound, GameScreen.soundEnabled);
        boolean vibration = GameScreen.vibrationEnabled;
        game.menu.settingsMenu.focus((MenuItem)game.menu.settingsMenu.items.elementAt(2));
        Harness.press(54);
        assertEquals(!vibration, GameScreen.vibrationEnabled);
        Harness.press(54);
        // Progress, an open level item and a score are set so the reset can be seen clearing them.
        GameScreen.maxLevel = 3;
        MenuScreen.startLevel2.enabled = true;
        GameScreen.highScores[0] = 50;
        game.menu.settingsMenu.focus(MenuScreen.resetItem);
        Harness.press(54);
        assertEquals(game.menu.settingsMenu, game.menu.currentMenu);
        // 5 on Reset clears progress, scores and names at once and shows resetMenu; -7 then
        // returns to settings.
        Harness.press(53);
        assertEquals(game.menu.resetMenu, game.menu.currentMenu);
        assertEquals(1, GameScreen.maxLevel);
        assertEquals(0, GameScreen.highScores[0]);
        assertEquals('\0', GameScreen.highScoreNames[0][0]);
        assertFalse(MenuScreen.startLevel2.enabled);
        paint();
        Harness.press(-7);
        assertEquals(game.menu.settingsMenu, game.menu.currentMenu);
    }

    @Test
    public void theStoryPagesBackAndForthAndItsFifthPageStartsLevelOne() throws Exception {
        GameScreen game = Harness.open(MenuScreen.playItem);
        game.menu.playMenu.focus(MenuScreen.storyItem);
        Harness.press(53);
        assertEquals(MenuScreen.storyOneItem, game.menu.storyMenu.current());
        // 8 and 2 page forward and back; 8 on the fifth page starts level 1 in state 3.
        Harness.press(56);
        assertEquals(MenuScreen.storyTwoItem, game.menu.storyMenu.current());
        Harness.press(50);
        assertEquals(MenuScreen.storyOneItem, game.menu.storyMenu.current());
        for (int i = 0; i < 4; ++i) {
            Harness.press(56);
            paint();
        }
        assertEquals(MenuScreen.storyFiveItem, game.menu.storyMenu.current());
        Harness.press(56);
        Harness.waitForState(3);
        assertEquals(1, GameScreen.level);
    }

    @Test
    public void helpPagesAndCreditsOpenAndLeadBack() throws Exception {
        GameScreen game = Harness.open(MenuScreen.helpItem);
        MenuItem[] items = {MenuScreen.howToPlayItem, MenuScreen.itemsHelpItem};
        for (MenuItem item : items) {
            game.menu.helpMenu.focus(item);
            Harness.press(53);
            paint();
            // On a help page 8 leads on to another page, and 8 again back to Help.
            Harness.press(56);
            paint();
            assertFalse(game.menu.helpMenu == game.menu.currentMenu);
            Harness.press(56);
            assertEquals(game.menu.helpMenu, game.menu.currentMenu);
        }
        game.menu.helpMenu.focus(MenuScreen.aboutItem);
        Harness.press(53);
        assertEquals(game.menu.aboutMenu, game.menu.currentMenu);
        paint();
        Harness.press(53);
        assertEquals(game.menu.helpMenu, game.menu.currentMenu);
        Harness.open(MenuScreen.creditsItem);
        assertEquals(game.menu.creditsMenu, game.menu.currentMenu);
        paint();
        Harness.press(53);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
    }

    @Test
    public void theHighScoreTableOpensAndGoesBack() throws Exception {
        GameScreen game = Harness.open(MenuScreen.highScoresItem);
        assertEquals(game.menu.highScoresMenu, game.menu.currentMenu);
        paint();
        Harness.press(-7);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
    }

    @Test
    public void exitAsksClosesAndWhatWasSetComesBackOnTheNextStart() throws Exception {
        GameScreen game = Harness.open(MenuScreen.exitItem);
        assertEquals(game.menu.exitMenu, game.menu.currentMenu);
        // -7 declines the exit.
        Harness.press(-7);
        assertEquals(game.menu.mainMenu, game.menu.currentMenu);
        // These values differ from those restart sets, so finding them again shows they came from
        // the record store.
        GameScreen.difficulty = 2;
        GameScreen.soundEnabled = false;
        GameScreen.vibrationEnabled = false;
        GameScreen.maxLevel = 4;
        GameScreen.highScores[0] = 77;
        GameScreen.highScoreNames[0][0] = 'Q';
        Harness.open(MenuScreen.exitItem);
        // 5 confirms the exit, after which running must be false.
        Harness.press(53);
        assertFalse(GameScreen.running);
        Harness.restart();
        game = Harness.game();
        assertEquals(2, GameScreen.difficulty);
        assertFalse(GameScreen.soundEnabled);
        assertFalse(GameScreen.vibrationEnabled);
        assertEquals(4, GameScreen.maxLevel);
        // maxLevel 4 opens the level items up to 4 only.
        assertTrue(MenuScreen.startLevel4.enabled);
        assertFalse(MenuScreen.startLevel5.enabled);
        assertEquals(77, GameScreen.highScores[0]);
        assertEquals('Q', GameScreen.highScoreNames[0][0]);
        // Difficulty 2 shows as the Hard item at the top of the settings list.
        assertEquals(MenuScreen.difficultyHard, game.menu.settingsMenu.items.elementAt(0));
    }
}
