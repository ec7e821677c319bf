/*
 * Runs the game's main canvas: a frame thread, key input folded into bit masks, asset loading, a
 * full reset of the shared GameUtil and GameBalance state, and saving or loading that state in a
 * record named "save". showNotify starts the thread and hideNotify ends it; each loop pass
 * repaints, and paint hands drawing to whichever GameScreen2 setScreen last made current.
 * keyPressed and keyReleased turn device codes into game key numbers through keyMap and set or
 * clear bits in heldKeys, which screens read between frames. saveGame and loadGame write and read
 * one fixed sequence of fields, so their orders must stay identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Holds the start time in milliseconds while a frame is drawn, then the elapsed time that run
    * compares with frameDelay.
    */
   public long	    frameTime;
   public GameMIDlet	midlet				 = null;
   public static Font smallFont	= Font.getFont(0, 0, 8);

   static {
     // The returned width is discarded; only the call is made.
     smallFont.stringWidth("国");
   }

   /**
    * Static fields initialise in text order, so smallFont is already set when its height is read
    * here.
    */
   public static final byte	fontHeight =
     (byte)GameCanvas.smallFont.getHeight();
   /**
    * Target frame length in milliseconds; run waits out the rest, so a 20 ms frame is followed by
    * a 30 ms wait.
    */
   public static int		    frameDelay = 50;
   /**
    * One bit per game key number from keyMap, set on press and cleared on release; digit 5 sets
    * bit 1 << 5 = 32.
    */
   public int		        heldKeys		 = 0;
   /**
    * Copy of heldKeys taken at each press and zeroed after every paint, so it shows keys for at
    * most one drawn frame.
    */
   public int		        pressedKeys	 = 0;
   /**
    * Each KEY_ array lists game key numbers that count as one action: here digit 5, the left soft
    * key (17) and select (14). The scrolling methods pass them to fieldScreen.wasPressedAny.
    */
   public static byte[]	 KEY_OK					 = {
     5, 17, 14
   };
   public static byte[]	 KEY_BACK				 = { 18 };
   /**
    * Up, left, right and down each accept the arrow key and its keypad digit: 11 with 2, 10 with
    * 4, 12 with 6, 13 with 8.
    */
   public static byte[]	 KEY_UP			 = { 11, 2 };
   public static byte[]	 KEY_LEFT					 = { 10, 4 };
   public static byte[]	 KEY_RIGHT				 = { 12, 6 };
   public static byte[]	 KEY_DOWN		 = { 13, 8 };
   /**
    * Two tables built the same way; pressKey and releaseKey pick one by mapIndex, and keyPressed
    * and keyReleased always use index 0.
    */
   public static final byte[][] keyMap		 = {
     buildKeyTable(), buildKeyTable()
   };

   /**
    * Maps device key codes to game key numbers. Digits 0-9 map to themselves, star and pound to 15
    * and 16, the soft keys to 17 and 18, select to 14, and the arrow codes -1 to -4 to 11, 13, 10
    * and 12. The KEY_OK, KEY_LEFT and other arrays above hold these numbers.
    */
   public static byte[]		buildKeyTable() {
     byte[] keyTable = newKeyTable();

     setKeyEntry(48, (byte)0, keyTable);
     setKeyEntry(49, (byte)1, keyTable);
     setKeyEntry(50, (byte)2, keyTable);
     setKeyEntry(51, (byte)3, keyTable);
     setKeyEntry(52, (byte)4, keyTable);
     setKeyEntry(53, (byte)5, keyTable);
     setKeyEntry(54, (byte)6, keyTable);
     setKeyEntry(55, (byte)7, keyTable);
     setKeyEntry(56, (byte)8, keyTable);
     setKeyEntry(57, (byte)9, keyTable);
     setKeyEntry(42, (byte)15, keyTable);
     setKeyEntry(35, (byte)16, keyTable);
     setKeyEntry(-6, (byte)17, keyTable);
     setKeyEntry(-7, (byte)18, keyTable);
     setKeyEntry(-5, (byte)14, keyTable);
     setKeyEntry(-1, (byte)11, keyTable);
     setKeyEntry(-2, (byte)13, keyTable);
     setKeyEntry(-3, (byte)10, keyTable);
     setKeyEntry(-4, (byte)12, keyTable);

     return keyTable;
   }

   /**
    * Makes a 127-entry table with every slot -1, meaning unmapped, so folded key codes 0 to 126
    * can index it directly.
    */
   public static byte[]		newKeyTable() {
     byte[] keyTable;
     byte index;

     (keyTable = new byte[127])[index = 0] = -1;
     while (index < keyTable.length) {
       keyTable[index++] = -1;
     }

     return keyTable;
   }

   public static void		  setKeyEntry(int _keyCode, byte value, byte[] keyTable) {
     // Entries are placed by GameUtil.absValue rather than by the raw code, while pressKey reads
     // with the absolute code, so absValue must give the same slot for both.
     keyTable[GameUtil.absValue(_keyCode)] = value;
   }

   public byte			    stateFlag					 = 0;
   /**
    * Stored by setScreen only after the new screen's enter call, so enter still sees the previous
    * value.
    */
   public byte				  transitionArg				 = 0;
   public MenuScreen2		menuScreen				 = null;
   public GameScreen3		fieldScreen				 	 = null;
   public GameScreen			gameScreen			 = null;
   /**
    * The screen that paint draws; setScreen keeps the one it replaces in previousScreen.
    */
   public GameScreen2		currentScreen			 = null;
   public GameScreen2		previousScreen		 = null;
   public Font				  font				 			 = null;
   public Sprite			  bgImage						 = null;
   public Sprite			  blackBg						 = null;
   public Sprite			  levelUpImage			 = null;
   public Sprite			  comboImage				 = null;
   public Sprite			  missImage					 = null;
   public Sprite			  invincibilityImage	 = null;
   public Sprite			  okImage			 			 = null;
   public Sprite			  cancelImage				 = null;
   public Sprite[]			sprites					 	 = null;
   public Sprite			  shadowImage		 		 = null;

   public Sprite			  itemIconImage			 = null;
   public Sprite[]			levelNumbers			 = null;
   public Sprite			  dialogImage				 = null;
   public EffectPlayer	currentDialog					 = null;
   public MenuItem[]		helpLines			 = null;
   public String[]			aboutLines					 	 		 = null;

   public Sprite				hurtEffect				 = null;
   public Sprite[]			numNormal			 		 = null;
   public Sprite				numBase			 	 		 = null;
   public Sprite				numDown			 	 		 = null;
   public Sprite				numGreen			 		 = null;
   public Sprite				numBig			 	 		 = null;
   public Sprite				numCombo				 	 = null;
   public Sprite				blastEffect			 	 = null;
   public Sprite				doorImage				 	 = null;
   public Sprite				weaponSprite				 = null;
   public Sprite				specialImage				 = null;
   public Sprite				shadowSprite			= null;
   public Sprite				hurtSprite			 = null;
   public Sprite[]			  frame							= null;
   public Sprite				blackImage				 = null;
   public Sprite				levelUpSprite			 = null;
   public Sprite				comboSprite			 	 = null;
   public Sprite				overlayImage			 = null;
   public Sprite				missSprite			 	 = null;
   public Sprite				invincibilitySprite = null;
   public Sprite[] 		numNormalSprites = new Sprite[10];
   /**
    * Eleven entries, filled from num0.png up to num10.png by loadAssets; the green set is also
    * eleven, the other digit sets ten.
    */
   public Sprite[] 		numSprites = new Sprite[11];
   public Sprite[] 		numGreenSprites = new Sprite[11];
   public Sprite[] 		numBigSprites = new Sprite[10];
   public Sprite[] 		numComboSprites = new Sprite[10];
   public Sprite[] 		buttonImages = new Sprite[2];
   public Sprite[] 		extraImages = null;
   public Sprite[] 		extraSprites = null;

   public String[] 				helpTexts = {
	 		"基本操作：4，6对应左右跑，8是冲刺，1，2，3分别是左跳，上跳，右跳，按两次后会有两段跳。", 
	 		"基本战斗：战斗分为格斗武器和射击武器，通过0键设定优先级，最多可以搭配4种不同的普通攻击。还可以通过9键施放当前优先武器的必杀。", 
	 		"高级操作：游戏中会有攀爬状态，只要跳到墙边就会自动进入攀爬状态并且缓慢下滑，按1，2，3可以继续往左上，上，右上跳，按4，8直接跳下", 
	 		"高级战斗1：夺取攻击，按7键对敌人进行夺取攻击，如果将敌人打死的话，就能得到这个敌人的武器了，再按7键就是使用敌人武器进行攻击，按*键丢弃。", 
	 		"高级战斗2：宠物跟随，按#键可以召唤出当前跟随的宠物，不同的宠物有不同的作用，唯一的缺点是只要被攻击就会回到主角的身边。", 
	 		"高级战斗2：艾米丽可以进入狭小的空间，触发机关可以使墙壁打开，这时玩家就可以通过了。", 
	 		"高级战斗2：亚萨可以将主角扔到极高的地方，这样一些特殊的地方你就可以到达了。", 
	 		"小常识：宠物是可以通过喂养来增加它的经验和属性的，当然属性会叠加在主角的属性上。", 
	 		"小常识：宠物升级后它的能力也会提高的，到不了的地方先不要气馁哦。", 
	 		"小常识：通过夺取成功后获得的神秘晶体，可以去伊凡那兑换很多神秘道具。", 
	 		"小常识：游戏中的武器可是很珍贵的，想要把好武器么？去科恩那问问吧，武器制造和升级都是他的特长呢。", 
	 		"小常识：想去哪？异步传送系统可以带你去任何你想去的地方。", 
	 	};

   /**
    * True while the frame thread should run; showNotify and hideNotify test it so a second thread
    * is never started by a repeated show.
    */
   public boolean				    running						= false;
   /**
    * Pixel offset shared by all three text-drawing methods, so switching from one to another keeps
    * the offset the last one left.
    */
   public int           	       scrollOffset          = 0;
   public Sprite				topFrame				 = null;
   public Sprite				lifeBar					 = null;
   public Sprite				expBar					 = null;
   public Sprite				portrait				 = null;
   public Sprite				bottomFrame			 = null;
   public Sprite				bottomFrameBack		 = null;
   public Sprite				evolveBar				 = null;
   public Sprite				menuLabel				 = null;
   public Sprite				starKeyIcon			 = null;
   public Sprite				poundKeyIcon			 = null;
   public Sprite[]			levelDigits			 = null;
   public Sprite[]			waterImages			 = null;
   public Sprite[]			landmarkImages		 = null;
   public Sprite				dialogFrame			 = null;
   public int           	       maxScroll             = 0;
   /**
    * Line spacing for the text-drawing methods, copied from smallFont's height.
    */
   private byte lineHeight			 = this.fontHeight;

   /**
    * Builds the three screens and starts on gameScreen; images and sheets are not loaded here, so
    * loadAssets must run before anything draws them.
    */
   public GameCanvas(GameMIDlet midlet) {
     super();
     super.setFullScreenMode(true);
     this.midlet = midlet;
     this.menuScreen = new MenuScreen2(this);

     this.fieldScreen          = new GameScreen3(this);
     this.gameScreen     = new GameScreen(this);

     this.currentScreen = this.gameScreen;

     // Load fonts
     font = Font.getFont(0, 0, 8);
     Font bigFont = Font.getFont(0, 0, 16);
     // Initialize script runner
     GameUtil.scriptRunner = new ScriptRunner(this);
     byte[] rect	= { 0, 18, 3, 5};
     GameUtil.music = new MidiPlayer("/res/soundlogo.mid"); 
   }

   public final void	   loadAssets() {
     // Reads the stored save record so the menu can see whether one exists; loadGame reads the
     // same record again.
     this.menuScreen.saveData = GameUtil.record(true, null, "save");
     // Every item starts unlocked except indices 178 to 180 and 182 to 186; index 181 falls to the
     // default and is unlocked. resetGame repeats this list, so the two must be changed together.
     for (int index = 0; index < GameBalance.unlockedItems.length; index++) {
        switch (index) {
        case 178:
        case 179:
        case 180:
        case 182:
        case 183:
        case 184:
        case 185:
        case 186:
           GameBalance.unlockedItems[index] = false;
           break;
        default:
           GameBalance.unlockedItems[index] = true;
     } }

      // The panel is built on fieldScreen here and initialised further down with init, once the
      // sprites above have loaded.
      GameUtil.panel = new MenuScreen(this.fieldScreen);
      GameUtil.prepareLevel();
      GameUtil.resetQuestFlags();
      GameUtil.shadowSheet = new SpriteSheet("shadow");//影子
      GameUtil.itemIconSheet = new SpriteSheet("itemicon"); //icon
      	 GameUtil.playerSheets = new SpriteSheet[4];
         GameUtil.playerSheets[0] = new SpriteSheet("player0"); 
         GameUtil.playerSheets[1] = new SpriteSheet("player1"); 
         GameUtil.playerSheets[2] = new SpriteSheet("player2"); 
         GameUtil.playerSheets[3] = new SpriteSheet("player3"); 
         // the sheet of the special form, item 197 (GameBalance.applyStats); not named in the code
         GameUtil.hurtRenderer = new SpriteSheet("player4");
         GameUtil.weaponSheets = new SpriteSheet[4];
         GameUtil.weaponSheets[0] = new SpriteSheet("weapon0"); 
         GameUtil.weaponSheets[1] = new SpriteSheet("weapon1"); 
         GameUtil.weaponSheets[2] = new SpriteSheet("weapon2"); 
         GameUtil.weaponSheets[3] = new SpriteSheet("weapon3"); 
         GameUtil.specialSheet = new SpriteSheet("special"); 
      // Each AnimSprite gets its sheet right after that sheet is loaded, so the sheet reference is
      // never null when set.
      GameUtil.iconSprite = new AnimSprite();
      GameUtil.iconSprite.setSheet(GameUtil.itemIconSheet);
      GameUtil.actorShadow = new AnimSprite();
      GameUtil.actorShadow.setSheet(GameUtil.shadowSheet);

      this.blackImage = GameUtil.loadSprite("black.png");
      this.levelUpSprite = GameUtil.loadSprite("levelup.png");
      this.comboSprite = GameUtil.loadSprite("combo.png");
      this.buttonImages[0] = GameUtil.loadSprite("ok.png");
      this.buttonImages[1] = GameUtil.loadSprite("cancel.png");
      for (int i = 0; i < numNormalSprites.length; i++) {
	 	numNormalSprites[i] = GameUtil.loadSprite("numnormal" + i + "" + ".png");
	  }
      for (int i = 0; i < numSprites.length; i++) {
	 	numSprites[i] = GameUtil.loadSprite("num" + i + "" + ".png");
	  }
      for (int i = 0; i < numGreenSprites.length; i++) {
	 	numGreenSprites[i] = GameUtil.loadSprite("numgreen" + i + "" + ".png");
	  }
      for (int i = 0; i < numBigSprites.length; i++) {
	 	numBigSprites[i] = GameUtil.loadSprite("numbig" + i + "" + ".png");
	  }
      for (int i = 0; i < numComboSprites.length; i++) {
	 	numComboSprites[i] = GameUtil.loadSprite("numcombo" + i + "" + ".png");
	  }
      this.missSprite = GameUtil.loadSprite("miss.png");
      this.invincibilitySprite = GameUtil.loadSprite("invincibility.png");
      GameUtil.panel.init();
      // These five images are loaded but not stored in any field here.
      GameUtil.loadSprite("sdnumberdown0.png");
      GameUtil.loadSprite("sdnumberdown7.png");
      GameUtil.loadSprite("sdnumberdown9.png");
      GameUtil.loadSprite("sdnumberdownstar.png");
      GameUtil.loadSprite("sdnumberdownpound.png");
      this.levelNumbers = new Sprite[10];
      for(int i = 0; i < levelNumbers.length; i++) {
 		levelNumbers[i] = GameUtil.loadSprite("sdnumberlv" + i + ".png");
      }
      // Load dialog frame
      EffectPlayer.frameImage = GameUtil.loadSprite("dialogframe.png");
// Load remaining animations
	     GameUtil.boxSheet = new SpriteSheet("xbox");

	     // hurtSheets, hitSprites and effectSheets are indexed without being created here, so
	     // GameUtil must already hold those arrays.
	     GameUtil.hurtSheets[0] = new SpriteSheet("hurteff");

	     GameUtil.hitSprites[0] = new AnimSprite();
	     GameUtil.hitSprites[0].setSheet(GameUtil.hurtSheets[0]);

	     GameUtil.effectSheets[0] = new SpriteSheet("blast0");
	     // Slots 0 and 4 get two separate sheets, both loaded from blast0.
	     GameUtil.effectSheets[4] = new SpriteSheet("blast0");
	     GameUtil.effectSprite = new AnimSprite();
	     GameUtil.effectSprite.setSheet(GameUtil.effectSheets[0]);

	     GameUtil.doorSheet = new SpriteSheet("door");
	     GameUtil.effectPlayer = new AnimSprite();
	     // Uses weaponSheets[0], so the weapon sheets loaded earlier in this method must come
	     // before this line.
	     GameUtil.effectPlayer.setSheet(GameUtil.weaponSheets[0]);
   }

   /**
    * Sets the default font and lets the current screen draw everything; an exception is printed
    * and that frame is skipped.
    */
   public final void paint(Graphics g) {
      try {
	 		g.setFont(font);

	 		this.currentScreen.draw(g);
	
      } catch (Exception e) {
	 		e.printStackTrace();
	 		return;
      } finally {
	 		// Runs even after an exception, so keys pressed before a failed frame are not reported
	 		// again on the next one.
	 		this.pressedKeys = 0;
      }
   }

   /**
    * Storing the new thread in gameThread marks it as the only one allowed to keep looping in run.
    */
   private synchronized void startThread() {
     (this.gameThread = new Thread(this)).start();
   }

   /**
    * Clearing gameThread ends the loop on its next check; no notify is sent, so a waiting loop
    * finishes its current wait first.
    */
   public final synchronized void	stopThread() {
     this.gameThread = null;
   }

   /**
    * Loops only while the running thread is the one stored in gameThread, so an older thread left
    * behind by stop and restart exits on its own.
    */
   public final void	       run() {
     Thread		   thread;
      thread = Thread.currentThread();
      while (thread == this.gameThread)
      {
         try {
	     // Increment timer
	     if (++GameUtil.frameCount < 0) {
	       GameUtil.frameCount = 0;
	 }
	     
	     this.frameTime = System.currentTimeMillis();
	     // Drawing is skipped while the canvas is hidden, but the timer and frame pacing still
	     // run.
	     if (this.isShown()) {
	       this.repaint();
	       this.serviceRepaints();
	     }

	     this.frameTime = System.currentTimeMillis() - this.frameTime;

	     // wait needs this object's monitor, hence the synchronized block; continue skips the
	     // yield below.
	     if (this.frameTime < this.frameDelay) {
	       synchronized (this) {
		 this.wait(this.frameDelay - this.frameTime);
		 continue;
	       }
	     }
	     
	     // Reached only when a frame took at least frameDelay, so other threads still get a turn
	     // without extra delay.
	     Thread.yield();
	  }
	     catch (Exception e) {
	 
	  }
      }
   }

   /**
    * Stops music when sound is on, records the old screen, then calls enter on the new one with
    * screenType.
    */
   public final void	       setScreen(GameScreen2 screen, byte screenType, byte screenFlag) {
      if (GameUtil.soundOn) {
         if (GameUtil.music != null) {
            GameUtil.music.stop();
         }
      }
      this.previousScreen = this.currentScreen;
      this.currentScreen = screen;
      this.currentScreen.enter(screenType);
      this.transitionArg = screenFlag;
   }
   /**
    * Key events always use keyMap table 0.
    */
   public final void keyPressed(int _keyCode) {
		this.pressKey(_keyCode, 0);
	}

	public final void	keyReleased(int _keyCode) {
		this.releaseKey(_keyCode, 0);
	}

   /**
    * Folds the code to positive, looks up its game key number and sets that bit. Digit 5 arrives
    * as 53, entry 5, so bit 32 is set; right arrow -4 folds to 4, whose entry is 12, setting bit
    * 4096.
    */
   public final void	pressKey(int _keyCode, int mapIndex) {
     if (_keyCode < 0) {
       _keyCode = -_keyCode;
     }

     // Negative key codes are folded to positive so both kinds index the same 127-entry table. A
     // code of 127 or more is not in the table and is ignored; a code whose entry is still -1
     // makes the shift go wrong, so only mapped keys should reach here.
     if (_keyCode >= keyMap[mapIndex].length) {
       return;
     }
     this.heldKeys |= (1 << keyMap[mapIndex][_keyCode]);
     // pressedKeys takes every key held at this moment, not only the new one.
     this.pressedKeys = this.heldKeys;
   }

   /**
    * Same folding and bounds check as pressKey, then clears the mapped bit; pressedKeys is left
    * alone.
    */
   private void	       releaseKey(int _keyCode, int mapIndex) {
     if (_keyCode < 0) {
       _keyCode = -_keyCode;
     }

     if (_keyCode >= keyMap[mapIndex].length) {
       return;
     }
     this.heldKeys &= ~(1 << keyMap[mapIndex][_keyCode]);
   }

   /**
    * Hides the current screen each time; pause and thread stop happen only if the loop was
    * running, and running is cleared so showNotify can start a new thread.
    */
   public final void    hideNotify() {
      if (this.currentScreen != null) {
         this.currentScreen.hide();
      }
      
     if (this.running) {
       this.running = false;
       this.currentScreen.pause();
       this.stopThread();
     }
   }

   public final void    showNotify() {
      if (!this.running) {
         this.running = true;
         this.startThread();
      }
   }

   /**
    * volatile so that the frame thread sees stopThread's null on its next loop check.
    */
   private volatile Thread   gameThread;

   /**
    * A null rect fills the whole 240 by 320 screen; otherwise rect holds x, y, width and height in
    * that order.
    */
   public static void   fillRect(Graphics g, int color, int[] rect) {
      if (rect == null) {
         g.setColor(color);
         g.fillRect(0, 0, 240, 320);
      } else {
         g.setColor(color);
         g.fillRect(rect[0], rect[1], rect[2], rect[3]);
      }
   }

   /**
    * Puts the shared game state back to a new game: counters, flags, stats, lists and a new player
    * object.
    */
   public final void		resetGame() {
     // Reset game state
     GameUtil.world = 0;
     
     // Marks every story entry as unseen.
     for (int index = 0; index < GameUtil.storyShown.length; index++) {
       GameUtil.storyShown[index] = false;
     }
     
     GameUtil.obstacles = null;
     GameUtil.obstacles         = new Obstacle[127];
     GameUtil.lastMapId    = -1;
     GameUtil.mapState               = 0;
     GameUtil.world               = 0;
     GameUtil.selectedIndex          = -1;
     GameUtil.rank         = -1;
      GameUtil.combo            = 0;
      GameUtil.difficulty           = 1;
      // Both the maximum and current hp start at 50.
      GameUtil.maxHp             = 50;
      GameUtil.hp              = 50;
      GameUtil.level             = 0;
      GameUtil.score           = 0;

      GameUtil.resetUnlockFlags();
      
      // Same unlock list as loadAssets: everything unlocked except 178 to 180 and 182 to 186.
      for (int index = 0; index < GameBalance.unlockedItems.length; index++) {
         switch (index) {
         case 178:
         case 179:
         case 180:
         case 182:
         case 183:
         case 184:
         case 185:
         case 186:
            GameBalance.unlockedItems[index] = false;
            break;
         default:
            GameBalance.unlockedItems[index] = true;
      } }

      GameUtil.extraWeapons      = 0;
      // Starting stats of a new game: 1000 evolve points, level 1, no experience with 90 needed
      // for the next level, attack 700, max hp 5300 and defense 300.
      GameBalance.evolvePoints = 1000;
      GameUtil.weaponType     = 1;
      GameBalance.bonusPoints = 0;
      GameBalance.playerExp = 0;
      GameBalance.expToNextLevel = 90;
      GameBalance.playerLevel = 1;
      GameBalance.baseAttack = 700;
      GameBalance.baseMaxHp = 5300;
      GameBalance.baseDefense = 300;
      
      
      // A fresh two-entry array, so no older reference keeps the previous game's switch state.
      GameUtil.pressedSwitch = (new byte[] { 0, 0});


      GameUtil.panel.reset();
      GameUtil.eventIndex                        = 0;

      // Reset script runner
      GameUtil.scriptRunner.reset();

      GameUtil.dialogShown                     = false;
      GameUtil.dialogDone = false;
      GameUtil.scriptBusy                   = false;
      GameUtil.dialogName                 = "";

      GameUtil.bossFight              = false;
      GameUtil.bossDead              = false;
      GameUtil.bossId         = 0;

      GameUtil.spawnPaused      = false;
      GameUtil.spawnDone = false;
      GameUtil.spawnIndex           = 0;
      GameUtil.spawnTimer      = 0;
      GameUtil.spawnCount    = 0;
      GameUtil.killCount    = 0;
      GameUtil.waveIndex    = 0;
      GameUtil.waveTimer    = 0;
      GameUtil.waveCount        = 0;

      GameUtil.comboTimer          = 0;
      GameUtil.shakeRequested            = false;
      GameUtil.timeLimit        = 99;
      GameUtil.shakeTime     = 0;
      GameUtil.flashTime       = 0;

      GameUtil.effectCount    = 0;
      // prepareLevel runs again once the counters above are reset.
      GameUtil.prepareLevel();

      GameUtil.midDecor        = null;
      // New decoration arrays of 50, 30 and 50 slots, with their counts at 0, drop everything from
      // the previous game.
      GameUtil.midDecor        = new int[50][];
      GameUtil.midDecorCount = 0;
      GameUtil.frontDecor        = null;
      GameUtil.frontDecor        = new int[30][];
      GameUtil.frontDecorCount = 0;
      GameUtil.backDecor        = null;
      GameUtil.backDecor        = new int[50][];
      GameUtil.backDecorCount = 0;

      GameUtil.monsterCount            = 0;

      // Reset arrays
      for (byte index = 0; index < GameUtil.monsterSlots.length; index++) {
         GameUtil.monsterSlots[index] = -1;
      }

      GameUtil.monsters        = null;
      // Fresh lists of 50 monsters, 200 units and 50 npcs; their counts are reset below.
      GameUtil.monsters        = new Monster[50];
      GameUtil.units           = null;
      GameUtil.units           = new Unit[200];
      GameUtil.npcs          = null;
      GameUtil.npcs          = new Dialog[50];
     
      GameUtil.npcCount           = 0;
      GameUtil.projectileStart            = 0;

      GameUtil.scriptPaused                   = false;

      // Reset script runner variables again
      GameUtil.scriptLine                           = 0;
      GameUtil.scriptTimer                 = 0;
      GameUtil.npcCount                  = 0;
      GameUtil.projectileStart                   = 0;
      GameUtil.monsterCount                   = 0;
      GameUtil.cameraX              = 0;
      GameUtil.cameraY                  = 0;
      GameUtil.shakeOffset         = 0;

      GameUtil.isFading             = false;
      GameUtil.fadeFrames            = 0;
      GameUtil.fadeTimer           = 0;

      GameUtil.transitioning             = false;

      // Reset player
      GameUtil.player= new Monster(60, 300);
      GameUtil.activeActor      = GameUtil.player;

      GameUtil.obstacles           = null;
      GameUtil.obstacles           = new Obstacle[127];
   }



   /**
    * Draws lines in a clipped band, scrolling 5 pixels per press of down or up, with down checked
    * first.
    */
   public final void  drawScrollingText(Graphics g, String[] lines, int x, int y, int height, int color) {

     // maxScroll is the text height beyond the band, at least 0; with a 12-pixel line, 12 lines in
     // a 100-pixel band give 144 - 100 = 44.
     for (maxScroll = lines.length * this.lineHeight - height; maxScroll < 0; ) {
       maxScroll = 0;
     }

     // Each press moves 5 pixels and stops at the ends, so from 40 one down press stops at 44, not
     // 45.
     if (fieldScreen.wasPressedAny(KEY_DOWN)) {
       scrollOffset += 5;

       if (scrollOffset > maxScroll) {
         scrollOffset = maxScroll;
       }
     }
     else if (fieldScreen.wasPressedAny(KEY_UP)) {
       scrollOffset -= 5;

       if (scrollOffset < 0) {
         scrollOffset = 0;
       }
     }

     g.setClip(0, y, 240, height);

     int maxVisibleLines;

     // Index of the last line that can show, capped at the last line; at offset 44 with a 12-pixel
     // line and 100-pixel band, 3 + 8 + 1 = 12, capped at 11 for 12 lines. With no lines it
     // becomes -1 and nothing is drawn.
     for (maxVisibleLines = scrollOffset / this.lineHeight + height / this.lineHeight + 1;
         maxVisibleLines >= lines.length;) {
       maxVisibleLines = lines.length - 1;
     }

     g.setColor(color);

     for (int lineIndex = scrollOffset / this.lineHeight; lineIndex <= maxVisibleLines; lineIndex++) {
       // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the text's top-left corner.
       g.drawString(lines[lineIndex], x, y + lineIndex * this.lineHeight - scrollOffset, 20);
     }

     g.setClip(0, 0, 240, 320);
   }
   
   /**
    * Auto-scrolls upward 2 pixels per call; text starts just below the box and rises through it.
    */
   public final void  drawTextList(Graphics g, String[] textList, int x,
     int startY, int boxHeight) {

      this.scrollOffset += 2;

      // Wraps once the last line has left the top; with 5 lines of 12 pixels in a 100-pixel box it
      // restarts after the offset passes 160, when the last line sits at startY - 12.
      if (this.scrollOffset > textList.length * this.lineHeight + boxHeight) {
        this.scrollOffset = 0;
      }

      g.setClip(0, startY, 240, boxHeight);

      for (int lineIndex = 0; lineIndex < textList.length; lineIndex++) {
         // Line i sits boxHeight below its place in the text, minus the offset; at offset 0 every
         // line is below the box and hidden by the clip.
         g.drawString(textList[lineIndex], x, startY + lineIndex * this.lineHeight + boxHeight - this.scrollOffset,
            20);
      }

      g.setClip(0, 0, 240, 320);
   }
   
   /**
    * Same scrolling rules as drawScrollingText, but for menu items that draw themselves.
    */
   public final void  drawScrollingItems(Graphics g, MenuItem[] items, int x, int y, int height, int color) {
		 maxScroll = items.length * lineHeight - height;
		 while (maxScroll < 0) {
			maxScroll = 0;
		 }
		 if (fieldScreen.wasPressedAny(KEY_DOWN)) {
			scrollOffset += 5;
			if (scrollOffset > maxScroll) {
			   scrollOffset = maxScroll;
			}
		 } else if (fieldScreen.wasPressedAny(KEY_UP)) {
			scrollOffset -= 5;
			if (scrollOffset < 0) {
			   scrollOffset = 0;
			}
		 }
		 g.setClip(0, y, 240, height);
		 int maxVisibleLines = scrollOffset / lineHeight + height / lineHeight + 1;
		 while (maxVisibleLines >= items.length) {
			maxVisibleLines = items.length - 1;
		 }
		 g.setColor(color);
		 // Starts at item 0 rather than the first visible item, so items scrolled above the band
		 // are still drawn and only the clip hides them.
		 for (int lineIndex = 0;
			  lineIndex <= maxVisibleLines;
			  ++lineIndex) {
			items[lineIndex].draw(g, x, y + lineIndex * lineHeight - scrollOffset);
		 }
		 g.setClip(0, 0, 240, 320);
	}
   
   
   /**
    * Draws the overlay image at the top-left, or fills the screen black when none is set.
    */
   public final void  drawOverlay(Graphics g) {
	  if (overlayImage != null) {
         this.overlayImage.draw(g, 0, 0, 20);
      } else {
    	  GameCanvas.fillRect(g, 0, null);
      }
   }

   /**
    * Writes the game state into a byte array and stores it under "save"; any exception is only
    * logged.
    */
   public static void   saveGame() {
      try {
       ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
       DataOutputStream   dataOutput           = new DataOutputStream(byteArrayOutputStream);
       
       // Field order here is the record format, and loadGame reads it back in this same order;
       // array lengths are not written, so the arrays must keep their sizes between save and load.
       dataOutput.writeByte(GameUtil.world);
       dataOutput.writeInt(GameUtil.player.posX);

       for (int i = 0; i < GameUtil.storyShown.length; i++) {
         dataOutput.writeBoolean(GameUtil.storyShown[i]);
       }

       // writeByte keeps only the low 8 bits, so a value of 300 would be stored as 44.
       dataOutput.writeByte(GameUtil.maxHp);
       dataOutput.writeByte(GameUtil.hp);
       dataOutput.writeByte(GameUtil.rank);
       dataOutput.writeInt(GameUtil.experience);

       for (int i = 0; i < GameUtil.achievementFlags.length; i++) {
         dataOutput.writeBoolean(GameUtil.achievementFlags[i]);
       }

       for (int i = 0; i < GameUtil.monstersCaptured.length; i++) {
         dataOutput.writeBoolean(GameUtil.monstersCaptured[i]);
       }

       dataOutput.writeByte(GameUtil.extraWeapons);

       dataOutput.writeByte(GameUtil.weaponType);

       dataOutput.writeInt(GameUtil.player.hp);
       dataOutput.writeInt(GameBalance.evolvePoints);
       dataOutput.writeInt(GameBalance.playerExp);
       dataOutput.writeInt(GameBalance.expToNextLevel);
       dataOutput.writeInt(GameBalance.playerLevel);
       dataOutput.writeInt(GameBalance.baseAttack);
       dataOutput.writeInt(GameBalance.baseMaxHp);
       dataOutput.writeInt(GameBalance.baseDefense);
       dataOutput.writeInt(GameBalance.bonusPoints);

       // Unlock flags, panel state and script state come last, so adding a field before them
       // shifts everything after it.
       for (int i = 0; i < GameBalance.unlockedItems.length; i++) {
         dataOutput.writeBoolean(GameBalance.unlockedItems[i]);
       }

       // Save menu state
       GameUtil.panel.save(dataOutput);
       // Save script runner state
       ScriptRunner.saveState(dataOutput);

       // Write to storage
       byte[] data = byteArrayOutputStream.toByteArray();
       // The bytes are taken from the stream before it is closed.
       GameUtil.record(false, data, "save");
       dataOutput.close();
       
       byteArrayOutputStream.close();
    }
     catch (Exception e) {
    	GameUtil.log("save data error");
    }
  }


   public static boolean   loadGame() {
     // Returns false when no save record exists or a read fails; a failed read leaves fields
     // before the failure loaded and later ones unchanged.
     byte[] data = GameUtil.record(true, null, "save");
     if (data != null) 
     {
         try {
       ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
       DataInputStream   dataInputStream        = new DataInputStream(byteArrayInputStream);
       
       // Reads fields in the order saveGame wrote them; a mismatch shifts every later value.
       GameUtil.world                 = dataInputStream.readByte();
       GameUtil.player.posX             = dataInputStream.readInt();


       // Load boolean flags
       for (int index = 0; index < GameUtil.storyShown.length; index++) {
         GameUtil.storyShown[index] = dataInputStream.readBoolean();
       }


       // readByte returns a signed value: a rank saved as -1 comes back as -1, but a byte written
       // from 200 comes back as -56.
       GameUtil.maxHp   = dataInputStream.readByte();
       GameUtil.hp   = dataInputStream.readByte();
       GameUtil.rank  = dataInputStream.readByte();
       GameUtil.experience       = dataInputStream.readInt();
       
       for (int index = 0; index < GameUtil.achievementFlags.length; index++) {
         GameUtil.achievementFlags[index] = dataInputStream.readBoolean();
       }

       for (int index = 0; index < GameUtil.monstersCaptured.length; index++) {
         GameUtil.monstersCaptured[index] = dataInputStream.readBoolean();
       }

       GameUtil.extraWeapons           = dataInputStream.readByte();
       GameUtil.weaponType         = dataInputStream.readByte();

       GameUtil.player.hp                = dataInputStream.readInt();
       GameBalance.evolvePoints       = dataInputStream.readInt();
       GameBalance.playerExp      = dataInputStream.readInt();
       GameBalance.expToNextLevel   = dataInputStream.readInt();
       GameBalance.playerLevel       = dataInputStream.readInt();
       GameBalance.baseAttack        = dataInputStream.readInt();
       GameBalance.baseMaxHp         = dataInputStream.readInt();
       GameBalance.baseDefense         = dataInputStream.readInt();
       GameBalance.bonusPoints       = dataInputStream.readInt();

       for (int index = 0; index < GameBalance.unlockedItems.length; index++) {
         GameBalance.unlockedItems[index] = dataInputStream.readBoolean();
       }

       // The panel and script runner read their own parts from the same stream, in the order
       // saveGame wrote them.
       GameUtil.panel.load(dataInputStream);
       ScriptRunner.loadState(dataInputStream);
       byteArrayInputStream.close();
       dataInputStream.close();
     } catch (Exception e) {
        GameUtil.log("load data error");
        return false;
     }
    return true;         
	}
	else
      return false;
  }
}
