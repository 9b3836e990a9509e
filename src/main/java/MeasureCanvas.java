/*
 * Canvas bound to a MainMid that paints nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MeasureCanvas extends Canvas {
   private final MainMid mainMid;
   MeasureCanvas(MainMid mainMid) {
      this.mainMid = mainMid;
   }
   protected void paint(Graphics g) {
   }
}
