import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start shows the platform's splash, and the splash hands over to the game
 * through afterSplash and launchGame once it is done.
 */
public final class GameMidlet extends MIDlet {
	private ShooterCanvas splash;	//闪屏
	private ShooterCanvas canvas;	//游戏画布

	protected void startApp() {
		// A start after a pause finds the splash or the game already there.
		if (splash != null || canvas != null) return;
		splash = new ShooterCanvas(this, 0);
		splash.startThread();
	}
	protected void pauseApp() {
	}
	protected void destroyApp(boolean unconditional) {
		if (canvas != null) canvas.running = false;
	}
	//闪屏结束,释放闪屏画布
	void afterSplash() {
		splash = null;
	}
	void launchGame() {
		canvas = new ShooterCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}
}
