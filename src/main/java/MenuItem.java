/*
 * Draws every string of one text group as a menu line, centred in a 176-pixel width or set at x 7.
 * It picks font 0 when highlighted and enabled, font 2 when only enabled, and font 1 when
 * disabled.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {
   public int groupIndex;
   public boolean highlighted = false;
   public boolean enabled = true;

   public MenuItem(int groupIndex)
   {
      this.groupIndex = groupIndex;
   }

   public final void draw(Graphics g, int leading, boolean align)
   {
      for (int i = 0, x = 0, y = 0, itemWidth = 0; i < BitmapFont.strings[groupIndex].length; i++)
      {
         // Width is measured with font 0 and textIndent 0, matching the letter spacing 0 passed to
         // drawText.
         itemWidth = BitmapFont.measureText(BitmapFont.strings[groupIndex][i], 0, 0);
         x = (align) ? ((176 - itemWidth) / 2) : 7;
         y = i * (12 + 1 + leading);

         if (highlighted && enabled)
         {
            BitmapFont.drawText(BitmapFont.strings[groupIndex][i], x, y, 0, 0, g);
         }
         else
         {
            if (enabled)
            {
               BitmapFont.drawText(BitmapFont.strings[groupIndex][i], x, y, 2, 0, g);
            }
            else
            {
               BitmapFont.drawText(BitmapFont.strings[groupIndex][i], x, y, 1, 0, g);
            }
         }
      }
   }
}
