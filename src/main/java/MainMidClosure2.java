import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MainMidClosure2 extends Canvas {
   private final MainMid mainMid;
   MainMidClosure2(MainMid mainMid) {
      this.mainMid = mainMid;
   }
   protected void paint(Graphics g) {
      if(this.mainMid.needsRedraw) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         // Pause screen: black fill over a fixed 240x320 area, then white centred text telling the
         // player to press confirm to resume.
         g.setColor(0xFF, 0xFF, 0xFF);
         g.drawString("确认键继续游戏", 120, 160, 17);
      } else {
         this.mainMid.graphics = g;
         ((GameMidlet)this.mainMid).getCurrentScene().paint(g);
      }
   }

   protected void keyPressed(int keyCode) {
      if(this.mainMid.needsRedraw) {
         // Only key code -5 (confirm) leaves the pause screen; every other key is dropped while
         // paused.
         if(keyCode == -5) {
         	// showNotify runs before the flag is cleared, so its resume path sees the paused
         	// state.
         	showNotify();
         	this.mainMid.needsRedraw = false;
         }
      } else {
         ((GameMidlet)this.mainMid).getCurrentScene().onKeyPressed(keyCode);
      }

   }

   public void keyReleased(int keyCode) {
      if(this.mainMid.needsRedraw) {
      	// While paused the held key is cleared, so a key held across the pause does not stay
      	// pressed.
      	this.mainMid.gameData.command = 0;
      }
      ((GameMidlet)this.mainMid).getCurrentScene().onKeyReleased(keyCode);
   }

   public void keyRepeated(int keyCode) {
      ((GameMidlet)this.mainMid).getCurrentScene().onKeyRepeated(keyCode);
   }

   /**
    * Losing the display raises the pause flag; paint then shows the resume prompt until confirm is
    * pressed.
    */
   protected void hideNotify() {
      this.mainMid.needsRedraw = true;
      ((GameMidlet)this.mainMid).getCurrentScene().onHide();
   }

   protected void showNotify() {
      if(!this.mainMid.enabled && this.mainMid.stateArray[0] == 0) {
         this.mainMid.gameData.resumeState = 0;
         this.mainMid.gameData.resume();
      }

      ((GameMidlet)this.mainMid).getCurrentScene().onShow();
   }
}
