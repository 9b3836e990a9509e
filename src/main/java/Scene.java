/*
 * Contract for scenes run by GameMidlet: update blocks and returns the next slot index, while
 * paint and the key, show and hide hooks receive events forwarded from the canvas.
 */
import javax.microedition.lcdui.Graphics;

abstract class Scene {
  private GameMidlet engine = null;

  public Scene() {
  }

  public void setEngine(GameMidlet engine) {
    this.engine = engine;
  }

  public GameMidlet getEngine() {
    return this.engine;
  }

  public abstract int update();

  public abstract void paint(Graphics g);

  public abstract void onKeyPressed(int keyCode);

  public abstract void onShow();

  public abstract void onKeyRepeated(int keyCode);

  public abstract void onHide();

  public abstract void onKeyReleased(int keyCode);
}
