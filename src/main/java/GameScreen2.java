import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens. GameCanvas.setScreen calls enter, which only records the pending load;
 * draw shows a loading picture and runs that load on the next frame (unload the outgoing screen,
 * load this one, set its first state), then paints the screen on every later frame.
 */
public abstract class GameScreen2 {
	public GameCanvas canvas = null;
	public byte mode = 0;

	public GameScreen2(GameCanvas c) {
		this.canvas = c;
	}

	public abstract void paintScreen(Graphics g);

	public abstract void loadResources(byte type);

	public abstract void unloadResources(byte flag);

	public abstract void setState(byte s);

	public abstract void hide();

	public void pause() {
	}

	/**
	 * type is both the load context and the first state of this screen.
	 */
	public final void enter(byte type) {
		this.canvas.stateFlag = type;
		GameUtil.loadStep = 1;
		GameUtil.loadPhase = 0;
		GameUtil.progressPercent = 0;
	}

	public final void draw(Graphics g) {
		if (GameUtil.loadStep == 0) {
			paintScreen(g);
			return;
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("Loading " + GameUtil.progressPercent + "%", 120, 160, Graphics.TOP | Graphics.HCENTER);
		// The first frame only shows the picture; the load runs on the next one.
		if (GameUtil.loadPhase == 0) {
			GameUtil.loadPhase = 1;
			return;
		}
		if (this.canvas.previousScreen != null) {
			this.canvas.previousScreen.unloadResources(this.canvas.transitionArg);
		}
		System.gc();
		loadResources(this.canvas.stateFlag);
		GameUtil.loadStep = 0;
		setState(this.canvas.stateFlag);
		clearInput();
		// setScreen stopped the music; the new screen's player starts here.
		if (GameUtil.soundOn && GameUtil.music != null) {
			GameUtil.music.play(true);
		}
	}

	public final void clearInput() {
		this.canvas.heldKeys = 0;
		this.canvas.pressedKeys = 0;
	}

	public final boolean isKeyDown(byte k) {
		return (this.canvas.heldKeys & (1 << k)) != 0;
	}

	public final boolean isKeyPressed(byte k) {
		return (this.canvas.pressedKeys & (1 << k)) != 0;
	}

	public final boolean isDown(byte[] keys) {
		for (int i = 0; i < keys.length; i++) {
			if ((this.canvas.heldKeys & (1 << keys[i])) != 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isKeyDown(byte[] keys) {
		return isDown(keys);
	}

	public final boolean wasPressedAny(byte[] keys) {
		for (int i = 0; i < keys.length; i++) {
			if ((this.canvas.pressedKeys & (1 << keys[i])) != 0) {
				return true;
			}
		}
		return false;
	}
}
