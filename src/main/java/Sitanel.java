/*
 * Starts the game on the phone and keeps its save in record 1 of the record store "Sitanel".
 * startApp loads the English font and the music, builds the GameScreen, hands it record 1 when the
 * store has one, then calls init and shows the screen. destroyApp saves through saveGame, clears
 * GameScreen.running and tells the platform the MIDlet is gone.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The MIDlet that the phone starts: loads fonts, texts and music, the saved record, then the game.
public final class Sitanel
extends MIDlet {
    public GameScreen game;

    protected final void startApp() {
        // A non-null game means startApp already ran, as when the platform resumes after pauseApp;
        // going on would build a second screen over the live one.
        if (this.game != null) {
            return;
        }
        BitmapFont.load(this, "en", true);
        MusicPlayer.loadMusic(this);
        this.game = new GameScreen(this);
        // A failing store is only printed, so the game still gets init and the display.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Sitanel", true);
            if (recordStore.getNumRecords() > 0) {
                this.game.loadData(recordStore.getRecord(1));
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.game.init();
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        Sitanel.saveGame(this.game);
        GameScreen.running = false;
        this.notifyDestroyed();
    }

    // Keeps the settings, progress and high scores in record 1.
    public static final void saveGame(GameScreen gameScreen) {
        byte[] data = gameScreen.saveData();
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Sitanel", true);
            // Record 1 is the only record used: it is overwritten when present, else added, which
            // in an empty store gets id 1.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
