/*
 * Holds five MIDI players created from resources 0.mid to 4.mid and starts one track at a time
 * when GameScreen.soundEnabled is set. loadMusic must run first, since it fills players and stores
 * the MIDlet that vibrate needs for the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MusicPlayer {
   public static Player[] players;

   public static MIDlet midlet;

   public static final void loadMusic(MIDlet midlet)
   {
      MusicPlayer.midlet = midlet;
      players = new Player[5];
      for (int i = 0; i < players.length; i++)
      {
         try
         {
            // A track that fails to load leaves its slot null while the rest still load.
            players[i] = Manager.createPlayer(MusicPlayer.midlet.getClass().getResourceAsStream(i + ".mid"), "audio/midi");
            players[i].realize();
            players[i].prefetch();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      try
      {
         // Tracks 0 and 3 are set to loop without end.
         if (players[0] != null)
            players[0].setLoopCount(-1);
         players[3].setLoopCount(-1);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public static final void playTrack(int track)
   {
      if (GameScreen.soundEnabled)
         try
         {
            stopAll();
            players[track].start();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
   }
   public static final void stopAll()
   {
      for (int i = 0; i < players.length; i++)
      try
      {
         players[i].stop();
         players[i].setMediaTime(-1L);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public static final void vibrate(int ms)
   {
      if (GameScreen.vibrationEnabled)
      {
         Display.getDisplay(midlet).vibrate(ms);
      }
   }
}
