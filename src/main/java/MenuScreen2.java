/*
 * Runs the front-end menu. Once per frame, paintScreen either shows a press-any-key prompt or
 * picks a page painter by mode, and each painter both draws and reads keys, so input is handled
 * during painting. On the main page, state cycles through the menuRows entries and subState adds a
 * confirmation dialog or a no-save notice. activateItem turns the chosen entry into a new game, a
 * save load or a switch to another page. loadResources(1) must run before painting, because the
 * painters draw sprites it stores on the shared canvas; unloadResources(-1) releases them again.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends GameScreen2 {
	/**
	 * Highlighted main-menu entry, wrapped across menuRows[0] by handleInput; it also indexes
	 * numNormal, which loadResources fills with seven heading sprites.
	 */
	public byte state = 0;
	/**
	 * Main-page sub-mode: 0 browsing entries, 1 the two-button confirmation dialog, 2 the no-save
	 * notice.
	 */
	public byte subState = 0;
	/**
	 * Confirmation choice: 0 is the right-hand button at x 158, 1 the left-hand button at x 83.
	 */
	public byte confirmIndex = 0;
	/**
	 * Frame of the selection cursor, counting 0 to 2 and then holding; each key press in the
	 * dialog resets it so the animation replays.
	 */
	public byte animStep = 0;
	/**
	 * Result of the save-record read in loadResources; null means no save, which blocks entry 1
	 * and shows the notice instead.
	 */
	public byte[] saveData = null;
	/**
	 * Picks the exit-page prompt: activateItem sets 1 from entry 5 and 0 from entry 6.
	 */
	public int exitConfirm = 0;
	public final String[] urls = {
		"http://games.example/gamecms/go/jpgd",
		"http://games.example/gamecms/go/jpgd"
	};
	
	public MenuScreen2(GameCanvas canvas) {
		super(canvas);
	}
	
	/**
	 * Clearing input stops the key that caused the switch from being read again by the new page;
	 * the text pages 4 and 5 also reset the canvas scroll offset so they open at the top.
	 */
	public final void setState(byte targetState) {
		this.mode = targetState;
		clearInput();
		switch(targetState) {
			case 4:
			case 5:
				super.canvas.scrollOffset = 0;
			default:
				break;
		}
	}
	
	public final void paintScreen(Graphics graphics) {
		// The strip from y 320 to 360 below the 240x320 page is blanked on every frame, whichever
		// page is drawn.
		graphics.setColor(0);
		graphics.fillRect(0, 320, 240, 40);
		// Set by hide(); any held key dismisses the prompt, and music restarts only if sound was
		// on, with normal page painting resuming on the next frame.
		if (GameUtil.waitingForKey) {
			GameCanvas.fillRect(graphics, 7089411, null);
			graphics.setColor(16777215);
			GameUtil.drawText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17, 16777215, 144872);
			if (super.canvas.heldKeys != 0) {
				GameUtil.waitingForKey = false;
				if (GameUtil.soundOn) {
					GameUtil.music.play(true);
				}
			}
		} else {
			// Modes without a case here, such as 2 and 7, draw nothing.
			switch(mode) {
				case 1:
					paintMain(graphics);
					break;
				case 3:
					paintSound(graphics);
					break;
				case 4:
				case 5:
					paintTextPage(graphics);
					break;
				case 6:
					paintExit(graphics);
					break;
				case 8:
					paintMore(graphics);
					break;
				default:
					break;
			}

		}
	}
	
	public final void loadResources(byte context) {
		// Only context 1 loads anything; other values return without touching the canvas.
		switch(context) {
			case 1:
				super.canvas.loadAssets();
				GameUtil.music = new MidiPlayer("/res/backmenu.mid");
				super.canvas.hurtEffect = GameUtil.loadTextureWithScale("menu.png", 30);
				super.canvas.numNormal = new Sprite[7];

				for (int i = 0; i < super.canvas.numNormal.length; i++) {
					super.canvas.numNormal[i] = GameUtil.loadSprite(new StringBuffer().append("menuword").append(i).append(".png").toString());
				}

				super.canvas.dialogImage = GameUtil.loadSprite("last.png");
				super.canvas.numBase = GameUtil.loadSprite("menuarrow.png");
				super.canvas.numGreen = GameUtil.loadSprite("byesnoback.png");
				super.canvas.numBig = GameUtil.loadSprite("bwordshi.png");
				super.canvas.numCombo = GameUtil.loadSprite("bwordfou.png");
				super.canvas.blastEffect = GameUtil.loadSprite("bselect.png");
				super.canvas.doorImage = GameUtil.loadSprite("bback.png");
				super.canvas.weaponSprite = GameUtil.loadSprite("bsystemsound.png");
				super.canvas.specialImage = GameUtil.loadSprite("bsystemsoundback.png");
				super.canvas.shadowSprite = GameUtil.loadSprite("bsystemwordda.png");
				super.canvas.hurtSprite = GameUtil.loadSprite("bsystemwordxiao.png");
				super.canvas.dialogFrame = GameUtil.loadSprite("bsystemwordyinliang.png");
				this.saveData = GameUtil.record(true, null, "save");
				// The save check also sets the initial highlight: entry 1 when a save exists,
				// otherwise entry 0.
				if (this.saveData == null) {
					this.state = 0;
				} else {
					this.state = 1;
				}

				this.subState = 0;
				this.confirmIndex = 0;
				EffectPlayer player = new EffectPlayer();
				// Help and about text are laid out only when null, so later loads reuse them;
				// unloadResources clears helpLines but leaves aboutLines in place.
				if (super.canvas.helpLines == null) {
					super.canvas.helpLines = player.layoutText(GameUtil.getText(17), 131);
				}

				if (super.canvas.aboutLines == null) {
					super.canvas.aboutLines = GameUtil.wrapText(GameUtil.getText(29), 131, super.canvas.font, true);
				}
		}
	}

	public final void unloadResources(byte context) {
		// Only context -1 releases the menu sprites, but System.gc runs whatever the context.
		switch(context) {
			case -1:
				super.canvas.hurtEffect = null;
				super.canvas.numNormal = null;
				super.canvas.numBase = null;
				super.canvas.numGreen = null;
				super.canvas.numBig = null;
				super.canvas.numCombo = null;
				super.canvas.blastEffect = null;
				super.canvas.doorImage = null;
				super.canvas.weaponSprite = null;
				super.canvas.specialImage = null;
				super.canvas.shadowSprite = null;
				super.canvas.hurtSprite = null;
				super.canvas.dialogFrame = null;
				super.canvas.helpLines = null;
		}

		System.gc();
	}

	public final void hide() {
		// Acts only while the menu is the current screen: it stops the music and arms the prompt,
		// so the next paintScreen waits for a key before resuming.
		if (super.canvas.currentScreen == super.canvas.menuScreen) {
			GameUtil.waitingForKey = true;
			GameUtil.music.stop();
		}
	}

	private void paintArchive(Graphics graphics) {
		super.canvas.hurtEffect.draw(graphics, 0, 0, 20);
		super.canvas.numNormal[this.state].draw(graphics, 120, 260, 3);
		int frame;
		// frameCount % 7 gives 0..6, and values above 3 are folded back, e.g. 5 becomes 1, so
		// frame runs 0,1,2,3,2,1,0 and the two arrows sway up to 3 pixels in opposite directions.
		if ((frame = GameUtil.frameCount % 7) > 3) {
			frame = 6 - frame;
		}

		super.canvas.numBase.drawRegion(graphics, 50 + frame, 250, 0, 0, 15, 23, 2);
		super.canvas.numBase.draw(graphics, 175 - frame, 250, 20);
		if (this.subState == 1) {
			super.canvas.numGreen.draw(graphics, 120, 160, 3);
			graphics.setColor(10520145);
			graphics.drawString("\u6e05\u7a7a\u5b58\u6863\uff1f", 120, 135, 17);
			int xOffset = 0;
			int x;
			// The cursor centre follows confirmIndex: 0 puts it over the right button at 158, 1
			// over the left one at 83.
			if (this.confirmIndex == 0) {
				x = 158;
			} else {
				x = 83;
			}

			super.canvas.numBig.draw(graphics, 83, 170, 3);
			super.canvas.numCombo.draw(graphics, 158, 170, 3);
			// Cursor frames are 25 pixels wide side by side, so animStep picks the frame by x
			// offset and x-12 centres it on the button.
			super.canvas.blastEffect.drawRegion(graphics, x - 12, 159, 25 * this.animStep, 0, 25, 24, 0);
			if (this.animStep < 2) {
				++this.animStep;
			}
		} else if (this.subState == 2) {
			super.canvas.numGreen.draw(graphics, 120, 160, 3);
			graphics.setColor(10520145);
			graphics.drawString("\u65e0\u5b58\u6863", 120, 145, 17);
		}

	}

	/**
	 * Exit page. exitConfirm 1 shows the two-line prompt and 0 the single line. KEY_OK goes back
	 * to the menu, and KEY_BACK continues.
	 */
	private void paintExit(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		super.canvas.dialogImage.draw(graphics, 120, 0, 17);
		if (this.exitConfirm == 0) {
			GameUtil.drawText(graphics, "\u786e\u8ba4\u9000\u51fa", 120, 160, 17, 16777215, 144872);
		} else {
			GameUtil.drawText(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 150, 17, 16777215, 144872);
			GameUtil.drawText(graphics, "\u5e76\u6fc0\u6d3b\u8054\u7f51?", 120, 170, 17, 16777215, 144872);
		}

		GameUtil.drawText(graphics, GameUtil.getText(13), 2, 315, 36, 16777215, 825635);
		GameUtil.drawText(graphics, GameUtil.getText(12), 238, 315, 40, 16777215, 16711680);
		// KEY_OK is tested first, so when both keys are down the page returns to the menu.
		if (isDown(GameCanvas.KEY_OK)) {
			setState((byte)1);
		} else if (isDown(GameCanvas.KEY_BACK)) {
			// state 6 is the entry that opened this page without the two-line prompt; it leads to
			// the more-games page (mode 8), while any other entry opens urls[1] and exits.
			if (this.state == 6) {
				setState((byte)8);
			} else {
				this.openUrl(this.urls[1]);
				super.canvas.midlet.exit();
			}
		}

	}

	private boolean openUrl(String url) {
		// Returns platformRequest's own answer, and any exception becomes false; both callers
		// ignore the result and exit anyway.
		try {
			if (!super.canvas.midlet.platformRequest(url)) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private void paintMore(Graphics graphics) {
		// Keys are handled before drawing, so the frame in which a key is acted on draws nothing.
		// KEY_BACK also stops the canvas thread before exiting.
		if (isDown(GameCanvas.KEY_OK)) {
			this.openUrl(this.urls[1]);
			super.canvas.midlet.exit();
		} else if (isDown(GameCanvas.KEY_BACK)) {
			super.canvas.stopThread();
			super.canvas.midlet.exit();
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			super.canvas.dialogImage.draw(graphics, 120, 0, 17);
			GameUtil.drawText(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 140, 17, 16777215, 144872);
			GameUtil.drawText(graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, 17, 16777215, 144872);
			GameUtil.drawText(graphics, "wap.games.example", 120, 180, 17, 16777215, 144872);
			GameUtil.drawText(graphics, "\u786e\u8ba4", 2, 315, 36, 16777215, 16711680);
			GameUtil.drawText(graphics, "\u9000\u51fa", 238, 315, 40, 16777215, 825635);
		}
	}
	
	/**
	 * Mode 5 scrolls text lines and mode 4 scrolls the item list. Any KEY_BACK key returns to the
	 * main page.
	 */
	private void paintTextPage(Graphics graphics) {
		super.canvas.hurtEffect.draw(graphics, 0, 0, 20);
		super.canvas.doorImage.draw(graphics, 120, 160, 3);
		// Anchor 36 is Graphics.BOTTOM|LEFT, so the heading sits on the top edge of the centred
		// frame, 20 pixels in from its left side.
		super.canvas.numNormal[this.state].draw(graphics, 120 - super.canvas.doorImage.width / 2 + 20, 160 - super.canvas.doorImage.height / 2, 36);
		String[] texts = null;
		MenuItem[] items = null;
		if (mode == 5) {
			texts = super.canvas.aboutLines;
		} else {
			items = super.canvas.helpLines;
		}

		if (mode == 5) {
			super.canvas.drawScrollingText(graphics, texts, 55, 92, 133, 16777215);
		} else {
			super.canvas.drawScrollingItems(graphics, items, 55, 92, 133, 16777215);
		}

		Sprite.setClip(graphics, 0, 0, 240, 320);
		super.canvas.buttonImages[1].draw(graphics, 234, 318, 40);
		if (wasPressedAny(GameCanvas.KEY_BACK)) {
			this.setState((byte)1);
		}

	}
	
	private void paintSound(Graphics graphics) {
		super.canvas.hurtEffect.draw(graphics, 0, 0, 20);
		super.canvas.doorImage.draw(graphics, 120, 160, 3);
		super.canvas.numNormal[this.state].draw(graphics, 120 - super.canvas.doorImage.width / 2 + 20, 160 - super.canvas.doorImage.height / 2, 36);
		super.canvas.dialogFrame.draw(graphics, 120, 120, 3);
		super.canvas.specialImage.draw(graphics, 120, 170, 3);
		// The clip reveals 6 pixels of the volume bar per level, e.g. level 5 shows 30 pixels.
		graphics.setClip(90, 151, 6 * GameUtil.volumeLevel, 34);
		super.canvas.weaponSprite.draw(graphics, 90, 151, 20);
		graphics.setClip(0, 0, 240, 320);
		super.canvas.shadowSprite.draw(graphics, 170, 175, 3);
		super.canvas.hurtSprite.draw(graphics, 70, 175, 3);
		super.canvas.buttonImages[1].draw(graphics, 234, 318, 40);
		if (wasPressedAny(GameCanvas.KEY_BACK)) {
			this.setState((byte)1);
			return;
		} else if (wasPressedAny(GameCanvas.KEY_LEFT)) {
			if (GameUtil.volumeLevel > 0) {
				--GameUtil.volumeLevel;
				// The player gets ten times the level, e.g. level 3 sets volume 30.
				GameUtil.music.setVolume(GameUtil.volumeLevel * 10);
			} else if (GameUtil.volumeLevel == 0) {
				GameUtil.music.stop();
				GameUtil.soundOn = false;
			}
		} else if (wasPressedAny(GameCanvas.KEY_RIGHT)) {
			// retryLimit serves as the top volume level here.
			if (GameUtil.volumeLevel < GameUtil.retryLimit) {
				++GameUtil.volumeLevel;
				GameUtil.music.setVolume(GameUtil.volumeLevel * 10);
			}

			// A right press re-enables sound when the level is positive and sound was off, so
			// raising the volume from 0 restarts the music.
			if (GameUtil.volumeLevel > 0 && !GameUtil.soundOn) {
				GameUtil.music.play(true);
				GameUtil.soundOn = true;
			}
		}

		this.clearInput();
	}

	private void activateItem() {
		// Entries 0 and 1 leave the menu (new game at stage 0, or a load of the save, but only
		// while saveData is non-null). Entries 2 to 4 open modes 3, 4 and 5, and entries 5 and 6
		// both open the exit page with different prompts.
		switch(this.state) {
			case 0:
				super.canvas.resetGame();
				super.canvas.scrollOffset = 0;
				GameUtil.currentStage = 0;
				GameUtil.gameMode = 2;
				super.canvas.setScreen(super.canvas.gameScreen, (byte)2, (byte)-1);
				break;
			case 1:
				if (this.saveData != null) {
					super.canvas.resetGame();
					GameCanvas.loadGame();
					GameBalance.applyStats(GameUtil.player);
					// The stage is derived from the loaded world, e.g. world 2 gives stage 99.
					GameUtil.currentStage = (byte)(97 + GameUtil.world);
					GameUtil.gameMode = 2;
					this.clearInput();
					super.canvas.setScreen(super.canvas.fieldScreen, (byte)1, (byte)-1);
				}
				break;
			case 2:
				this.setState((byte)3);
				break;
			case 3:
				this.setState((byte)4);
				break;
			case 4:
				this.setState((byte)5);
				break;
			case 5:
				this.exitConfirm = 1;
				this.setState((byte)6);
				break;
			case 6:
				this.exitConfirm = 0;
				this.setState((byte)6);
				break;
			default:
		}

	}

	private void paintMain(Graphics graphics) {
		// handleInput always returns false, so the main page is redrawn on every frame after its
		// keys are processed.
		if (!this.handleInput()) {
			this.paintArchive(graphics);
		}

	}

	private boolean handleInput() {
		// A zero pressedKeys means no new input this frame.
		if (super.canvas.pressedKeys == 0) {
			return false;
		} else {
			switch(this.subState) {
				case 0:
					if (wasPressedAny(GameCanvas.KEY_OK)) {
						// Entry 0 opens the confirmation dialog instead of acting at once, with
						// the cursor animation restarted.
						if (this.state == 0) {
							this.animStep = 0;
							this.subState = 1;
						} else if (this.state == 1) {
							if (this.saveData == null) {
								this.subState = 2;
							} else {
								this.activateItem();
							}
						} else {
							this.activateItem();
						}
					} else if (wasPressedAny(GameCanvas.KEY_LEFT)) {
						// Stepping left from 0 wraps to the last entry, e.g. with seven entries 0
						// becomes 6; stepping right past the last entry wraps to 0.
						--this.state;
						if (this.state < 0) {
							this.state = (byte)(GameUtil.menuRows[0].length - 1);
						}
					} else if (wasPressedAny(GameCanvas.KEY_RIGHT)) {
						++this.state;
						if (this.state > GameUtil.menuRows[0].length - 1) {
							this.state = 0;
						}
					}
					break;
				case 1:
					// KEY_LEFT selects the left button (1) and KEY_RIGHT the right one (0).
					// KEY_OK activates only on 1 and cancels on 0.
					if (isDown(GameCanvas.KEY_LEFT)) {
						this.animStep = 0;
						this.confirmIndex = 1;
					} else if (isDown(GameCanvas.KEY_RIGHT)) {
						this.animStep = 0;
						this.confirmIndex = 0;
					} else if (isDown(GameCanvas.KEY_OK)) {
						this.animStep = 0;
						if (this.confirmIndex == 0) {
							this.subState = 0;
						} else {
							this.activateItem();
						}
					} else if (isDown(GameCanvas.KEY_BACK)) {
						this.confirmIndex = 0;
						this.animStep = 0;
						this.subState = 0;
					}
					break;
				case 2:
					// pressedKeys is already known to be non-zero here, so any key dismisses the
					// notice.
					if (super.canvas.pressedKeys != 0) {
						this.subState = 0;
					}
			}

			// Input is cleared after every handled press, so one press acts only once.
			this.clearInput();
			return false;
		}
	}
}
