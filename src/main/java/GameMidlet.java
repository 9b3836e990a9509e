/*
 * Base MIDlet that holds five scene slots and one loop thread. Scenes are registered with setScene
 * and selected with switchScene, and startLoop launches run only once. run calls the current
 * scene's update, which blocks and returns the slot to switch to. Scenes pace themselves by
 * polling waitFrame.
 */
import javax.microedition.midlet.MIDlet;

abstract class GameMidlet extends MIDlet implements Runnable {
  private Thread loopThread = null;
  private int frameDelay = 125;
  private long lastFrameTime = 0L;
  private Scene[] scenes = new Scene[5];
  private Scene currentScene;

  public GameMidlet() {
    for(int i = 0; i < 5; ++i) {
      this.scenes[i] = null;
    }

    this.currentScene = null;
  }

  public void setFrameDelay(int delay) {
    this.frameDelay = delay;
  }

  public boolean setScene(int sceneIndex, Scene scene) {
    if(sceneIndex >= 0 && sceneIndex < this.scenes.length) {
      this.scenes[sceneIndex] = scene;
      scene.setEngine(this);
      return true;
    } else {
      return false;
    }
  }

  public boolean switchScene(int sceneIndex) {
    if(sceneIndex >= 0 && sceneIndex < this.scenes.length) {
      if(this.scenes[sceneIndex] == null) {
        return false;
      } else {
        this.currentScene = this.scenes[sceneIndex];
        return true;
      }
    } else {
      return false;
    }
  }

  public Scene getCurrentScene() {
    return this.currentScene;
  }

  public void startLoop() {
    if(this.loopThread == null) {
      this.loopThread = new Thread(this);
      this.loopThread.start();
    }

  }

  public int waitFrame() {
    Thread.yield();
    // Example: with a delay of 125 and the last frame at 1000 ms, a call at 1100 returns -1, while
    // a call at 1130 returns 0 and moves lastFrameTime to about 1130.
    if(System.currentTimeMillis() - this.lastFrameTime < this.frameDelay) {
      return -1;
    } else {
      this.lastFrameTime = System.currentTimeMillis();
      return 0;
    }
  }

  public void run() {
    while(true) {

      int nextScene = this.currentScene.update();
      // A negative result, or an index that names an empty slot, runs the same scene's update
      // again.
      if(nextScene >= 0) {
    	  System.out.println("ret:"+nextScene);
    	  switchScene(nextScene);
      }

    }
  }
}
