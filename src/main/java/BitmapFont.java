/*
 * Loads images and per-language text from the bundled resource r.bin, then draws and measures
 * strings by clipping glyphs out of those images. load must run with a non-null language before
 * drawText or measureText, because only then are the height, glyph-offset and character tables
 * filled. All of this state is static and shared by every caller. unload drops the images alone,
 * or the text and font tables too.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
   public static Image[] images;
   private static char[][] charMaps;
   private static int[] groupTypes;
   public static String[][] strings;
   private static int[] groupParams;
   public static int[][][] groupData;
   private static int[][] charOffsets;
   public static int[] lineHeights;

   public static final void load(MIDlet midlet, String language, boolean keepImages)
   {
      DataInputStream stream = null;
      try
      {
         stream = new DataInputStream(midlet.getClass().getResourceAsStream("r.bin"));
         images = new Image[stream.readInt()];
         for (int i = 0; i < images.length; i++)
         {
            byte[] imageBytes = new byte[stream.readInt()];
            for (int j = 0; j < imageBytes.length; j++)
            {
               imageBytes[j] = stream.readByte();
            }
            Image image = Image.createImage(imageBytes, 0, imageBytes.length);

            // With keepImages false every image is still decoded but its slot stays null, since
            // the array length is still needed to size the font tables below.
            if (keepImages)
            {
               images[i] = image;
            }
         }
         // A null language stops after the images; the return skips the trailing System.gc call,
         // though the finally block still closes the stream.
         if (language == null)
         {
            return;
         }

         lineHeights = new int[images.length];
         charMaps = new char[images.length][];
         charOffsets = new int[images.length][];

         for (int i = 0; i < images.length; i++)
         {
            lineHeights[i] = stream.readInt();
            lineHeights[i] = 12;
            lineHeights[3] = 13;

            charOffsets[i] = new int[stream.readInt()];
            for (int j = 0; j < charOffsets[i].length; j++)
            {
               charOffsets[i][j] = stream.readInt();
            }

            charMaps[i] = new char[stream.readInt()];
            for (int j = 0; j < charMaps[i].length; j++)
            {
               // Each stored character is XORed with its position in the map, the same per-index
               // scheme decode applies to strings.
               charMaps[i][j] = (char) (stream.readChar() ^ j);
            }
         }

         int stringGroupsCount = stream.readInt();

         for (int i = 0; i < stringGroupsCount; i++)
         {
            String groupLanguage = stream.readUTF();

            // The arrays are rebuilt for every language group read, and the loop breaks after a
            // group whose language matches. The tables left behind therefore hold that group, or
            // the last group in the file when none matches.
            strings = new String[stream.readInt()][];
            groupTypes = new int[strings.length];
            groupParams = new int[strings.length];
            groupData = new int[strings.length][][];

            for (int j = 0; j < strings.length; j++)
            {
               int type = stream.readInt();
               switch (type)
               {
                  case 0 :
                  case 1 :
                     strings[j] = new String[stream.readInt()];
                     for (int k = 0; k < strings[j].length; k++)
                     {
                        strings[j][k] = new String(decode(stream.readUTF()));
                     }
                     break;
                  default :
                     // Non-text entries keep their type minus 2, a parameter and a ragged int
                     // table, and their strings slot stays null; text entries leave groupData null
                     // instead.
                     groupTypes[j] = type - 2;
                     groupParams[j] = stream.readInt();
                     groupData[j] = new int[stream.readInt()][];
                     for (int k = 0; k < groupData[j].length; k++)
                     {
                        groupData[j][k] = new int[stream.readInt()];
                        for (int l = 0; l < groupData[j][k].length; l++)
                        {
                           groupData[j][k][l] = stream.readInt();
                        }
                     }
                     break;
               }
            }

            if (groupLanguage.equals(language))
            {
               break;
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         try
         {
            stream.close();
         }
         catch (Exception e)
         {
         }
      }

      System.gc();
   }

   public static final void unload(boolean strings)
   {
      images = null;
      if (strings)
      {
         // The parameter shadows the static field, so the field is reached through the class name.
         BitmapFont.strings = null;
         groupData = null;
         charMaps = null;
         charOffsets = null;
         lineHeights = null;
         groupTypes = null;
      }
      System.gc();
   }

   private static char[] decode(String string)
   {
      char[] decodedString = new char[string.length()];

      for (char i = 0; i < string.length(); i++)
      {
         decodedString[i] = (char) (string.charAt(i) ^ i);
      }
      return decodedString;
   }

   public static final void drawText(String str, int x, int y, int font, int letterSpacing, Graphics g)
   {
      int srcW = images[font].getWidth();
      for (int i = 0; i < str.length(); i++)
      {
         int index = 0;
         char c = str.charAt(i);
         while (index < charMaps[font].length && charMaps[font][index] != c)
         {
            index++;
         }

         // charOffsets holds positions in the image read row by row, so the remainder by image
         // width is the column and the quotient is the glyph row; e.g. width 100 and offset 250
         // give srcX 50 and row 2, drawn two line heights up.
         int srcX = charOffsets[font][index] % srcW;
         int srcY = (charOffsets[font][index] - srcX) / srcW;
         int w = charOffsets[font][index + 1] - charOffsets[font][index];
         // The clip exposes only this glyph's cell, and subtracting i moves each glyph one pixel
         // further left so neighbours overlap by a pixel, matching the -1 in measureText.
         g.setClip(x - i, y, w, lineHeights[font]);
         g.drawImage(images[font], x - srcX - i, y - srcY * lineHeights[font], Graphics.TOP | Graphics.LEFT);
         x += (w + letterSpacing);
      }
   }

   public static final int measureText(String str, int font, int textIndent)
   {
      // The step of textIndent - 1 per glyph mirrors drawText's advance minus its one-pixel
      // overlap; e.g. widths 5 and 6 with textIndent 0 sum to 4 + 5 = 9, and removing the final
      // gap returns 10.
      int gap = textIndent - 1;
      int width = 0;
      for (int i = 0; i < str.length(); i++)
      {
         int index = 0;
         char c = str.charAt(i);
         while (index < charMaps[font].length && charMaps[font][index] != c)
         {
            index++;
         }

         width += charOffsets[font][index + 1] - charOffsets[font][index] + gap;
      }
      return width - gap;
   }
}
