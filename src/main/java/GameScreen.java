import javax.microedition.lcdui.Graphics;

/**
 * Start-up screen (mode 0: sound logo, then the main menu), new-game intro (mode 2: the basic
 * controls scroll by, then the first stage) and ending (mode 7: the end text, then the main
 * menu). GameCanvas makes it current without enter(), so mode 0 paints from the first frame.
 */
public final class GameScreen extends GameScreen2 {
	public int timer = 0;
	public String[] lines = null;

	public GameScreen(GameCanvas c) {
		super(c);
	}

	public final void paintScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (GameUtil.waitingForKey) {
			GameCanvas.fillRect(g, 7089411, null);
			g.setColor(16777215);
			g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, Graphics.TOP | Graphics.HCENTER);
			if (super.canvas.pressedKeys != 0) {
				GameUtil.waitingForKey = false;
				clearInput();
				if (GameUtil.soundOn && GameUtil.music != null) {
					GameUtil.music.play(this.mode != 0);
				}
			}
			return;
		}
		switch (this.mode) {
			case 0:
				paintLogo(g);
				break;
			case 2:
			case 7:
				paintText(g);
				break;
		}
	}

	/**
	 * The sound logo plays once on the first frame; after about three seconds or any key the main
	 * menu loads (MenuScreen2.loadResources(1) loads the game's shared assets).
	 */
	private void paintLogo(Graphics g) {
		if (this.timer == 0 && GameUtil.soundOn && GameUtil.music != null) {
			GameUtil.music.play(false);
		}
		++this.timer;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("Loading...", 120, 160, Graphics.TOP | Graphics.HCENTER);
		if (this.timer > 60 || (this.timer > 5 && super.canvas.pressedKeys != 0)) {
			super.canvas.setScreen(super.canvas.menuScreen, (byte) 1, (byte) 0);
		}
	}

	/**
	 * The lines scroll up once; OK, back or the end of the list leaves: the intro to the first
	 * stage, the ending to the main menu.
	 */
	private void paintText(Graphics g) {
		super.canvas.drawOverlay(g);
		g.setColor(16777215);
		if (this.mode == 7) {
			g.drawString("\u5168\u5267\u7ec8", 120, 20, Graphics.TOP | Graphics.HCENTER);
		}
		int boxHeight = 240;
		boolean end = false;
		if (this.lines == null) {
			end = true;
		} else {
			super.canvas.drawTextList(g, this.lines, 10, 50, boxHeight);
			++this.timer;
			// drawTextList sets scrollOffset back to 0 once the last line has left the box.
			if (this.timer > 1 && super.canvas.scrollOffset == 0) {
				end = true;
			}
		}
		GameUtil.drawText(g, "\u8df3\u8fc7", 238, 318, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
		if (wasPressedAny(GameCanvas.KEY_OK) || wasPressedAny(GameCanvas.KEY_BACK)) {
			end = true;
		}
		if (end) {
			this.lines = null;
			super.canvas.scrollOffset = 0;
			if (this.mode == 2) {
				super.canvas.setScreen(super.canvas.fieldScreen, (byte) 1, (byte) -1);
			} else {
				super.canvas.setScreen(super.canvas.menuScreen, (byte) 1, (byte) 0);
			}
		}
	}

	/**
	 * Type 2 lays out the control hints of the help list as the intro; type 7 the about text of
	 * res.txt as the closing text, with the menu music.
	 */
	public final void loadResources(byte type) {
		this.timer = 0;
		this.lines = null;
		super.canvas.scrollOffset = 0;
		switch (type) {
			case 2:
				for (int i = 0; i < 3 && i < super.canvas.helpTexts.length; i++) {
					String[] wrapped = GameUtil.wrapText(super.canvas.helpTexts[i], 220, GameCanvas.smallFont, true);
					for (int j = 0; wrapped != null && j < wrapped.length; j++) {
						this.lines = GameUtil.appendString(this.lines, wrapped[j]);
					}
					this.lines = GameUtil.appendString(this.lines, "");
				}
				break;
			case 7:
				this.lines = GameUtil.wrapText(GameUtil.getText(29), 220, GameCanvas.smallFont, true);
				GameUtil.music = new MidiPlayer("/res/backmenu.mid");
				break;
		}
	}

	public final void unloadResources(byte flag) {
		this.lines = null;
	}

	public final void setState(byte s) {
		this.mode = s;
		clearInput();
	}

	/**
	 * Only while this screen is current: the music stops and a key is needed to go on.
	 */
	public final void hide() {
		if (super.canvas.currentScreen == this) {
			GameUtil.waitingForKey = true;
			if (GameUtil.music != null) {
				GameUtil.music.stop();
			}
		}
	}
}
