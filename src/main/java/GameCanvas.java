/*
 * Forwards canvas paint, key and visibility callbacks to the current scene of the shared MainMid,
 * and adds a suspended mode on top. Hiding the canvas sets suspended. While it is set, paint shows
 * only a black screen with a centred prompt, and only the fire key resumes, replaying showNotify
 * before it clears the flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends Canvas {
   private final MainMid mainMid;
   GameCanvas(MainMid mainMid) {
      this.mainMid = mainMid;
   }
   protected void paint(Graphics g) {
      if(this.mainMid.suspended) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(0xFF, 0xFF, 0xFF);
         g.drawString("确认键继续游戏", 120, 160, Graphics.TOP | Graphics.HCENTER);
      } else {
         // The Graphics is stored on mainMid before the scene paints with it.
         this.mainMid.graphics = g;
         this.mainMid.getCurrentScene().paint(g);
      }
   }

   protected void keyPressed(int keyCode) {
      if(this.mainMid.suspended) {
         if(keyCode == MainMid.keyFire) {
         	showNotify();
         	this.mainMid.suspended = false;
         }
      } else {
         this.mainMid.getCurrentScene().onKeyPressed(keyCode);
      }

   }

   public void keyReleased(int keyCode) {
      if(this.mainMid.suspended) {
      	// Clears the pending command while suspended, but the release still reaches the scene.
      	this.mainMid.gameData.command = 0;
      }
      this.mainMid.getCurrentScene().onKeyReleased(keyCode);
   }

   public void keyRepeated(int keyCode) {
      this.mainMid.getCurrentScene().onKeyRepeated(keyCode);
   }

   protected void hideNotify() {
      this.mainMid.suspended = true;
      this.mainMid.getCurrentScene().onHide();
   }

   protected void showNotify() {
      if(!this.mainMid.enabled && this.mainMid.stateArray[0] == 0) {
         this.mainMid.gameData.resumeState = 0;
         this.mainMid.gameData.resume();
      }

      this.mainMid.getCurrentScene().onShow();
   }
}
