/*
 * Shared static state and helpers for the game's world, combat, text, resources and tutorial tips.
 * Actors, projectiles, floating texts and item effects live in fixed-size slot arrays: a null
 * entry is a free slot, and each array has a "start" hint where searching for a free slot begins
 * plus a live count. Spawn methods fill these arrays, and the rebuild methods scan them to work
 * out targets and visible actors. A hit flows through applyDamage, which consults tryUseSkill,
 * rolls hit and critical chances, applies damage and knockback, and reports through
 * spawnFloatingText and queueQuake. World positions are fixed point with 7 fraction bits, so x
 * >> 7 gives pixels and toFixedPoint converts back. Most methods read player and ui, so both must
 * be assigned before gameplay code calls in.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameUtil {
	public static ScriptRunner scriptRunner = null;
	public static boolean pause = false;
	public static boolean isSuspended = false;
	public static boolean isNewGame = false;
	public static boolean soundOn = true;
	public static int currentLevel = 0;
	public static byte[] dashParams = {11,11,2,0,5};
	public static int topMargin = 0;

	public static boolean isGameOver = false;
	public static boolean playerDead = false;
	public static boolean running = false;

	public static final byte[][] menuRows = new byte[][] {
			new byte[] { 1, 2, 3, 4, 5, 6, 7 }, 
			new byte[] { 1, 2, 3, 6 }	   		
	};
	
	public static byte difficulty = 1;
	public static int shakeTime = 0;
	public static int timeLimit = 300;
	public static byte weatherType = 0;
	public static boolean isTutorialShown = false;
	public static boolean isBossAlive = false;
	public static String dialogName = null;
	public static boolean leavingStage = false;
	public static boolean isRestarting = false;
	public static boolean evolving = false;

	/**
	 * Most combat, item, camera and spawn helpers dereference this directly, so it must be set
	 * before any of them run.
	 */
	public static Monster player = null;
	/**
	 * toggleCamera only hands the camera back to the player when this is non-zero, and
	 * canReach only measures against pet when it equals 2.
	 */
	public static byte petMode = 0;
	public static byte lastKey = 0;
	public static byte selectedIndex = -1;
	/**
	 * drawTip reads this actor's position to place tip icons, so it must be non-null whenever a
	 * tip id other than -1 is active.
	 */
	public static Monster activeActor = null;
	public static Monster pet = null;

	/**
	 * A null entry is a free slot. spawnActor fills the first null at or after freeSlotStart and
	 * raises monsterCount, and the scanning loops stop once they have counted that many live
	 * actors.
	 */
	public static Monster[] monsters = new Monster[50];
	/**
	 * Holds actor slot indices written by refreshActiveRegion and addVisibleSlot. addVisibleSlot
	 * treats an entry of -1 as reusable, and entries past activeMonsterCount keep stale values.
	 */
	public static int[] monsterSlots = new int[50];
	/**
	 * Positions in monsterSlots, appended in order. visibleCount is the number of valid
	 * entries.
	 */
	public static int[] visibleActorSlots = new int[50];
	/**
	 * While entry 0 is non-null, tryUseSkill makes every hit on a type-99 target bounce off with
	 * floating text kind 12.
	 */
	public static Item[] items = new Item[6];
	public static int[] tailOrder = new int[50];

	public static int visibleCount = 0;
	public static int drawSequence = 0;
	/**
	 * Filled by spawnProjectile and launchEffect. Each new slot index is also recorded
	 * in fastSlots or slowSlots by registerSlot.
	 */
	public static Unit[] units = new Unit[200];
	/**
	 * Filled by addNpc and addGate, which take pixel coordinates and
	 * store them as fixed point.
	 */
	public static Dialog[] npcs = new Dialog[50];
	/**
	 * Floating texts created by spawnFloatingText. The array has 127 slots, and a full array drops
	 * new texts without any error.
	 */
	public static Obstacle[] obstacles = new Obstacle[127];

	/**
	 * registerSlot only claims an entry that is below zero, so prepareLevel must run before the
	 * first effect spawns. Otherwise the default zeros look taken and nothing is recorded.
	 */
	public static byte[] fastSlots = new byte[200];
	public static byte[] slowSlots = new byte[200];
	public static byte fastSlotCount = 0;
	public static byte slowSlotCount = 0;

	/**
	 * Top-left pixel of the 240x320 view. Every on-screen and near-screen test subtracts these
	 * from an actor's pixel position.
	 */
	public static int cameraX = 24;
	public static int cameraY = 24;
	/**
	 * toFixedPoint(5) is 5 << 7 = 640.
	 */
	public static int defaultWeapon = toFixedPoint(5);
	public static int shakeOffset = 0;
	/**
	 * Written only by queueQuake, and only while no transition is pending, so the first index
	 * queued in a frame wins.
	 */
	public static int quakeTimer = 0;

	/**
	 * Latch for queueQuake. Nothing in this class sets it back to false, so later calls are
	 * ignored until it is cleared elsewhere.
	 */
	public static boolean quakePending = false;
	/**
	 * Counts hits that land on non-player targets in applyDamage. comboTimer is zeroed on each of
	 * those hits.
	 */
	public static int combo = 0;
	public static byte comboTimer = 0;
	/**
	 * Incremented each time the player takes a landed hit, while pickupTimer is reset to 0 at the
	 * same moment.
	 */
	public static int pickupCount = 0;
	public static byte pickupTimer = 0;
	public static byte lastAttackType = 0;

	public static MenuScreen panel = null;

	public static final byte[][] modeStates = new byte[][] {
			{ 14, 15, 16, 17, 18, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 21, 21, 23, 23, 24,
					25, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
					50 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
					28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 } };
	public static byte weaponMode = 0;
	public static byte[] pressedSwitch = { 0, 0 };

	public static SpriteSheet[] sheets = null;
	public static SpriteSheet mainSheet = null;
	public static AnimSprite hud = null;
	public static SpriteSheet frameSheet = null;
	public static AnimSprite dialogBox = null;
	public static SpriteSheet iconSheet = null;
	public static SpriteSheet numberSheet = null;
	public static SpriteSheet buttonSheet = null;
	public static SpriteSheet cursorSheet = null;
	public static SpriteSheet[] tileSheets = new SpriteSheet[10];
	public static SpriteSheet barSheet = null;
	public static SpriteSheet[] arrowSheets = new SpriteSheet[4];
	public static SpriteSheet[] effectSheets = new SpriteSheet[15];
	public static SpriteSheet[] effectSprites = new SpriteSheet[20];
	public static SpriteSheet[] renderers = new SpriteSheet[35];
	public static AnimSprite arrowSprite = null;
	public static AnimSprite cursorSprite = null;
	public static AnimSprite[] orbitSprites = new AnimSprite[3];
	public static AnimSprite effectSprite = null;
	public static SpriteSheet[] extraSheets = null;
	public static SpriteSheet panelSheet = null;
	public static SpriteSheet titleSheet = null;
	public static AnimSprite itemSprite = null;
	public static AnimSprite iconSprite = null;
	public static AnimSprite menuSprite = null;
	public static int scrollOffset = 0;
	public static int scrollTarget = 0;
	public static int scrollLimit;
	public static int[][] gridTable = new int[4][5];
	public static AnimSprite[] bossSprites = new AnimSprite[3];
	public static boolean hudHidden = false;
	public static boolean inputLocked = false;
	public static boolean isFlashing = false;
	public static boolean isQuaking = false;
	public static boolean isWarning = false;
	public static int floatTextType = 0;
	public static boolean floatTextVisible = false;
	public static int floatTextTimer = 0;
	public static int lastDamage = 0;
	public static int blinkTimer = 0;
	public static boolean blinkOn = false;
	public static HudPanel hudPanel = null;
	public static int frameCount = 0;
	public static int tickCounter = 0;

	/**
	 * Read during class initialisation, so /res/res.txt must be present when GameUtil is first
	 * touched. getText indexes this directly, so an index past the loaded line count
	 * throws.
	 */
	private static final String[] resourceLines = readResourceLines("/res/res.txt");
	private static Random random = new Random();

	public static byte stageOrderIndex = 0;
	public static int[] stageOrder = null;

	/**
	 * Quarter-wave sine for 0 to 90 degrees, scaled so that 90 maps to 16384 and 30 maps to 8192.
	 * sin, cos and atan2Degrees mirror this quadrant into the full circle.
	 */
	public static final short[] sinTable = new short[] {
			0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240,
			4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681,
			8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983,
			12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465,
			14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964,
			16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384 };

	/**
	 * getItemCost returns this value for item type 76, so it can change at runtime while every
	 * other cost stays fixed.
	 */
	public static byte bonusCost = 1;
	public static int stageTimer = 0;
	public static byte currentStage = 0;
	public static byte nextStage = 0;
	public static byte[][] mapData = null;
	public static byte[][] tileMap = null;
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Byte slot indices into actors, rebuilt by resetSpawns. It stays null when no eligible
	 * target is on screen.
	 */
	public static byte[] monsterOrder = null;
	public static int targetCursor = 0;
	/**
	 * Health percentage threshold. When the player is hit and falls below it, applyDamage keeps
	 * consuming potions from the bag.
	 */
	public static byte maxHp = 50;
	public static byte hp = 50;
	/**
	 * One marquee offset per text lane, indexed by the ty argument of drawScrollingText. That
	 * means ty must be 0, 1 or 2.
	 */
	public static int[] textScrollPositions = { 0, 0, 0 };

	/**
	 * Each entry is a five-int record {x, y, direction, index, count} appended by addDecor.
	 * midDecorCount is the next free index out of 50. Queue B holds 30 and queue C holds 50.
	 */
	public static int[][] midDecor = new int[50][];
	public static int midDecorCount = 0;
	public static int[][] frontDecor = new int[30][];
	public static int frontDecorCount = 0;
	public static int[][] backDecor = new int[50][];
	public static int backDecorCount = 0;
	/**
	 * Indexed by the link id passed to spawnActor: [0] receives the actors slot and [1] is set to
	 * 1.
	 */
	public static short[][] unitTable = new short[100][2];
	public static int monsterCount = 0;
	public static int pendingCount = 0;
	/**
	 * spawnActor never searches below this index. A slot freed lower down stays unused until this
	 * hint is lowered. The same holds for projectileStart, messageStart and effectStart.
	 */
	public static int freeSlotStart = 0;
	public static Dialog activeDialog = null;
	public static Dialog stageInfo = null;
	public static int npcCount = 0;
	public static int projectileStart = 0;
	public static int obstacleCount = 0;
	public static int messageStart = 0;
	public static int effectCount = 0;
	public static int effectStart = 0;
	public static int activeMonsterCount = 0;

	/**
	 * Each row is a list of {item id, chance out of 10000}. spawnDrop rolls every entry
	 * independently. For example, {184, 4167} drops when a roll of 0 to 9999 is below 4167 plus
	 * the player's luckBonus, roughly 42% with no bonus.
	 */
	public static int[][][] evolutionTable = new int[][][] {
			{ { 184, 4167 }, { 141, 417 }, { 142, 125 }, { 152, 417 }, { 153, 125 }, { 163, 417 }, { 164, 125 },
					{ 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 },
					{ 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 417 }, { 187, 125 },
					{ 175, 1000 } },
			{ { 142, 476 }, { 143, 143 }, { 153, 476 }, { 154, 143 }, { 164, 476 }, { 165, 143 }, { 173, 4170 },
					{ 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 },
					{ 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 476 }, { 187, 143 }, { 175, 1000 } },
			{ { 144, 370 }, { 145, 111 }, { 155, 370 }, { 156, 111 }, { 166, 370 }, { 167, 111 }, { 173, 4170 },
					{ 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 },
					{ 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 370 }, { 188, 111 }, { 175, 1000 } },
			{ { 183, 5263 }, { 145, 526 }, { 146, 158 }, { 157, 526 }, { 158, 158 }, { 167, 526 }, { 168, 158 },
					{ 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 },
					{ 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 526 }, { 188, 158 },
					{ 175, 1000 } },
			{ { 186, 4762 }, { 148, 400 }, { 149, 120 }, { 160, 400 }, { 161, 120 }, { 170, 400 }, { 171, 120 },
					{ 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 },
					{ 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 400 }, { 188, 120 },
					{ 176, 1000 } },
			{ { 149, 476 }, { 150, 143 }, { 161, 476 }, { 162, 143 }, { 171, 476 }, { 172, 143 }, { 173, 4170 },
					{ 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 },
					{ 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 476 }, { 188, 143 }, { 176, 1000 } },
			{ { 178, 10000 }, { 143, 3333 }, { 154, 3333 }, { 165, 3333 }, { 173, 4170 }, { 174, 3753 },
					{ 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 }, { 174, 1251 },
					{ 174, 834 }, { 174, 417 }, { 181, 10000 }, { 177, 3333 }, { 187, 3333 } },
			{ { 179, 10000 }, { 147, 3333 }, { 159, 3333 }, { 169, 3333 }, { 173, 4170 }, { 174, 3753 },
					{ 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 }, { 174, 1251 },
					{ 174, 834 }, { 174, 417 }, { 181, 10000 }, { 188, 3333 } },
			{ { 180, 10000 }, { 151, 3333 }, { 162, 3333 }, { 172, 3333 }, { 173, 4170 }, { 174, 3753 },
					{ 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 }, { 174, 1251 },
					{ 174, 834 }, { 174, 417 }, { 181, 10000 }, { 188, 3333 } },
			{ { 185, 10000 }, { 144, 370 }, { 145, 111 }, { 155, 370 }, { 156, 111 }, { 166, 370 }, { 167, 111 },
					{ 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 },
					{ 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 370 }, { 188, 111 } },
			{ { 182, 1429 }, { 141, 417 }, { 142, 125 }, { 152, 417 }, { 153, 125 }, { 163, 417 }, { 164, 125 },
					{ 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 },
					{ 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 417 }, { 187, 125 } } };
	/**
	 * Same {item id, chance out of 10000} layout as evolutionTable. Here an entry of 10000 always
	 * passes a 0 to 9999 roll.
	 */
	public static int[][][] chestDrops = new int[][][] {
			{ { 141, 3333 }, { 142, 2222 }, { 152, 3333 }, { 153, 2222 }, { 163, 3333 }, { 164, 2222 },
					{ 143, 1111 }, { 154, 1111 }, { 165, 1111 }, { 173, 4170 }, { 174, 3753 }, { 173, 3336 },
					{ 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 }, { 174, 1251 }, { 174, 834 },
					{ 174, 417 }, { 181, 10000 } },
			{ { 144, 3333 }, { 145, 2222 }, { 155, 3333 }, { 156, 2222 }, { 166, 3333 }, { 167, 2222 },
					{ 146, 1111 }, { 157, 1111 }, { 158, 555 }, { 168, 1111 }, { 147, 555 }, { 159, 555 },
					{ 169, 555 }, { 173, 4170 }, { 174, 3753 }, { 173, 3336 }, { 174, 2919 }, { 173, 2502 },
					{ 174, 2085 }, { 174, 1668 }, { 174, 1251 }, { 174, 834 }, { 174, 417 }, { 181, 10000 } },
			{ { 148, 3333 }, { 149, 2222 }, { 160, 3333 }, { 161, 2222 }, { 170, 3333 }, { 171, 2222 },
					{ 150, 1111 }, { 151, 555 }, { 162, 1111 }, { 172, 1111 }, { 173, 4170 }, { 174, 3753 },
					{ 173, 3336 }, { 174, 2919 }, { 173, 2502 }, { 174, 2085 }, { 174, 1668 }, { 174, 1251 },
					{ 174, 834 }, { 174, 417 }, { 181, 10000 } } };
	// PNG signature with IHDR header, PLTE, tRNS, a one-entry tRNS chunk, IDAT and IEND
	public static final short[][] pngChunkTemplates = new short[][] {
			{ 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82 }, { 80, 76, 84, 69 },
			{ 116, 82, 78, 83 }, { 1, 116, 82, 78, 83, 0, 64, 230, 216, 102 }, { 73, 68, 65, 84 },
			{ 73, 69, 78, 68, 174, 66, 96, 130 } };
	/**
	 * Built on the first crc32 call and reused afterwards.
	 */
	public static int[] crcTable = null;
	/**
	 * Kept between 0 and 99 by addProgress, so loading never reports 100 through this field.
	 */
	public static byte progressPercent = 0;
	public static byte loadStep = 0;
	public static byte loadPhase = 0;
	public static int tipElapsed = 0;
	public static int tipDuration = 100;
	public static int tipColor = 0;
	/**
	 * -1 means no tip is shown, and drawTip returns immediately.
	 */
	public static int tipId = -1;
	public static MenuItem[] tipLines = null;
	public static byte[] tipIcons = null;
	public static int scrollMax = 0;
	/**
	 * Used by drawTipList as the pixel height of one tip row.
	 */
	public static byte stageKeyCodes = GameCanvas.fontHeight;
	public static boolean[] slotUsed = null;
	public static boolean[] achievementFlags = null;
	public static boolean[] monstersCaptured = null;
	public static int achievementCount = 0;
	/**
	 * applyDamage tries these in array order and consumes the first one the bag holds, so 190 is
	 * used before 175 and 176.
	 */
	public static short[] potionIds = { 190, 175, 176 };
	public static int retryLimit = 10;
	/**
	 * Starts at retryLimit because that field is declared and initialised first.
	 */
	public static int volumeLevel = retryLimit;
	public static int fadeFrames = 0;
	public static boolean isFading = false;
	public static int world = 0;
	public static SpriteSheet mapSheet = null;
	public static SpriteSheet markSheet = null;
	public static SpriteSheet fadeSheet = null;
	public static AnimSprite warningSprite = null;
	public static short quickItem1 = -1;
	public static short quickItem2 = -1;
	public static short quickItem1Icon = -1;
	public static short quickItem2Icon = -1;
	public static final int[][] gradeTable = { { 100, 1, 0, 0 }, { 100, 1, 0, 10 }, { 100, 1, 0, 20 },
			{ 100, 1, 10, 40 }, { 100, 1, 20, 80 } };
	public static AnimSprite evolveSprite = null;
	public static boolean[] storyShown = new boolean[13];
	public static int pendingMutation = 0;
	public static int mapPixelWidth = 0;
	public static int mapPixelHeight = 0;
	public static int entryPoint = 0;
	public static boolean atNpc = false;
	public static boolean atPortal = false;
	public static boolean pendingDialog = false;
	public static boolean openPanel = false;
	public static MidiPlayer music = null;
	public static boolean waitingForKey = false;
	public static SpriteSheet ballSheet = null;
	public static SpriteSheet itemIconSheet = null;
	public static SpriteSheet[] playerSheets = null;
	public static SpriteSheet[] weaponSheets = null;
	public static AnimSprite effectPlayer = null;
	public static AnimSprite actorShadow = null;
	public static AnimSprite[] hitSprites = new AnimSprite[1];
	public static SpriteSheet doorSheet = null;
	public static SpriteSheet boxSheet = null;
	public static SpriteSheet npcSheet1 = null;
	public static SpriteSheet npcSheet2 = null;
	public static SpriteSheet npcSheet3 = null;
	public static AnimSprite leftSprite = null;
	public static AnimSprite rightSprite = null;
	public static int scrollSpeed = 0;
	public static int inputLock = 0;
	public static boolean holdInput = false;
	public static boolean transitioning = false;
	public static boolean shakeRequested = false;
	public static SpriteSheet shadowSheet = null;
	public static SpriteSheet[] hurtSheets = new SpriteSheet[1];
	public static SpriteSheet specialSheet = null;
	public static Dialog talkTarget = null;
	public static boolean airAttackReady = true;
	public static SpriteSheet arrowSheet = null;
	public static AnimSprite buttonSprite = null;
	public static AnimSprite npcMarker = null;
	public static int offscreenMonsters = 0;
	public static int[][] orbitAnchor = new int[5][5];
	public static boolean bossDead = false;
	public static boolean bossFight = false;
	public static int bossId = 0;
	public static boolean dialogDone = false;
	public static boolean dialogShown = false;
	public static int eventIndex = 0;
	public static int fadeTimer = 0;
	public static int flashTime = 0;
	public static int killCount = 0;
	public static int lastMapId = -1;
	public static int level = 0;
	public static int mapState = 0;
	public static int score = 0;
	public static boolean scriptBusy = false;
	public static int scriptLine = 0;
	public static boolean scriptPaused = false;
	public static int scriptTimer = 0;
	public static int spawnCount = 0;
	public static boolean spawnDone = false;
	public static int spawnIndex = 0;
	public static boolean spawnPaused = false;
	public static int spawnTimer = 0;
	public static int waveCount = 0;
	public static int waveIndex = 0;
	public static int waveTimer = 0;
	public static int experience = 0;
	public static byte extraWeapons = 0;
	public static byte rank = -1;
	public static byte weaponType = 1;
	public static int pendingAction = -1;
	public static int savedStage = -1;
	public static int townEvent = 0;
	public static Sprite cachedImage = null;
	public static SpriteSheet cachedSheet = null;
	public static int frameDamage = 0;
	public static int frameHeals = 0;
	public static int frameHits = 0;
	public static int frameKills = 0;
	public static byte gameMode = 0;
	public static boolean guardianActive = false;
	public static boolean spiritActive = false;
	public static int hitCount = 0;
	public static int hitLimit = 0;
	public static int hurtTimer = 0;
	public static int fallDistance = 0;
	public static int fallLimit = 0;
	public static int respawnDelay = 0;
	public static int respawnTimer = 0;
	public static boolean sweepDone = false;
	public static byte weaponIndex = 0;
	public static boolean scrolledLeft = false;
	public static boolean scrolledRight = false;
	public static int chargePower = 0;
	public static boolean debugEnabled = false;
	public static int activeSlot = -1;
	public static int bossPhase = 0;
	public static int rewardMultiplier = 1;
	public static int pauseState = 0;
	public static int hideHud = 0;
	public static byte[] defaultStates = new byte[5];
	public static SpriteSheet hurtRenderer = null;
	public static SpriteSheet stunRenderer = null;
	public static int phase = 0;
	public static int weaponState = 1;

	// Unused tables.
	static {
		(new int[1][])[0] = new int[] { 20, 1000 };
		int[] frameColors = { 16777215, 231667, 16580858, 16743169 };
		int[] textColors = { 16711680, 16776960, 16777215, 65280, 65535, 255, 16711935 };
		byte[] stageOrder = { 0, 1, 2, 3, 4, 5, 6 };
		int[][] rgbColors = { { 255, 0, 0 }, { 255, 255, 0 }, { 0, 255, 0 }, { 0, 255, 255 }, { 255, 0, 255 } };
		String[][] achievementTexts = { { "\u8eab\u7ecf\u767e\u6218", "\u4e3b\u89d2\u7b49\u7ea7\u5230\u8fbe20\u7ea7" },
				{ "\u541b\u4e34\u5929\u4e0b", "\u4e3b\u89d2\u7b49\u7ea7\u5230\u8fbe40\u7ea7" },
				{ "\u7cbe\u5bc6\u6838\u5fc3", "\u4e3b\u89d2\u751f\u547d\u503c\u5230\u8fbe3000" },
				{ "\u4e2d\u5b50\u5145\u80fd", "\u4e3b\u89d2\u80fd\u91cf\u503c\u5230\u8fbe5000" },
				{ "\u78c1\u9707\u5203\u65a9", "\u4e3b\u89d2\u683c\u6597\u503c\u5230\u8fbe3000" },
				{ "\u7c92\u5b50\u8109\u51b2", "\u4e3b\u89d2\u5c04\u51fb\u503c\u5230\u8fbe3000" },
				{ "\u5343\u94a7\u4e00\u53d1", "\u4e3b\u89d2\u66b4\u51fb\u503c\u5230\u8fbe1000" },
				{ "\u5149\u80fd\u62a4\u7532", "\u4e3b\u89d2\u9632\u5fa1\u503c\u5230\u8fbe1000" },
				{ "\u7cbe\u786e\u7784\u51c6", "\u4e3b\u89d2\u547d\u4e2d\u503c\u5230\u8fbe1000" },
				{ "\u9006\u5149\u6b8b\u50cf", "\u4e3b\u89d2\u95ea\u907f\u503c\u5230\u8fbe1000" },
				{ "\u521d\u9732\u950b\u8292", "\u4e3b\u89d2\u62e5\u6709\u4e00\u4ef6+5\u7684\u6b66\u5668" },
				{ "\u964d\u4e16\u795e\u5175", "\u4e3b\u89d2\u62e5\u6709\u4e00\u4ef6+10\u7684\u6b66\u5668" },
				{ "\u9972\u517b\u4e13\u5bb6", "\u4e3b\u89d2\u62e5\u6709\u4e00\u53ea3\u7ea7\u7684\u5ba0\u7269" },
				{ "\u9972\u517b\u5927\u5e08",
						"\u4e3b\u89d2\u62e5\u6709\u7684\u5ba0\u7269\u5168\u90e8\u5230\u8fbe3\u7ea7" },
				{ "\u771f\u76f8\u5927\u767d",
						"\u4e3b\u89d2\u8fbe\u6210\u4e86\u5b8c\u7f8e\u7ed3\u5c40\u7684\u8fbe\u6210\u6761\u4ef6" },
				{ "\u56de\u5eca\u4e4b\u4e3b",
						"\u4e3b\u89d2\u6210\u529f\u6311\u6218\u8ff7\u60d8\u56de\u5eca25\u5c42\u3002\u6ce8\uff1a\u5b8c\u6210\u6b64\u4efb\u52a1\u53ef\u5728\u795e\u79d8\u6676\u4f53\u5546\u5e97\u4e70\u5230\u795e\u5947\u7684\u9053\u5177\u54e6\u3002\u4e00\u5b9a\u662f\u4f60\u9700\u8981\u7684\u3002" },
				{ "\u6210\u957f\u6377\u5f84",
						"\u4e3b\u89d2\u4f7f\u75281\u6b21\u589e\u52a0\u5c5e\u6027\u7684\u9053\u5177" },
				{ "\u534e\u4e3d\u65a9\u6740", "\u4e3b\u89d2\u6218\u6597\u65f6\u8fde\u51fb\u6570\u8fbe\u5230500" },
				{ "\u75af\u72c2\u5c60\u622e", "\u4e3b\u89d2\u6218\u6597\u65f6\u8fde\u51fb\u6570\u8fbe\u52301000" },
				{ "\u5bcc\u7532\u5929\u4e0b", "\u4e3b\u89d2\u80cc\u5305\u5185\u7684\u82af\u7247\u6570\u8fbe\u5230100000" },
				{ "\u738b\u724c\u730e\u4eba",
						"\u4e3b\u89d2\u80cc\u5305\u5185\u7684\u6676\u4f53\u6570\u8fbe\u523010000\uff08\u593a\u53d6\u6210\u529f\u540e\u81ea\u52a8\u589e\u52a0\u6676\u4f53\u6570\uff09" },
				{ "\u8fdb\u9000\u81ea\u5982", "\u4e3b\u89d2\u65e0\u4f24\u901a\u8fc7\u4efb\u610f\u4e00\u5f20\u5730\u56fe" },
				{ "\u7ec6\u5bdf\u5165\u5fae",
						"\u4e3b\u89d2\u5728\u6e38\u620f\u4e2d\u5bfb\u627e\u5230-\u51b0\u51b7\u752c\u9053-\uff0c-\u5bc2\u9759\u4e4b\u68ee-\uff0c-\u7981\u5fcc\u4e4b\u8c37-\uff0c-\u65e0\u98ce\u5e26-\uff0c-\u8036\u548c\u534e-\uff0c5\u4e2a\u533a\u57df\u7684\u91cc\u4e16\u754c\u3002\u7279\u6b8a\u63d0\u793a\uff1a\u6b64\u6210\u5c31\u4e3aS-13\u533a\u5730\u56fe\u7684\u8fdb\u5165\u6761\u4ef6" } };
		short[] energyPotionIds = { 191, 192, 193 };
	}

	/**
	 * The player position is shifted down to pixels because spawnProjectile converts pixels back
	 * to fixed point. The projectile is kind 8 with data {8, itemCode}.
	 */
	public static void showStory(int itemCode) {
		addNpc(player.posX >> 7, player.posY >> 7, (short) 8, new int[] { 8, itemCode });
	}

	/**
	 * Called when a story dialog closes: the story after the boss that ends a world (stage 12:
	 * 105, stage 22: 111, stage 32: 115) goes on to the world change (dialog10, dialog22) or to
	 * the ending (dialog30), which GameScreen3.paintDialog applies when they close.
	 */
	public static void storyEnded() {
		// the boss's quest is done once its story has shown (before the name changes below)
		BattleManager.update();
		String next = null;
		if ("105".equals(dialogName)) {
			next = "dialog10";
		} else if ("111".equals(dialogName)) {
			next = "dialog22";
		} else if ("115".equals(dialogName)) {
			next = "dialog30";
		}
		if (next != null) {
			dialogName = next;
			pendingDialog = true;
		}
	}

	/**
	 * Only the first request wins while a quake is pending. In applyDamage, critical hits
	 * queue 6 and several special attacks queue 8.
	 */
	public static void queueQuake(int index) {
		if (!quakePending) {
			GameUtil.quakeTimer = index;
			quakePending = true;
		}
	}
	
	/**
	 * Ids missing from the switch, such as 0, 31 or 197, return null. A caller that appends the
	 * result to a StringBuffer therefore gets the text "null". Some ids share a display string,
	 * for example 25 and 26.
	 */
	public static String itemName(short itemId){
		String str = null;
		
    	switch (itemId){
		case  1:
			str = "女神1";
			break;
		case  2:
			str = "女神2";
			break;
		case  3:
			str = "女神3";
			break;
		case  8:
			str = "门";
			break;
		case  10:
			str = "水母";
			break;
		case  11:
			str = "石头鱼";
			break;
		case  12:
			str = "鲨鱼";
			break;
		case  13:
			str =  "海鳗";
			break;
		case  14:
			str =  "小软";
			break;
		case  15:
			str =  "小小软";
			break;
		case  16:
			str = "弹弹虫";
			break;
		case  17:
			str =  "地震龙";
			break;
		case  18:
			str = "剑龙";
			break;
		case  19:
			str =  "胆大鲸鱼";
			break;
		case  20:
			str =  "竖锯鼠";
			break;
		case  21:
			str =  "三角龙";
			break;
		case  22:
			str =  "小蝙蝠";
			break;
		case  23:
			str =  "胆小鲸鱼";
			break;
		case  24:
			str =  "炮台雪人";
			break;
		case  25:
			str =  "太师犬";
			break;
		case  26:
			str =  "太师犬";
			break;
		case  27:
			str = "暗黑恸哭炮甲";
			break;
		case  28:
			str =  "竖锯鼠";
			break;
		case  29:
			str =  "大螃蟹";
			break;
		case  30:
			str =  "雷电";
			break;
		case  32:
			str =  "暗黑大猩猩";
			break;
		case  33:
			str =  "恸哭炮甲";
			break;
		case  34:
			str =  "巡逻龟";
			break;
		case  38:
			str =  "风扇";
			break;
		case  39:
			str =  "滚石";
			break;
		case  40:
			str =  "悬挂传送";
			break;
		case  50:
			str = "掉落道具";
			break;
		case  51:
			str = "宝箱";
			break;
		case  90:
			str = "艾米丽";
			break;
		case  91:
			str = "大鲨鱼";
			break;
		case  92:
			str = "霸王龙";
			break;
		case  93:
			str = "大黄蜂";
			break;
		case  96:
			str =  "宠物";
			break;
		case 99 :
			str = "卡斯帕";
			break;
		case   100:
			str =  "牙齿01";
			break;
		case   101:
			str =  "牙齿02";
			break;
		case   102:
			str =  "牙齿03";
			break;
		case   103:
			str =  "牙齿04";
			break;
		case   104:
			str =  "牙齿11";
			break;
		case   105:
			str =  "牙齿12";
			break;
		case   106:
			str =  "牙齿13";
			break;
		case   107:
			str =  "牙齿14";
			break;
		case   108:
			str =  "牙齿21";
			break;
		case   109:
			str =  "牙齿22";
			break;
		case   110:
			str =  "牙齿23";
			break;
		case   111:
			str =  "牙齿24";
			break;
		case   112:
			str =  "牙齿25";
			break;    
		case   113:
			str =  "身体01";
			break;
		case   114:
			str =  "身体02";
			break;
		case   115:
			str =  "身体03";
			break;
		case   116:
			str =  "身体11";
			break;
		case   117:
			str =  "身体12";
			break;
		case   118:
			str =  "身体13";
			break;
		case   119:
			str =  "身体14";
			break;
		case   120:
			str =  "身体21";
			break;
		case   121:
			str =  "身体22";
			break;
		case   122:
			str =  "身体23";
			break;
		case   123:
			str =  "身体24";
			break;
		case   124:
			str =  "身体25";
			break;
		case   125:
			str =  "身体26";
			break;           
		case   126:
			str =  "尾巴01";
			break;
		case   127:
			str =  "尾巴02";
			break;
		case   128:
			str =  "尾巴03";
			break;
		case   129:
			str =  "尾巴04";
			break;
		case   130:
			str =  "尾巴05";
			break;
		case   131:
			str =  "尾巴11";
			break;
		case   132:
			str =  "尾巴12";
			break;
		case   133:
			str =  "尾巴13";
			break;
		case   134:
			str =  "尾巴14";
			break;
		case   135:
			str =  "尾巴15";
			break;
		case   136:
			str =  "尾巴21";
			break;
		case   137:
			str =  "尾巴22";
			break;
		case   138:
			str =  "尾巴23";
			break;
		case   139:
			str =  "尾巴24";
			break;
		case   140:
			str =  "尾巴25";
			break;  
		case   141:
			str =  "骨刺";
			break;
		case   142:
			str =  "骨锥";
			break;
		case   143:
			str =  "触须";
			break;
		case   144:
			str =  "角";
			break;
		case   145:
			str =  "触角";
			break;
		case   146:
			str =  "巨角";
			break;
		case   147:
			str =  "龙角";
			break;
		case   148:
			str =  "犀角";
			break;
		case   149:
			str =  "弯角";
			break;
		case   150:
			str =  "钻角";
			break;
		case   151:
			str =  "双龙角";
			break;        
		case   152:
			str =  "鱼鳍";
			break;
		case   153:
			str =  "飞鱼鳍";
			break;
		case   154:
			str =  "鲨鱼鳍";
			break;
		case   155:
			str =  "毒龙鳍";
			break;
		case   156:
			str =  "翼龙鳍";
			break;
		case   157:
			str =  "背鳍";
			break;
		case   158:
			str =  "刺鳍";
			break;
		case   159:
			str =  "飞龙鳍";
			break;
		case   160:
			str =  "飞龙鳍";
			break;
		case   161:
			str =  "剑龙鳍";
			break;
		case   162:
			str =  "螺纹鳍";
			break;      
		case   163:
			str =  "鱼脚";
			break;
		case   164:
			str =  "鱼龙脚";
			break;
		case   165:
			str =  "龙脚";
			break;
		case   166:
			str =  "毒龙头饰";
			break;
		case   167:
			str =  "翼龙头饰";
			break;
		case   168:
			str =  "龙角头饰";
			break;
		case   169:
			str =  "飞龙头饰";
			break;
		case   170:
			str =  "独角头饰";
			break;
		case   171:
			str =  "钢甲头饰";
			break;
		case   172:
			str =  "暴龙头饰";
			break; 
		case   173:
			str =  "骨头饼干";
			break;
		case   174:
			str =  "肉";
			break;
		case   175:
			str =  "肉块";
			break;    
		case   176:
			str =  "排";
			break;
			
			case   177:
			str =  "突变石";
			break;        
			case   178:
			str =  "两栖进化石";
			break;
			
			case   179:
			str =  "恐龙进化石";
			break;
			
			case   180:
			str =  "完美进化石";
			break;
			
			case   181:
			str =  "原石";
			break;            
			case   182:
			str =  "真实之眼";
			break;
			
			case   183:
			str =  "古树叶子";
			break;
			
			case   184:
			str =  "蓝色海螺";
			break;
			
			case   185:
			str =  "蜥蜴肉";
			break;
			
			case   186:
			str = "坚果";
			break;            
			case   187:
			str =  "扭蛋";
			break;
			
			case   188:
			str =  "金蛋";
			break;
			
			case   189:
			str =  "彩蛋";
			break;
			
			case   190:
			str =  "初级生命剂";
			break;

			case   191:
			str =  "初级能量剂";
			break;

			case   192:
			str =  "中级能量剂";
			break;

			case   193:
			str =  "高级能量剂";
			break;

			case   194:
			str =  "迷之生命剂";
			break;

			case   195:
			str =  "迷之能量剂";
			break;


			case   196:
			str =  "回归石";
			break; 

			case   1001:
			str =  "水草";
			break;
			
			case   1002:
			str =  "海葵";
			break;
			
			case   1003:
			str =  "海星";
			break;
			
			case   1004:
			str =  "寄居蟹";
			break;
			
			case   1005:
			str =  "可吃的虫";
			break;
			
		
			case   1006:
			str =  "草1";
			break;
			
			case   1007:
			str =  "草2";
			break;
			
			case   1008:
			str =  "蜻蜓";
			break;
			
			case   1009:
			str =  "土虫";
			break;

			case   1010:
			str =  "逃跑蜥蜴";
			break;            
			case   1011:
			str =  "三角蜥蜴";
			break;
			
			case   1012:
			str =  "蟑螂";
			break;
			
			case   1013:
			str =  "埋头龙";
			break;
			
			case   1014:
			str =  "突击龙";
			break;
			
			case   1015:
			str =  "黄蜥蜴";
			break;            
			case   1019:
			str =  "撞撞龙";
			break;
			
			case   1020:
			str =  "穿山甲";
			break;
			
			case   1021:
			str =  "翼龙";
			break;
			
			default:
    	}
    	return str;
	}

	/**
	 * Rebuilds the equipment transform slots from the player's profile and then recomputes the
	 * player's stats. Form type 1 puts the fixed item 197 in slot 5 and leaves slots 4 and 6 as
	 * they were. Otherwise slots 4, 5 and 6 each get exactly one part id.
	 */
	public static void refreshView() {
		if (panel.charData.mode == 1) {
			panel.equipment.slots[5].clear();
			panel.equipment.slots[5].equip(new Item2(197));
		} else {
			int toothBase = 0;
			int bodyBase = 0;
			int tailBase = 0;
			// Each world has its own base id for teeth, bodies and tails. A worldIndex outside 0
			// to 2 leaves all bases at 0, so the raw profile indices are used as ids.
			switch (world) {
				case 0:
					toothBase = 100;
					bodyBase = 113;
					tailBase = 126;
					break;
				case 1:
					toothBase = 104;
					bodyBase = 116;
					tailBase = 131;
					break;
				case 2:
					toothBase = 108;
					// In world 2 the body base depends on bodyStyle: style 0 uses the 120 series,
					// and any other style uses the 198 series.
					if (panel.charData.variant == 0) {
						bodyBase = 120;
					} else {
						bodyBase = 198;
					}
					tailBase = 136;
					break;
				default:
					break;
			}
			// The profile index is an offset from the world base. For example, in world 1 a
			// toothIndex of 2 gives id 106, which itemName labels as a tooth part.
			int toothId = panel.charData.toothIndex + toothBase;
			int bodyId = panel.charData.bodyIndex + bodyBase;
			int tailId = panel.charData.tailIndex + tailBase;
			panel.equipment.slots[4].clear();
			panel.equipment.slots[5].clear();
			panel.equipment.slots[6].clear();
			panel.equipment.slots[4].equip(new Item2(toothId));
			panel.equipment.slots[5].equip(new Item2(bodyId));
			panel.equipment.slots[6].equip(new Item2(tailId));
		}
		
		// Must run after the slots are refilled so the new parts count toward the player's stats.
		GameBalance.applyStats(player);
	}

	/**
	 * Records the amount in lastDamage and adds it to GameBalance.playerExp. It then sets
	 * floatTextVisible, zeroes floatTextTimer and sets floatTextType to 50, so these fields act
	 * as a freshly started display timer.
	 */
	public static void addExperience(int amount) {
		lastDamage = amount;
		GameBalance.playerExp += amount;
		floatTextVisible = true;
		floatTextTimer = 0;
		floatTextType = 50;
	}

	/**
	 * Does nothing for a null item. The item's weight doubles as the iconSprite action, and that
	 * icon is drawn only for weights below 139. The count is drawn with the given digit sprites
	 * only when it is above 1.
	 */
	public static void drawSkillCard(Graphics g, int x, int y, Item2 item, int count, Sprite[] digits) {
		if (item == null) {
			return;
		}
		g.setColor(16777215);

		if ( item .index<139)
		{
		iconSprite.setAction(item.index);
		iconSprite.draw(g, x+1, y+9);
		}
		if (count > 1) {
			drawNumber(g, digits, count, x+7, y+1, false);
		}
	}

	public static void log(String str) {
		System.out.println(str);
	}

	/**
	 * No bounds check: lineIndex must be below the number of lines read from res.txt.
	 */
	public static final String getText(int lineIndex) {
		return resourceLines[lineIndex];
	}

	/**
	 * Reads one logical line of UTF-16 chars, two bytes each as DataInputStream.readChar does, up
	 * to a carriage return (13), and then consumes the character after it. Backslash escapes and,
	 * unless bFontTest is set, // comments are handled inline. boolEOR[0] is set when the stream
	 * ends or the end marker appears.
	 */
	private static String readLine(DataInputStream dataInputStream, boolean[] boolEOR, boolean bFontTest) {
		String tempStr = null;
		try {
			tempStr = "";
			int len = 0;
			char readValue = ' ';
			char readTemp = ' ';

			boolean isFirstReadValue = true;

			// isFirstReadValue false means readTemp holds a char already read as a lookahead,
			// which must be handled on this pass instead of reading a new one.
			do {
				if (isFirstReadValue) {
					readValue = dataInputStream.readChar();
				} else {
					readValue = readTemp;
					isFirstReadValue = true;
				}
				// "\e" ends the whole resource and returns the text so far, and "\n" becomes a
				// real newline. Any other pair keeps the backslash and reprocesses the second
				// char, so "\x" yields both characters.
				if (readValue == '\\') {
					switch (readTemp = dataInputStream.readChar()) {
						case 'e':
							boolEOR[0] = true;
							return tempStr;
						case 'n':
							tempStr = tempStr + '\n';
							isFirstReadValue = true;
							continue;
						default:
							tempStr = tempStr + readValue;
							isFirstReadValue = false;
							continue;
					}
				} else if (readValue == '/' && !bFontTest) {
					switch (readTemp = dataInputStream.readChar()) {
						// 47 is '/'. The rest of the line up to the carriage return is skipped,
						// along with the char after it. If the stream ends first, the end flag is
						// raised. Either way the text before the comment is returned.
						case 47:
							try {
								while (dataInputStream.readChar() != 13)
									;
								dataInputStream.readChar();
							} catch (Exception exception) {
								boolEOR[0] = true;
							}
							return tempStr;
						default:
							tempStr = tempStr + readValue;
							isFirstReadValue = false;
							continue;
					}
				}
				// The carriage return itself is never stored, and it also ends the loop.
				if (readValue != 13) {
					tempStr = tempStr + readValue;
				}
			} while (readValue != 13);
			// Consumes the char after the carriage return, typically the line feed.
			dataInputStream.readChar();
		} catch (Exception exception) {
			boolEOR[0] = true;
		}
		return tempStr;
	}

	/**
	 * Collects every line of a UTF-16 text resource into an array, in file order. It returns null
	 * if the first read fails with an IOException.
	 */
	public static String[] readResourceLines(String resPath) {
		String[] strArray = null;
        Class cls = GameUtil.class;
        InputStream inputStream = cls.getResourceAsStream(resPath);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
		try {
			dataInputStream.readChar(); // Skip the first character.
			
			// One-element array so that readLine can report the end of the resource back to this
			// loop.
			boolean[] isDone = new boolean[] { false };
			
			while (!isDone[0]) {
				// Appending copies the whole array each time, so loading n lines costs about n
				// squared copies.
				strArray = appendString(strArray, readLine(dataInputStream, isDone, false));
			}

		} catch (IOException ioException) {
		}
		try {
			dataInputStream.close();
		} catch (IOException ioException) {
		}
		return strArray;
	}

	/**
	 * A non-letter char is returned alone. A run of ASCII letters is returned up to the longest
	 * prefix that fits maxWidth, so a single letter wider than maxWidth gives "". For example,
	 * "Hello world" starting at 0 returns "Hello" when it fits.
	 */
	private static String measureWord(char[] textChars, int startIndex, int maxWidth, Font font) {
		String tempStr = "";
		if ((textChars[startIndex] < 'A' || textChars[startIndex] > 'Z') && (textChars[startIndex] < 'a' || textChars[startIndex] > 'z')) {
			tempStr = tempStr + textChars[startIndex];
		} else {
			do {
				String preStr = tempStr;
				tempStr = tempStr + textChars[startIndex];
				if (font.stringWidth(tempStr) > maxWidth) {
					return preStr;
				}
				++startIndex;
			} while (startIndex < textChars.length && ((textChars[startIndex] >= 'A' && textChars[startIndex] <= 'Z') || (textChars[startIndex] >= 'a' && textChars[startIndex] <= 'z')));
		}
		return tempStr;
	}

	/**
	 * Splits text into display lines no wider than maxWidth. A '\n' forces a break. With
	 * insertGap, whole words are measured by measureWord and a space at the start of a line is
	 * dropped. Without it, text breaks at any character. Null input returns null.
	 */
	public static String[] wrapText(String srcText, int maxWidth, Font font, boolean insertGap) {
		if (srcText == null) {
			return null;
		}
		String[] strArray = null;
		char[] textChars = srcText.toCharArray();
		String tempStr = "";
		int index = 0;
		boolean isDone = false;
		String tempText = null;
		Object unused = null;
		while (!isDone) {
			while (!isDone) {
				// The newline is consumed, and the current line is emitted even if it is empty, so
				// "a\n\nb" gives "a", "" and "b".
				if (textChars[index] == '\n') {
					++index;
					if (index >= textChars.length) {
						isDone = true;
					}
					break;
				}
				String prevStr = tempStr;
				if (insertGap) {
					// A space that would open a new line is skipped, and the word after it is
					// measured instead.
					if (textChars[index] == ' ' && prevStr.length() == 0) {
						++index;
						if (index < textChars.length) {
							tempText = measureWord(textChars, index, maxWidth, font);
						} else {
							isDone = true;
							break;
						}
					} else {
						tempText = measureWord(textChars, index, maxWidth, font);
					}
				} else {
					tempText = String.valueOf(textChars[index]) + "";
				}
				tempStr = tempStr + tempText;
				// If the piece overflows, the line reverts to its previous content and index is
				// not advanced, so the piece starts the next line.
				if (font.stringWidth(tempStr) > maxWidth) {
					tempStr = prevStr;
					break;
				}
				index += tempText.length();
				if (index >= textChars.length) {
					isDone = true;
				}
			}
			// Emits the line built so far, including the final partial line when the text ends.
			strArray = appendString(strArray, tempStr);
			tempStr = "";
		}
		return strArray;
	}

	/**
	 * Returns a new array one element longer with str at the end. A null array is treated as
	 * empty, and the input array is never modified.
	 */
	public static String[] appendString(String[] strArray, String str) {
		if (strArray == null) {
			return new String[] { str };
		}
		String[] newArray = new String[strArray.length + 1];
		for (int i = 0; i < newArray.length - 1; ++i) {
			newArray[i] = strArray[i];
		}
		newArray[newArray.length - 1] = str;
		return newArray;
	}

	/**
	 * Reads or replaces record 1 of the named store. In read mode it returns that record, or null
	 * if the store is empty or fails. In write mode it returns null, and a null data array returns
	 * before the store is touched. Every record-store exception is swallowed.
	 */
	public static final byte[] record(boolean bRead, byte[] data, String storeName) {
		byte[] byteData = null;
		RecordStore recordStore = null;
		if (data == null && !bRead) {
			return null;
		}
		// Writing deletes the store first, so the next open creates it empty and the data goes in
		// as the single record through addRecord.
		if (!bRead) {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception exception) {
			}
		}
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// The setRecord branch runs only when the delete above failed and old records remain.
			if (recordStore.getNumRecords() == 0) {
				if (!bRead) {
					recordStore.addRecord(data, 0, data.length);
				}
			} else if (bRead) {
				byteData = recordStore.getRecord(1);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception exception) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception closeException) {
			}
		}
		return byteData;
	}

	/**
	 * Shifting left then logically right clears the sign bit, so the result always lies in 0 to
	 * 2147483647.
	 */
	public static int nextRandom() {
		return random.nextInt() << 1 >>> 1;
	}

	/**
	 * Both ends are inclusive. For example, randomRange(0, 999) gives 0 to 999, and applyDamage
	 * compares that roll against per-mille chances.
	 */
	public static int randomRange(int min, int max) {
		return nextRandom() % (max - min + 1) + min;
	}

	public static int absValue(int value) {
		return value < 0 ? -value : value;
	}

	/**
	 * Only stages 2 and 75 get a frame sequence, and both restart at frame 0. Every other value
	 * leaves stageOrder null.
	 */
	public static void loadStageData(int stage) {
		stageOrder = null;
		switch (stage) {
			case 2: {
				stageOrder = new int[] { 2, 4 };
				stageOrderIndex = 0;
				break;
			}
			case 75: {
				stageOrder = new int[] { 4, 3, 4, 1, 2 };
				stageOrderIndex = 0;
				break;
			}
		}
	}

	/**
	 * Maps currentStage 2 to 15 and 75 to 34. Every other kind gives 0.
	 */
	public static byte getCurrentStageCode() {
		int c = 0;
		switch (currentStage) {
			case 2:
				c = 15;
				break;
			case 75:
				c = 34;
				break;
		}
		return (byte) c;
	}

	/**
	 * Floor square root of a non-negative int, built one result bit at a time. For example,
	 * isqrt(10) sets bit 1 (2*2 = 4 <= 10) and then bit 0 (3*3 = 9 <= 10), returning 3. A negative
	 * input never passes the comparison and returns 0.
	 */
	public static int isqrt(int input) {
		int one = 32768;
		int root = 0;
		long square = 0;

		// Builds the root bit by bit, from the highest of 16 bits down.
		for (int s = 15; s >= 0; s--) {
			// one equals 2^s here, so t is (root + 2^s)^2 expanded as square + root*2^(s+1) +
			// 2^(2s). The candidate bit is kept when that square is still no larger than input.
			long t = square + ((long) root << s + 1) + ((long) one << s);
			if (t <= input) {
				root |= one;
				square = t;
			}
			one >>= 1;
		}

		return root;
	}

	/**
	 * Works in whole degrees and returns a value scaled by 16384. Angles above 360 are reduced
	 * with %, and negative angles map to 360 - (|a| % 360), so -30 becomes 330 and both 360 and
	 * -360 give 0. For 0 to 89 it returns sinTable[angle], so 30 gives 8192, 120 gives 14188 and
	 * 200 gives -5603.
	 */
	public static final short sin(int angle) {
		if (angle > 360) {
			angle %= 360;
		} else if (angle < 0) {
			angle = 360 - absValue(angle) % 360;
		}
		if (angle < 180) {
			if (angle < 90) {
				return sinTable[angle];
			}
			return sinTable[180 - angle];
		}
		if (angle < 270) {
			return (short) -sinTable[angle - 180];
		}
		return (short) -sinTable[360 - angle];
	}

	/**
	 * Same angle normalisation and 16384 scale as sin, but indexed 90 degrees apart. Angle 0
	 * gives sinTable[90] = 16384, 60 gives 8192, 120 gives -8192 and 300 gives 8192.
	 */
	public static final short cos(int angle) {
		if (angle > 360) {
			angle %= 360;
		} else if (angle < 0) {
			angle = 360 - absValue(angle) % 360;
		}
		if (angle < 180) {
			if (angle < 90) {
				return sinTable[90 - angle];
			}
			return (short) -sinTable[angle - 90];
		}
		if (angle < 270) {
			return (short) -sinTable[270 - angle];
		}
		return sinTable[angle - 270];
	}

	/**
	 * The four offset draws in color2 form a one-pixel outline, and the centred draw in color1
	 * goes on top. The Graphics colour is left as color1.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color1,
			int color2) {
		g.setColor(color2);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		
		g.setColor(color1);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Multiplies by 128. For example, 24 pixels become 3072, and >> 7 turns it back into 24.
	 */
	public static int toFixedPoint(int screenPos) {
		return screenPos << 7;
	}

	/**
	 * Returns a direction in degrees from 0 to 360 built from |dx| / magnitude. With mirror the
	 * ratio is scaled by 2^14 to match sinTable's units, and otherwise only by 2^7.
	 */
	public static final int atan2Degrees(int magnitude, boolean mirror, int dx, int dy) {
		int fp = mirror ? 14 : 7;
		int y = (absValue(dx) << fp) / magnitude;
		
		int z = 0;
		// Ratios past the table's top entry map straight to 90. Ratios below 143, half of
		// sinTable[1] = 286, map to 0.
		if (y > 16382) {
			z = 90;
		} else if (y < 143) {
			z = 0;
		} else {
			int o = 90;
			int cc = 0;
			int ii = 45;
			// Seven halving steps of a binary search over sinTable[0..90] narrow the interval [cc,
			// o]. For example, with mirror and |dx| half of magnitude, y is 8192; the search ends
			// with o = 30 and ii = 29, and the nearer entry gives 30.
			for (byte b = 0; b < 7; b++) {
				if (y > sinTable[ii]) {
					cc = ii;
				} else {
					o = ii;
				}
				ii = cc + o >> 1;
			}

			// Picks whichever neighbouring table entry is closer to the ratio.
			if (sinTable[o] - y > y - sinTable[ii]) {
				z = ii;
			} else {
				z = o;
			}
		}
		
		// Unfolds the quadrant from the signs: dx >= 0 with dy < 0 gives 180 - z, dx < 0 with dy <
		// 0 gives z + 180, and dx < 0 with dy >= 0 gives 360 - z. The earlier 30-degree example
		// with dy < 0 becomes 150.
		if (dx >= 0) {		
			if (dy < 0) {
				z = 180 - z;
			}
		} else {
			if (dy < 0) {
				z += 180;
			} else {
				z = 360 - z;
			}
		}
		return z;
	}

	/**
	 * Rebuilds monsterOrder with the slots of non-ranged actors whose action-0 frame box overlaps
	 * the screen. It makes two identical passes, one to size the array and one to fill it. Each
	 * pass stops after visiting monsterCount actors whose state is not -1.
	 */
	public static void resetSpawns() {
		monsterOrder = null;
		byte count = 0;
		byte index = 0;
		for (byte b = 0; b < monsters.length; b++) {
			if (monsters[b] != null && monsters[b].state != -1) {
				if (!isRangedMonster(monsters[b])) {
					if (isPanelOnScreen(monsters[b], 0)) {
						count++;
					}
				}
				index++;
			}
			if (index >= monsterCount) {
				break;
			}
		}
		if (count > 0) {
			monsterOrder = new byte[count];
		}
		// The fill pass must apply exactly the same tests as the counting pass, because the array
		// was sized from that count.
		count = 0;
		index = 0;
		for (byte b = 0; b < monsters.length; b++) {
			if (monsters[b] != null && monsters[b].state != -1) {
				if (!isRangedMonster(monsters[b])) {
					if (isPanelOnScreen(monsters[b], 0)) {
						monsterOrder[count++] = b;
					}
				}
				index++;
			}
			if (index >= monsterCount) {
				break;
			}
		}
	}

	/**
	 * Returns true when a hit on this monster is absorbed instead of dealt, which makes
	 * applyDamage return without damage. Type-99 targets absorb while items[0] exists, and
	 * also for states 20 to 23 and 37. A type-14, state-13 target always absorbs.
	 */
	public static boolean tryUseSkill(Monster monster, byte direction) {
		boolean result = false;
		if (monster.type == 99) {
			if (items[0] != null) {
				spawnFloatingText((byte) 12, monster.posX, monster.posY, 0, null);
				return true;
			}
			switch (monster.state) {
				case 20:
				case 21:
				case 22:
				case 23:
					break;
				case 37: {
					// subType 37 shoves the player away from the attack: direction 2 turns the
					// player to facing 0 with push -5, and any other direction turns it to facing
					// 2 with push +5. stateTicks is advanced by one.
					if (direction == 2) {
						player.facing = 0;
						player.setTransform(player.facing);
						player.moveBudget = -5;
					} else {
						player.facing = 2;
						player.setTransform(player.facing);
						player.moveBudget = 5;	
					}
					player.stateTicks++;
					break;
				}
				// Other subTypes return false without the floating text.
				default:
					return result;
			}
			result = true;
			spawnFloatingText((byte) 12, monster.posX, monster.posY, 0, null);
		} else if (monster.type == 14 && monster.state == 13) {
			result = true;
		}
		return result;
	}

	/**
	 * Toggles camera control between the player and a companion. When the stage flag is set, it
	 * creates a type-96 Monster at the player's pixel position as pet, follows it and
	 * puts the player in state 26. That companion is not stored in actors. Otherwise, and only if
	 * petMode is non-zero, it drops the companion and returns the camera to the player.
	 */
	public static void toggleCamera() {
		// Type 96 has no initCharacter case: the pet takes the stage's special sheet (special0 to
		// 2, loaded by field stages only, so there is no pet in the towns).
		if (specialSheet == null)
			return;
		if (GameScreen3.stageStarted) {
			pet = new Monster(player.posX >> 7, player.posY >> 7, (short) 96);
			pet.setRenderer(specialSheet);
			pet.hitStates = new boolean[] { false };
			player.setState((byte) 26);
			GameScreen3.stageStarted = false;
			activeActor = pet;
			GameScreen3.centerCamera(pet);
		} else {
			if (petMode != 0) {
				pet = null;
				GameScreen3.stageStarted = true;
				activeActor = player;
				// A player whose subType is 5 keeps its current state when the camera returns.
				if (player.state != 5) {
					player.setState((byte) 1);
				}
				GameScreen3.centerCamera(player);
			}
		}
	}

	/**
	 * Applies one item to the player and returns whether it was consumed, so a false result means
	 * the caller should keep it. Healing adds item.count and caps at the maximum: hp 90 of 100
	 * with count 30 ends at 100. When the stat is already full, the item is refused and
	 * ui.exitRequested is set.
	 */
	public static boolean useItem(Item2 item) {

		boolean flag = true;
		switch (item.id) {

			case 194: // 迷之生命剂
			{
				if (player.hp != player.maxHp) {
					player.hp += item.count;
					if (player.hp > player.maxHp) {
						player.hp = player.maxHp;
					}
					spawnFloatingText((byte) 13, player.posX, player.posY, 0,
							new StringBuffer().append("自动使用").append(itemName(item.id)).toString());
				} else {
					spawnFloatingText((byte) 8, player.posX, player.posY, 0, "生命已满");
					flag = false;
					panel.exitRequested = true;
				}
				break;
			}

			case 195: // 迷之能量剂
			{
				if (player.mp != player.maxMp) {
					player.mp += item.count;
					if (player.mp > player.maxMp) {
						player.mp = player.maxMp;
					}
					spawnFloatingText((byte) 13, player.posX, player.posY, 0,
							new StringBuffer().append("自动使用").append(itemName(item.id)).toString());
				} else {
					spawnFloatingText((byte) 8, player.posX, player.posY, 0, "能量已满");
					flag = false;
					panel.exitRequested = true;
				}
				break;
			}
			
			case 177: // 突变石
			{
				// Mutation stones are refused in stage kinds 97, 98 and 99. Elsewhere they set
				// pendingMutation, open the menu and reset evolveSprite to action 0.
				if ((currentStage != 99) && (currentStage != 98) && (currentStage != 97)) { 
					evolveSprite.setAction(0);
					pendingMutation = 1;
					evolving = true;
					panel.exitRequested = true;
				} else {
					flag = false;
					panel.exitRequested = true;
					spawnFloatingText((byte) 11, 0, 0, 0, "此地不能使用突变石");
				}
				break;
			}	
			case 173: // 骨头饼干
			case 174: // 肉
			{
				// These items raise GameBalance.evolvePoints by item.count with no cap and are
				// always consumed.
				GameBalance.evolvePoints += item.count;
				spawnFloatingText((byte) 13, player.posX, player.posY, 0, "进化值+" + item.count);
				break;
			}

			case 176: // 排

			case 190: // 初级生命剂
			case 175: // 肉块
			{

				// Regular restoratives are refused in stage kind 76, where applyDamage drinks only
				// item 194.
				if (currentStage != 76) {
					if (player.hp != player.maxHp) {
						player.hp += item.count;
						if (player.hp > player.maxHp) {
							player.hp = player.maxHp;
						}
						spawnFloatingText((byte) 13, player.posX, player.posY, 0,
								new StringBuffer().append("自动使用").append(itemName(item.id)).toString());
					} else {
						spawnFloatingText((byte) 8, player.posX, player.posY, 0, "生命已满");
						flag = false;
						panel.exitRequested = true;
					}
				} else {
					spawnFloatingText((byte) 11, 0, 0, 0, "此地不能使用普通补给品");
					flag = false;
					panel.exitRequested = true;
				}
				break;
			}
			case 187: // 扭蛋
			{
				// All or nothing: contents go in only if the bag can take every id in item.ids,
				// and each added id is also passed to the task data. Otherwise the egg is kept and
				// a bubble message is shown.
				if (panel.bag.canAddAll(item.ids)) // 包包可以加满所有扭蛋内容
				{
					for (int i = 0; i < item.ids.length; i++) {
						panel.bag.add(new Item2(item.ids[i]));
						panel.taskData.addTask(item.ids[i]);
					}
				} else {
					flag = false;
					panel.showBubble("您的背包栏位不够");
				}

				break;
			}
				
			case 188: // 金蛋
			{
				if (panel.bag.canAddAll(item.ids)) // 包包可以加满所有扭蛋内容
				{
					for (int i = 0; i < item.ids.length; i++) {
						panel.bag.add(new Item2(item.ids[i]));
						panel.taskData.addTask(item.ids[i]);
					}
				} else {
					flag = false;
					panel.showBubble("您的背包栏位不够");
				}

				break;
			}			
			case 189: // 彩蛋
			{
				if (panel.bag.canAddAll(item.ids)) // 包包可以加满所有扭蛋内容
				{
					for (int i = 0; i < item.ids.length; i++) {
						panel.bag.add(new Item2(item.ids[i]));
						panel.taskData.addTask(item.ids[i]);
					}
				} else {
					flag = false;
					panel.showBubble("您的背包栏位不够");
				}

				break;
			}
			case 191: // 初级能量剂
			case 192: // 中级能量剂
			case 193: // 高级能量剂
			{

				if (currentStage != 76) {
					if (player.mp != player.maxMp) {
						player.mp += item.count;
						if (player.mp > player.maxMp) {
							player.mp = player.maxMp;
						}
						spawnFloatingText((byte) 13, player.posX, player.posY, 0,
								new StringBuffer().append("自动使用").append(itemName(item.id)).toString());
					} else {
						spawnFloatingText((byte) 8, player.posX, player.posY, 0, "能量已满");
						flag = false;
						panel.exitRequested = true;
					}
				} else {
					spawnFloatingText((byte) 11, 0, 0, 0, "此地不能使用普通补给品");
					flag = false;
					panel.exitRequested = true;
				}
				break;
			}
			
			case 196: // 回归石
			{
				// The return stone is refused in stage kinds 97 to 99 and 12, 22 and 32. Elsewhere
				// it sets nextStage to 97 + world (world 1 gives 98) and marks the
				// stage clear.
				if ((currentStage != 99) && (currentStage != 98) && (currentStage != 97) && (currentStage != 12) && (currentStage != 22) && (currentStage != 32)) { 
					nextStage = (byte) (97 + world);
					leavingStage = true;
					panel.exitRequested = true;
				} else {
					flag = false;
					panel.exitRequested = true;
					spawnFloatingText((byte) 11, 0, 0, 0, "此地不能使用回归石");
				}
				break;
			}
			
			// Item types without a case report success, so the caller treats them as consumed with
			// no effect.
			default:
				break;
		}

		return flag;
	}

	/**
	 * True for types 35 to 40 and 1001 to 1009. resetSpawns leaves these out, and
	 * applyDamage resolves hits on them by matching attacker type instead of by damage.
	 */
	public static boolean isRangedMonster(Monster monster) {
		boolean result = false;
		switch (monster.type) {
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
			case 1009:
			  result = true;
			  break;
			default:
			  return result;
		  }
	  return result;
	}

	/**
	 * Types 90 to 93. The type-15 attack's instant kill skips these and deals normal damage
	 * instead.
	 */
	private static boolean isSpecialMonster(Monster monster) {
		  boolean result = false;
		  switch (monster.type) {
			case 90:
			case 91: 
			case 92:
			case 93:
			  result = true;
			  break;
			default:
			 return result;
		  }
		  return result;
	}

	/**
	 * Resolves one hit from actor on target and returns true only when this hit destroys the
	 * target. Targets from isRangedMonster are broken only by a matching attacker type, or
	 * consumed to heal the attacker's template. Other targets go through armor, per-type damage
	 * scaling, hit and critical rolls, a minimum of 1 damage, knockback and, for the player,
	 * automatic potion use. The order matters: tryUseSkill runs before any field is changed, so an
	 * absorbed hit leaves the target untouched.
	 */
	public static boolean applyDamage(Monster target, int hitDamage, Unit actor) {
		boolean flag = false;
		boolean isCritical = false;
		if (isRangedMonster(target)) {
			// A type-0 attacker on such a target only switches its template to state 11 and deals
			// nothing.
			if (actor.type == 0) {
				actor.template.setStateQuiet((byte) 11);
			} else {
				switch (target.type) {
					case 35: {

						// Type 35 falls only to attacker type 25, type 36 only to 30 and type 38
						// only to 27. A wrong attacker gets floating text kind 12, placed 24
						// pixels right and 48 up for 35 and 36.
						if (actor.type == 25) {
							flag = true;

							target.hp = 0;
							target.setState((byte) -1);
							target.stateTicks = 0;
						} else {
							spawnFloatingText((byte) 12, target.posX + toFixedPoint(24),
									target.posY - toFixedPoint(48), 0, null);
						}
						break;
					}
					case 36: {
						if (actor.type == 30) {
							flag = true;

							target.hp = 0;
							target.setState((byte) -1);
							target.stateTicks = 0;
						} else {
							spawnFloatingText((byte) 12, target.posX + toFixedPoint(24),
									target.posY - toFixedPoint(48), 0, null);
						}
						break;
					}
					case 37: {
						spawnFloatingText((byte) 12, target.posX + toFixedPoint(24),
								target.posY - toFixedPoint(48), 0, null);
						break;
					}
					case 38: {
						if (actor.type == 27) {
							flag = true;

							target.hp = 0;
							target.setState((byte) -1);
							target.stateTicks = 0;
						} else {
							spawnFloatingText((byte) 12, target.posX, target.posY, 0, null);
						}
						break;
					}
					case 39: {
						spawnFloatingText((byte) 12, target.posX, target.posY, 0, null);
						break;
					}
					case 1001:
					case 1002:
					case 1003:
					case 1004:
					case 1005:
					case 1006:
					case 1007:
					case 1008:
					case 1009:
					{
						// Types 1001 to 1009 are consumed. The attacker's template gets element 3
						// if it had none and heals 20, capped at maxHp. The target enters state
						// -2.
						if (actor.template.attackElement == 0) {
							actor.template.attackElement = 3;
						}
						actor.template.hp += 20;
						spawnFloatingText((byte) 2, target.posX, target.posY - toFixedPoint(13), 20, null);
						
						if (actor.template.hp > actor.template.maxHp) {
							actor.template.hp = actor.template.maxHp;
						}

						flag = true;
						target.hp = 0;
						target.setState((byte) -2);
						target.stateTicks = 0;

						break;
					}
				}
			}
		} else {
			// Type-0 attackers never damage ordinary targets.
			if (actor.type == 0) {
				return false;
			}
			// subType-7 targets can be hit only by looping attackers.
			if (target.state == 7 && !actor.aggressive) {
				return false;
			}
			if (tryUseSkill(target, actor.direction)) {
				return false;
			}

			target.hitFlag = target.hitMark;
			if (target.type != 34 && target.type != 1012)
			{
				target.hurtFlag = 1;
			}
			// Armor is subtracted only for non-ranged attacks. The result may go to zero or below,
			// and it is raised to 1 later once the hit lands.
			if (!actor.ranged) {
				hitDamage -= target.defense;
			}
			int hitDamageFrom = hitDamage;
			// Per-attacker-type scaling. Right shifts divide, so >>3 turns 80 into 10, while type
			// 15 multiplies by 6 and type 32 doubles. For type 1 the divisor depends on the
			// template's type instead.
			switch (actor.type) {
				case 1: {
					switch (actor.template.type) {
						case 12: {
							hitDamageFrom >>= 3;
							break;
						}
						case 13: {
							hitDamageFrom >>= 2;
							break;
						}
						case 14: {
							hitDamageFrom >>= 2;
							break;
						}
						case 15:
						{
							hitDamageFrom >>= 2;
							break;
						}
						case 16: {
							hitDamageFrom >>= 2;
							break;
						}
						case 17: {
							hitDamageFrom >>= 2;
							break;
						}
						case 21: {
							hitDamageFrom >>= 2;
							break;
						}
						case 1012: {
							hitDamageFrom >>= 3;
							break;
						}
						case 91: {
							hitDamageFrom >>= 2;
							break;
						}
						case 92: {
							hitDamageFrom >>= 2;
							break;
						}
						case 1020:
						{
							hitDamageFrom >>= 2;
							break;
						}
					}
					break;
				}
				case 2: {
					switch (actor.template.type) {
						case 1015: {
							hitDamageFrom >>= 3;
							break;
						}
					}
					break;
				}
				case 3: {
					hitDamageFrom >>= 1;
					break;
				}
				case 6: {
					hitDamageFrom >>= 3;
					break;
				}
				case 8: {
					hitDamageFrom >>= 1;
					break;
				}
				case 15: {
					hitDamageFrom *= 6;
					break;
				}
				case 16: {
					hitDamageFrom >>= 4;
					break;
				}
				case 17: {
					hitDamageFrom >>= 6;
					break;
				}
				case 18: {
					hitDamageFrom >>= 3;
					break;
				}
				case 19: {
					hitDamageFrom >>= 4;
					break;
				}
				case 20: {
					hitDamageFrom >>= 3;
					break;
				}
				case 32 :
				{
					hitDamageFrom <<= 1;
				
					break ;
				}
				case 76:
				{
					hitDamageFrom >>= 3;
					// Type 76 counts its hits in facing and enters state -2 on the third.
					actor.facing++;
					if ( actor.facing >= 3 )
					{
					actor.setState( (byte)-2 );
					}
					break;
				}	
			}
			boolean bHit = false;

			// Armed attackers skip the hit roll and only roll for a critical: a roll of 0 to 999
			// below critChance, so 100 means 10%. A critical doubles the damage and queues
			// transition 6.
			if (actor.armed) {
				bHit = true;

				if (randomRange(0, 999) < actor.critChance) {
					isCritical = true;
					hitDamageFrom <<= 1;
					queueQuake(6);
				}
			} else {
				// Hit chance in per mille is baseWidth minus the target's evade, clamped to 0 to
				// 950, so at most 95%. For example, 800 - 300 gives 50%. A miss shows floating
				// text kind 3 and nothing else changes.
				int hitChance = actor.hitChance - target.evasion;
				if (hitChance > 950) {
					hitChance = 950;
				} else if (hitChance < 0) {
					hitChance = 0;
				}
				if (randomRange(0, 999) < hitChance) {
					bHit = true;

					if (randomRange(0, 999) < actor.critChance) {
						isCritical = true;
						hitDamageFrom <<= 1;
						queueQuake(6);
					}
				} else {
					spawnFloatingText((byte) 3, target.posX, target.posY, 0, null);
				}
			}
			if (bHit) {
				// The first landed hit stamps the attacker's kind as the element on both the
				// template and the target, if they have none yet.
				if (actor.template.attackElement == 0) {
					actor.template.attackElement = actor.kind;
				}
				if (target.attackElement == 0) {
					target.attackElement = actor.kind;
				}
				if (actor.type == 20) {
					player.stateTicks = 100;
				}

				target.isReady = false;
				
				// Every landed hit deals at least 1.
				if (hitDamageFrom <= 0) {
					hitDamageFrom = 1;
				}
				switch (actor.type) {
					case 2: {
						if (actor.template.type == 26) {
							queueQuake(6);
						}
						target.hp -= hitDamageFrom;
						break;
					}
					// Types 5, 7 and 30 queue transition 8 and then fall through into the ordinary
					// subtraction. The type-15 case below is still reachable through its own
					// label.
					case 5:
					case 7:
					case 30:
						queueQuake(8);
					default:
						target.hp -= hitDamageFrom;
						break;
					
					// A type-15 hit kills outright, reporting maxHp as the damage, unless the
					// target is special or the stage kind is 76. In those cases it deals normal
					// damage.
					case 15: {
						if (isSpecialMonster(target)||currentStage == 76) {
							target.hp -= hitDamageFrom;
						} else {
							target.hp = 0;
							hitDamageFrom = target.maxHp;
						}
						queueQuake(8);
						break;
					}
					
				}
				// Floating text kind 1 shows a critical and kind 0 a normal hit, both with the
				// final damage.
				if (isCritical) {
					spawnFloatingText((byte) 1, target.posX, target.posY, hitDamageFrom, null);
				} else {
					spawnFloatingText((byte) 0, target.posX, target.posY, hitDamageFrom, null);
				}
				target.showHealth = true;
				target.getClass();
				target.hitFlashTimer = 10;

				// Knockback and a hit state apply only when the attacker's reach exceeds the
				// target's deathThreshold. Otherwise any pending push is cleared.
				if (actor.reach > target.deathThreshold) {
					switch (actor.type) {
						case 11:
						case 12:
						{
							break;
						}
						default: {
							// Turns the target toward the attacker: direction 2 gives facing 0.
							// Attacker types 11 and 12 leave facing unchanged.
							if (actor.direction == 2) {
								target.facing = 0;
							} else {
								target.facing = 2;
							}
							break;
						}
					}

					target.moveBudget = 0;
					target.pushY = 0;

					// A negative cooldown stuns instead of pushing, and cancels vertical velocity.
					if (actor.attackSpeed < 0) {
						target.stunned = true;
						target.cooldown = 1;
						target.velocityY = 0;
					} else {

						// Hidden attackers push by their raw height and cooldown values. Others
						// push by the difference from the target's offsets, with X no lower than
						// -3 and only when height is non-zero. The vertical push is then raised to
						// at least 6.
						if (actor.activated) {
							target.moveBudget = (byte) actor.height;
							target.pushY = (byte) actor.attackSpeed;
						} else {
							if (actor.height != 0) {
								target.moveBudget = (byte) (actor.height - target.accuracy);
								if (target.moveBudget < -3) {
									target.moveBudget = -3;
								}
							}
							target.pushY = (byte) (actor.attackSpeed - target.critical);
						}
						if (target.pushY < 6) {
							target.pushY = 6;
						}
					}

					// Direction 2 mirrors the horizontal push, which is then clamped to -23 to 23.
					// For example, height 10 and offsetX 2 give 8, which becomes -8 for direction
					// 2.
					if (actor.direction == 2) {
						target.moveBudget = (byte) (-target.moveBudget);
					}

					if (target.moveBudget > 23) {
						target.moveBudget = 23;
					} else if (target.moveBudget < -23) {
						target.moveBudget = -23;
					}

					// Blocked or gravity-free targets just enter state 5. Airborne ones are
					// relaunched (subType 6), held in state 4 for 3 landing frames when the
					// attacker is alerted, launched in state 6 with velocity -pushY*128, or
					// dropped into state 8. Grounded targets use states 4, 6 or 5 by the same
					// tests.
					if (target.blocked || target.weaponId == 0) {
						target.setState((byte) 5);
					} else {
						if (target.airborne) {
							if (target.state == 6) { 
								target.velocityY = -toFixedPoint(target.pushY);
							} else {
								if (actor.passive) {
									target.actionTimer = 3;
									target.velocityY = 0;
									target.setState((byte) 4);
								} else if (actor.knockback) {
									target.setState((byte) 6);
									target.velocityY = -toFixedPoint(target.pushY);
								} else {
									target.velocityY = 0;
									target.setState((byte) 8);
								}
							}
						} else {
							if (actor.passive) {
								target.actionTimer = 3;

								target.setState((byte) 4);
							} else if (actor.knockback) {
								target.setState((byte) 6);
								target.velocityY = -toFixedPoint(target.pushY);
							} else {

								target.setState((byte) 5);
							}
						}
					}

					// applyMovement later counts this back down one step at a time toward
					// deathThreshold.
					target.damageTaken = actor.reach;
				} else {
					target.moveBudget = 0;
					target.pushY = 0;
				}

				// Type 99 is the player. A hit returns the camera to the player if a companion had
				// it, advances pickupCount and may trigger automatic potions. The player is never
				// marked dead here.
				if (target.type == 99) {
					
					if (!GameScreen3.stageStarted) {
						toggleCamera();
					}
					int pPercentage;

					pickupCount += 1;
					
					pickupTimer = 0;
					
					// Integer percentage: hp 30 of 120 gives 25, which is below the default
					// threshold of 50.
					pPercentage = player.hp * 100 / player.maxHp;
					
					// Drink potions until health is back above the threshold or none are left.
					while (pPercentage < maxHp) {
						boolean drankPotion = false;
						// Stage kind 76 allows only item 194. Elsewhere one potion from potionIds
						// is consumed per pass. The loop ends once health reaches the threshold or
						// a pass finds nothing to drink.
						if (currentStage == 76) {
							if (panel.bag.countOf(194) > 0) {
								panel.bag.use(194);
								drankPotion = true;
								pPercentage = player.hp * 100 / player.maxHp;
							}
						} else {
							for (int pot = 0; pot < potionIds.length; pot++) {
								if (panel.bag.countOf(potionIds[pot]) > 0) {
									panel.bag.use(potionIds[pot]);
									drankPotion = true;
									pPercentage = player.hp * 100 / player.maxHp;
									break;
								}
							}
						}
						if (!drankPotion) {
							break;
						}

					}


				} else {
					combo++;
					comboTimer = 0;

					// Type-14 targets switch to state 13 (unless already subType 13) instead of
					// dying, so this branch never returns true for them.
					if (target.type == 14) {
						if (target.state != 13) {
							target.setState((byte) 13);
						}
					}

					else if (target.hp <= 0) {
						flag = true;

						target.hp = 0;
						target.setState((byte) -1);
						target.stateTicks = 0;
					}
				}

				// The remaining checks add per-attacker effects after damage, such as transition
				// requests and template frame changes.
				if (actor.type == 36) { 
					queueQuake(6);
					actor.template.frameIndex = 12;
				}

				// A type-93, subType-3 target copies column 2 of attackTimers rows 5 to 7 into
				// column 3, sets the shared patrol state to 8 with its timer at 0, and enters
				// state 2.
				if (target.type == 93) {
					if (target.state == 3) {
						target.attackTimers[5][3] = target.attackTimers[5][2];
						target.attackTimers[6][3] = target.attackTimers[6][2];
						target.attackTimers[7][3] = target.attackTimers[7][2];
						GameState.patrolTimer = 0;
						GameState.patrolState = 8;

						target.setState((byte) 2);
					}
				}

				if (actor.template.type == 21) {
					if (actor.type == 2) {
						queueQuake(8);
					}
				}

				if (actor.template.type == 1019) {
					if (actor.template.state == 9) {
						actor.template.frameIndex = 23;
					}
					queueQuake(8);
				}
			}
		}
		return flag;
	}

	/**
	 * Lowers damageTaken by one per call while it is above deathThreshold. subType-6 units are
	 * left unchanged.
	 */
	public static void applyMovement(Monster monster) {
		if (monster.damageTaken <= monster.deathThreshold || monster.state == 6)
		{
			return;
		}
		monster.damageTaken--;
	}

	/**
	 * Text that fits is centred in the box (anchor 17, top and horizontal centre). Wider text
	 * scrolls as a marquee of two copies 60 pixels apart, clipped to the box and moving 2 pixels
	 * per call. The clip is reset to the full 240x320 screen afterwards.
	 */
	public static void drawScrollingText(Graphics g, String text, int x, int y, int maxWidth, int ty, Font font, int color) {

		g.setColor(color);
		int textWidth = font.stringWidth(text);
		int overflow = textWidth - maxWidth;
		if (overflow > 0) {
			g.setClip(x, y, maxWidth, font.getHeight());
			g.drawString(text, x + textScrollPositions[ty] + 60, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + textScrollPositions[ty] - textWidth, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 240, 320);

			textScrollPositions[ty] -= 2;
			if (textScrollPositions[ty] < 0) {
				// Wrapping by 60 plus the text width makes the second copy take over exactly where
				// the first started, so the loop has no jump.
				textScrollPositions[ty] += 60 + textWidth;
			}
		} else {
			g.drawString(text, x + maxWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Appends a record at the current count. Capacity is 50 for queue A, 30 for B and 50 for C.
	 */
	public static void addDecor(int pos_x, int pos_y, int direction, int index, int count) {
		midDecor[midDecorCount] = new int[] {
				pos_x, pos_y, direction, index, count
		};
		midDecorCount += 1;
	}

	public static void addFloorDecor(int pos_x, int pos_y, int direction, int index, int count) {
		frontDecor[frontDecorCount] = new int[] {
				pos_x, pos_y, direction, index, count
		};
		frontDecorCount++;
	}

	public static void addBackDecor(int pos_x, int pos_y, int direction, int index, int count) {
		backDecor[backDecorCount] = new int[] {
				pos_x, pos_y, direction, index, count
		};
		backDecorCount++;
	}

	/**
	 * Places a new Monster in the first free actor slot at or after freeSlotStart, then moves the
	 * hint past it and counts it. When check is true the slot also joins the visible lists. A link
	 * of 0 or more records the slot in unitTable. With no free slot the call silently does
	 * nothing.
	 */
	public static void spawnActor(int pos_x, int pos_y, short type, byte direction, boolean flip, boolean check, int alert, int link) {
		for (int i = freeSlotStart; i < monsters.length; i++) {
			if (monsters[i] == null) {
				monsters[i] = new Monster(pos_x, pos_y, type, direction, flip, link, alert);
				if (check) {
					addVisibleSlot(i);
				}
				freeSlotStart = i + 1;
				++monsterCount;
				if (link >= 0) {
					unitTable[link][0] = (short) i;

					unitTable[link][1] = 1;


				}
				return;
			}
		}
	}

	/**
	 * Same as the full version with link -1, so no slot link is recorded.
	 */
	public static void spawnMonster(int pos_x, int pos_y, short type, byte direction, boolean flip, boolean check, int alert) {
		spawnActor(pos_x, pos_y, type, direction, flip, check, alert, -1);
	}

	/**
	 * Coordinates are pixels, stored as fixed point. When the array is full the projectile is
	 * dropped.
	 */
	public static void addNpc(int pos_x, int pos_y, short kind, int[] data) {
		for (int i = projectileStart; i < npcs.length; i++) {
			if (npcs[i] == null) {
				npcs[i] = new Dialog(toFixedPoint(pos_x), toFixedPoint(pos_y), kind, data);
				projectileStart = i + 1;
				++npcCount;
				return;
			}
		}
	}

	public static void addGate(int pos_x, int pos_y, int tableIndex, int[] data) {
		// The templates come from the script table for the current stage kind, so currentStage
		// must be set before this is called.
		int[][] templates = ScriptRunner.getEntry(GameUtil.currentStage, tableIndex);
		for (int i = projectileStart; i < npcs.length; i++) {
			if (npcs[i] == null) {
				npcs[i] = new Dialog(toFixedPoint(pos_x), toFixedPoint(pos_y), (short) 0, templates, data);
				projectileStart = i + 1;
				++npcCount;
				return;
			}
		}
	}

	/**
	 * Adds a floating text of the given kind. Callers pass positions in the same fixed-point units
	 * as actor positions.
	 */
	public static void spawnFloatingText(byte actionType, int pos_x, int pos_y, int value, String alert) {
		// Pulls a hint that has run past the end back to the last slot, so that slot is still
		// checked. If it is taken too, the text is dropped.
		if (messageStart > obstacles.length - 1) {
			messageStart = obstacles.length - 1;
		}
		for (int i = messageStart; i < obstacles.length; i++) {
			if (obstacles[i] == null) {
				obstacles[i] = new Obstacle(actionType, pos_x, pos_y, value, alert);
				messageStart = i + 1;
				++obstacleCount;
				return;
			}
		}
	}

	/**
	 * registerSlot runs after construction because it reads the new effect's hasEffect to choose a
	 * list.
	 */
	public static void spawnProjectile(int pos_x, int pos_y, byte direction, int motionID, int framePeriod, byte flipCount, int damage, Monster target) {
		for (int i = effectStart; i < units.length; i++) {
			if (units[i] == null) {
				units[i] = new Unit(pos_x, pos_y, direction, motionID, framePeriod, flipCount, damage, target);
				registerSlot(i);
				effectStart = i + 1;
				++effectCount;
				return;
			}
		}
	}

	public static void launchEffect(byte motionID, int[] data, Monster target, byte direction) {
		for (int i = effectStart; i < units.length; i++) {
			if (units[i] == null) {
				units[i] = new Unit(motionID, data, target, direction);
				registerSlot(i);
				effectStart = i + 1;
				++effectCount;
				return;
			}
		}
	}

	/**
	 * Marks every entry of both index lists free. This must run before effects are registered (see
	 * fastSlots).
	 */
	public static void prepareLevel() {
		for (int i = 0; i < fastSlots.length; i++) {
			fastSlots[i] = -1;
		}
		for (int i = 0; i < slowSlots.length; i++) {
			slowSlots[i] = -1;
		}
	}

	/**
	 * Effects with hasEffect go into fastSlots, all others into slowSlots, each in the first free
	 * entry. The slot index is stored as a byte.
	 */
	private static void registerSlot(int slot) {
		if (units[slot].hasEffect) {
			for (int i = 0; i < fastSlots.length; i++) {
				if (fastSlots[i] < 0) {
					fastSlots[i] = (byte) slot;
					++fastSlotCount;
					return;
				}
			}
		} else {
			for (int i = 0; i < slowSlots.length; i++) {
				if (slowSlots[i] < 0) {
					slowSlots[i] = (byte) slot;
					++slowSlotCount;
					return;
				}
			}
		}
	}

	/**
	 * Must be called while units[slot] is still set, because hasEffect picks which list to
	 * search. Returns false when the index is not found.
	 */
	public static boolean releaseSlot(int slot) {
		if (units[slot].hasEffect) {
			for (int i = 0; i < fastSlots.length; i++) {
				if (fastSlots[i] == slot) {
					fastSlots[i] = -1;
					--fastSlotCount;
					return true;
				}
			}
		} else {
			for (int i = 0; i < slowSlots.length; i++) {
				if (slowSlots[i] == slot) {
					slowSlots[i] = -1;
					--slowSlotCount;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as overlapping. For example,
	 * (0,0,10,10) and (10,0,5,5) overlap.
	 */
	private static boolean rectOverlaps(int ax, int ay, int aWidth, int aHeight, int bx, int by, int bWidth, int bHeight) {
		if (bx + bWidth >= ax && bx <= ax + aWidth && bx + bWidth >= ax && bx <= ax + aWidth && (by + bHeight) >= ay
				&& by <= ay + aHeight && (by + bHeight) >= ay && by <= ay + aHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Pixel rectangle against the 240x320 view at cameraX, cameraY.
	 */
	public static boolean isRectVisible(int x, int y, int w, int h) {
		return rectOverlaps(x, y, w, h, cameraX, cameraY, 240, 320);
	}

	public static boolean isPanelOnScreen(AnimSprite sprite, int action_id) {
		int[] rect = sprite.getFrameBoxes(action_id, true, false);
		return rectOverlaps(rect[0], rect[1], rect[2], rect[3], cameraX, cameraY, 240, 320);
	}

	/**
	 * Generous activity window in pixels relative to the camera: -760 to 1000 across and -760 to
	 * 1080 down.
	 */
	public static boolean isActorNearScreen(Actor monster) {
		int left = (monster.posX >> 7) - cameraX;
		int top = (monster.posY >> 7) - cameraY;

		if (left < -760 || top < -760 || left > 1000 || top > 1080) {
			return false;
		}

		return true;
	}

	public static boolean canReach(Actor monster) {
		// 30720 + toFixedPoint(30) is 34560 fixed-point units, or 270 pixels. The test box is a
		// square twice that wide, centred on the monster.
		int range = 30720 + toFixedPoint(30);

		Object unused = null;
		int[] target_rect;

		// The player is the reference unless a companion exists in mode 2, in which case whichever
		// of the two is closer to the monster is used.
		if (pet == null || petMode != 2) {
			target_rect = player.getFrameBoxes(0, true, true);
		} else {
			if (Actor.distanceTo(monster.posX, monster.posY, pet) < Actor.distanceTo(monster.posX, monster.posY, player)) {
				target_rect = pet.getFrameBoxes(0, true, true);
			} else {
				target_rect = player.getFrameBoxes(0, true, true);
			}
		}

		int[] enemy_rect = {
				(monster.posX - range), (monster.posY - (range)),
				(range) << 1, (range) << 1
		};

		if (rectOverlaps(target_rect[0], target_rect[1], target_rect[2], target_rect[3], enemy_rect[0], enemy_rect[1], enemy_rect[2], enemy_rect[3])) {
			return true;
		}
		return false;
	}

	/**
	 * True when the player's frame box overlaps an area 160 pixels wide and 80 tall centred on the
	 * actor, built in fixed-point units.
	 */
	public static boolean isInFlameArea(Actor actor) {
		int[] refActorRect = player.getFrameBoxes(0, true, true);
		int[] targetRect = {
				actor.posX - toFixedPoint(80), actor.posY - toFixedPoint(40),
				toFixedPoint(160), toFixedPoint(80)
		};

		return rectOverlaps(refActorRect[0], refActorRect[1], refActorRect[2], refActorRect[3], targetRect[0], targetRect[1], targetRect[2], targetRect[3]);
	}

	/**
	 * Tighter than isActorNearScreen: only a 20-pixel margin around the 240x320 view.
	 */
	public static boolean isOnScreen(Actor actor) {
		int left = (actor.posX >> 7) - cameraX;
		int top = (actor.posY >> 7) - cameraY;
		if (left < -20 || top < -20 || left > 260 || top > 340) {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds both visible lists from scratch. It stops after monsterCount live actors have
	 * been seen, so empty slots past the last live actor are never visited.
	 */
	public static void refreshActiveRegion() {
		byte i = 0;
		byte count = 0;
		activeMonsterCount = 0;
		visibleCount = 0;
		drawSequence = 0;
		while (i < monsters.length) {
			if (monsters[i] != null) {
				if (isActorNearScreen(monsters[i])) {
					monsterSlots[activeMonsterCount] = i;
					addVisibleActor(monsters[i], activeMonsterCount, true);
					activeMonsterCount++;
				}
				count++;
				if (count >= monsterCount) {
					break;
				}
			}
			i++;
		}
	}

	/**
	 * When always_add is false, a slot_index already listed is skipped, so duplicates come only
	 * from the always_add path.
	 */
	private static void addVisibleActor(Monster mon_ref, int slot_index, boolean always_add) {
		if (!always_add) {
			for (int i = 0; i < visibleCount; i++) {
				if (visibleActorSlots[i] == slot_index) {
					return;
				}
			}
		}
		visibleActorSlots[visibleCount++] = slot_index;
	}

	/**
	 * Reuses the first -1 entry among the first activeMonsterCount entries of monsterSlots. If
	 * none is found, it appends at activeMonsterCount. Either way the total grows by one.
	 */
	private static void addVisibleSlot(int slot) {
		byte count = 0;
		for (int i = 0; i < monsterSlots.length; i++) {
			if (monsterSlots[i] == -1) {
				monsterSlots[i] = slot;
				addVisibleActor(monsters[slot], i, false);
				activeMonsterCount++;
				return;
			} else {
				count++;
				if (count >= activeMonsterCount) {
					break;
				}
			}
		}
		monsterSlots[activeMonsterCount] = slot;
		addVisibleActor(monsters[slot], activeMonsterCount, false);
		activeMonsterCount++;
	}

	public static int drawNumber(Graphics g, Sprite[] digits, int value, int x, int y, boolean moveRight) {
		return drawNumberSpaced(g, digits, value, x, y, moveRight, 0);
	}

	/**
	 * Draws value with digit sprites 0 to 9 and sprite 10 for the minus sign, stepping by digit
	 * 0's width plus spacing. With moveRight, x is the left edge. Otherwise x is the right edge:
	 * -42 with width 8 at x 100 draws 2 at 92, 4 at 84 and the minus at 76. The return value is
	 * the step times the number of characters, 24 here.
	 */
	public static int drawNumberSpaced(Graphics g, Sprite[] digits, int value, int x, int y, boolean moveRight, int spacing) {
		int i = digits[0].width + spacing;
		String text = String.valueOf(value);
		char[] valueChars = text.toCharArray();
		int j = 0;
		if (moveRight) {
			if (valueChars[0] == '-') {
				digits[10].drawImage(g, x, y, Graphics.TOP | Graphics.LEFT);
				x += i;
				j = 1;
			}
			while (j < valueChars.length) {
				// Subtracting 48 turns the characters '0' to '9' into sprite indices 0 to 9.
				digits[valueChars[j] - 48].drawImage(g, x, y, Graphics.TOP | Graphics.LEFT);
				x += i;
				j++;
			}
		} else {
			j = valueChars.length - 1;
			if (valueChars[0] == '-') {
				while (j > 0) {
					x -= i;
					digits[valueChars[j] - 48].drawImage(g, x, y, Graphics.TOP | Graphics.LEFT);
					j--;
				}
				digits[10].drawImage(g, x - i, y, Graphics.TOP | Graphics.LEFT);
			} else {
				while (j >= 0) {
					x -= i;
					digits[valueChars[j] - 48].drawImage(g, x, y, Graphics.TOP | Graphics.LEFT);
					j--;
				}
			}
		}
		return i * valueChars.length;
	}

	/**
	 * Refills the store list from scratch: the return stone first, then the parts and food for the
	 * current world. Worlds other than 0 to 2 get only the stone.
	 */
	public static void refreshInventoryItems() {
		panel.storePanel.setSize(18, 0);
		panel.storePanel.clear();
		panel.storePanel.slots[0].setPosition(new int[] { 0, 0 }, 1);
		panel.storePanel.add(new Item2(196)); // 回归石
		switch (world) {

			case 0:
				panel.storePanel.add(new Item2(141));
				panel.storePanel.add(new Item2(142));
				panel.storePanel.add(new Item2(152));
				panel.storePanel.add(new Item2(153));
				panel.storePanel.add(new Item2(163));
				panel.storePanel.add(new Item2(164));
				panel.storePanel.add(new Item2(175));
				break;

			case 1:

				panel.storePanel.add(new Item2(144));
				panel.storePanel.add(new Item2(145));
				panel.storePanel.add(new Item2(146));
				panel.storePanel.add(new Item2(155));
				panel.storePanel.add(new Item2(156));
				panel.storePanel.add(new Item2(157));
				panel.storePanel.add(new Item2(166));
				panel.storePanel.add(new Item2(167));
				panel.storePanel.add(new Item2(168));
				panel.storePanel.add(new Item2(175));
				panel.storePanel.add(new Item2(176));
				break;
			case 2:

				panel.storePanel.add(new Item2(148));
				panel.storePanel.add(new Item2(149));
				panel.storePanel.add(new Item2(150));
				panel.storePanel.add(new Item2(160));
				panel.storePanel.add(new Item2(161));
				panel.storePanel.add(new Item2(170));
				panel.storePanel.add(new Item2(171));
				panel.storePanel.add(new Item2(175));
				panel.storePanel.add(new Item2(176));
				break;

		}
	}

	/**
	 * Table lookup of an action's tier from 0 to 3. Ids not listed give 0.
	 */
	public static int worldOf(byte actionId) {
		int tier = 0;
		switch (actionId) {
			case 0:
				tier = 0;
				break;
			case 1:
				tier = 1;
				break;
			case 2:
				tier = 2;
				break;
			case 3:
				tier = 0;
				break;
			case 4:
				tier = 0;
				break;
			case 5:
				tier = 0;
				break;
			case 6:
				tier = 1;
				break;
			case 7:
				tier = 0;
				break;
			case 8:
				tier = 0;
				break;
			case 9:
				tier = 0;
				break;
			case 10:
				tier = 1;
				break;
			case 11:
				tier = 0;
				break;
			case 12:
				tier = 0;
				break;
			case 13:
				tier = 1;
				break;
			case 14:
				tier = 1;
				break;
			case 15:
				tier = 1;
				break;
			case 16:
				tier = 2;
				break;
			case 17:
				tier = 1;
				break;
			case 18:
				tier = 2;
				break;
			case 19:
				tier = 2;
				break;
			case 20:
				tier = 2;
				break;
			case 21:
				tier = 1;
				break;
			case 22:
				tier = 2;
				break;
			case 23:
				tier = 2;
				break;
			case 24:
				tier = 2;
				break;
			case 25:
				tier = 2;
				break;
			case 26:
				tier = 2;
				break;
			case 27:
				tier = 2;
				break;
			case 28:
				tier = 3;
				break;
			case 29:
				tier = 3;
				break;
			case 30:
				tier = 3;
				break;
			case 31:
				tier = 3;
				break;
			case 32:
				tier = 3;
				break;
			case 97:
				tier = 0;
				break;
			case 98:
				tier = 1;
				break;
			case 99:
				tier = 2;
				break;
		}
		return tier;
	}

	/**
	 * Fixed cost table from 1 to 6, with 76 reading the adjustable bonusCost. Item types not
	 * listed cost 0.
	 */
	public static int getItemCost(byte itemType) {
		byte prestoneCost = 0;
		switch (itemType) {
			case 5:
			case 10:
			case 12:
			case 16:
			case 20:
			case 25:
			case 27:
			case 36:
			case 53:
			case 59:
			case 81:
				prestoneCost = 1;
				break;
			case 8:
			case 11:
			case 13:
			case 17:
			case 21:
			case 28:
			case 29:
			case 37:
			case 54:
			case 60:
			case 77:
			case 82:
				prestoneCost = 2;
				break;
			case 18:
			case 22:
			case 26:
			case 35:
			case 38:
			case 48:
			case 55:
			case 61:
			case 68:
			case 70:
			case 78:
			case 83:
				prestoneCost = 3;
				break;
			case 23:
			case 49:
			case 51:
			case 56:
			case 57:
			case 62:
			case 66:
			case 69:
			case 71:
			case 73:
			case 75:
			case 79:
				prestoneCost = 4;
				break;
			case 9:
			case 14:
			case 24:
			case 34:
			case 39:
			case 52:
			case 58:
			case 63:
			case 67:
			case 72:
			case 74:
			case 80:
				prestoneCost = 5;
				break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 50:
				prestoneCost = 6;
				break;
			case 76:
				prestoneCost = bonusCost;
				break;
		}
		return prestoneCost;
	}

	/**
	 * Groups actions in runs of five: 3 to 7 give 0, 8 to 12 give 1, and so on up to 28 to 32
	 * giving 5, which equals (id - 3) / 5 over that range. For example, 14 gives 2, and ids
	 * outside 3 to 32 give 0.
	 */
	public static int getSlotIndex(byte actionId) {
		int bgType = 0;
		switch (actionId) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				bgType = 0;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				bgType = 1;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				bgType = 2;
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				bgType = 3;
				break;
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				bgType = 4;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				bgType = 5;
				break;
		}
		return bgType;
	}

	/**
	 * Rolls every entry of evolutionTable's row for stage_index and spawns a kind-50 projectile
	 * carrying the item id for each active type that passes. Drops fan out around the given
	 * fixed-point position.
	 */
	public static void spawnDrop(int stage_index, int pos_x, int pos_y) {
		int cell_x = pos_x >> 7;
		int cell_y = pos_y >> 7;

		int col_count = 0;
		int row_count = 0;
		int unused_i = 0;
		int unused_j = 0;

		int i = 0;
		while (i < evolutionTable[stage_index].length) {
			int roll = randomRange(0, 9999);
			// The chance is out of 10000 and player.luckBonus is added to it, so a bonus of 10000
			// makes every active entry drop.
			if (GameBalance.unlockedItems[evolutionTable[stage_index][i][0]] && roll < (evolutionTable[stage_index][i][1] + player.luckBonus)) {
				int pos_x2;
				// Positions alternate sides in 12-pixel steps. The first drop lands at (+6, +6),
				// the second at (-18, +6) and the third at (+30, +6). After three in a row the
				// column advances, so the fourth lands at (+6, -18).
				if (row_count % 2 == 0) {
					pos_x2 = cell_x + row_count * 12 + 6;
				} else {
					pos_x2 = cell_x - row_count * 12 - 6;
				}
				int pos_y2;
				if (col_count % 2 == 1) {
					pos_y2 = cell_y - col_count * 12 - 6;
				} else {
					pos_y2 = cell_y + col_count * 12 + 6;
				}
				addNpc(pos_x2, pos_y2, (short) 50, new int[] {
						(short) evolutionTable[stage_index][i][0]
				});
				row_count++;
				if (row_count > 2) {
					row_count = 0;
					col_count++;
				}
			}
			i++;
		}
	}

	/**
	 * Writes val big-endian at pos and returns the position just after it.
	 */
	private static int writeInt(byte[] arr, int val, int pos) {
		arr[pos + 0] = (byte) (val >>> 24);
		arr[pos + 1] = (byte) (val >>> 16);
		arr[pos + 2] = (byte) (val >>> 8);
		arr[pos + 3] = (byte) val;
		return pos + 4;
	}

	/**
	 * Standard CRC-32 with the reflected polynomial 0xedb88320, as PNG chunks require. It starts
	 * at all ones and returns the inverted register.
	 */
	private static int crc32(byte[] arr, int offset, int count) {
		int crc = -1;
		if (crcTable == null) {
			crcTable = new int[256];

			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) == 1) {
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c = c >>> 1;
					}
				}
				crcTable[n] = c;
			}
		}
		for (int n = 0; n < count; n++) {
			crc = crcTable[(crc ^ arr[offset + n]) & 0xff] ^ (crc >>> 8);
		}
		return ~crc;
	}

	// Rebuilds a PNG file from the packed image format, restoring chunk headers and CRCs.
	public static byte[] readPngData(DataInputStream in, byte[][] palette) {
		// Each of the four width and height bytes below is XORed with the matching byte of this
		// key.
		byte[] obscureKey = "0011".getBytes();
		try {
			// The stream gives the final file size up front, and every later write goes into this
			// zero-filled buffer. Bytes the code skips over therefore stay 0.
			byte[] output = new byte[in.readInt()];
			boolean hasPlte = in.readBoolean();

			int basePos = 0;
			for (int i = 0; i < pngChunkTemplates[0].length; i++) { 
				output[basePos++] = (byte) pngChunkTemplates[0][i];
			}
			// The two high bytes of the width stay 0, so widths and heights are limited to 16
			// bits.
			basePos += 2;
			
			output[basePos++] = (byte) (obscureKey[0] ^ in.readByte());
			output[basePos++] = (byte) (obscureKey[1] ^ in.readByte());
			basePos += 2;
			output[basePos++] = (byte) (obscureKey[2] ^ in.readByte());
			output[basePos++] = (byte) (obscureKey[3] ^ in.readByte());
			
			// Bit depth and colour type are copied as they are. The three bytes after them stay 0.
			output[basePos++] = in.readByte();
			output[basePos++] = in.readByte();
			basePos += 3;

			// The CRC covers the chunk type and the 13 data bytes, 17 bytes starting at 12, and is
			// written at position 29.
			basePos = writeInt(output, crc32(output, 12, 17), basePos); 
			
			if (hasPlte) {
				boolean extendedPalette = in.readBoolean();
				short pc = in.readShort();
				int plteLength = pc * 3;
				// crcHeaderStart is the position just after the length field, where the chunk type
				// starts, so the CRC below covers the type plus pc*3 palette bytes.
				int crcHeaderStart = writeInt(output, plteLength, basePos);
				basePos = crcHeaderStart;
				plteLength += 4;
				for (int i = 0; i < pngChunkTemplates[1].length; i++) {
					output[basePos++] = (byte) pngChunkTemplates[1][i];
				}
				// In extended mode each entry is a one-byte index into the caller's palette table,
				// so palette must be non-null then.
				if (extendedPalette) {
					for (int i = 0; i < pc; i++) {
						int key = 255 & in.readByte();
						output[basePos++] = palette[key][0];
						output[basePos++] = palette[key][1];
						output[basePos++] = palette[key][2];
					}
				} else {
					for (int i = 0; i < pc; i++) {
						output[basePos++] = in.readByte();
						output[basePos++] = in.readByte();
						output[basePos++] = in.readByte();
					}
				}
				basePos = writeInt(output, crc32(output, crcHeaderStart, plteLength), basePos);
				short alpha = 0;
				// -1 means no transparency chunk.
				if ((alpha = in.readShort()) != -1) {
					if (alpha == 1) {
						// The three zero high bytes of the length are skipped, and the stored
						// template completes the length, type, single alpha byte and CRC.
						basePos += 3;
						for (int i = 0; i < pngChunkTemplates[3].length; i++) {
							output[basePos++] = (byte) pngChunkTemplates[3][i];
						}
					} else {
						crcHeaderStart = writeInt(output, alpha, basePos);
						basePos = crcHeaderStart;
						plteLength = alpha + 4;
						for (int i = 0; i < pngChunkTemplates[2].length; i++) {
							output[basePos++] = (byte) pngChunkTemplates[2][i];
						}
						
						// The first alpha - 1 entries are written as 255. The last entry is left
						// at 0 by skipping it.
						for (int i = 0; i < alpha - 1; i++) {
							output[basePos++] = -1;
						}
						basePos++;
						basePos = writeInt(output, crc32(output, crcHeaderStart, plteLength), basePos);
					}
				}
			} 
			int dataLength = in.readInt();
			// The stored data length includes the IDAT CRC, so the chunk length written is 4 less,
			// and the CRC arrives with the data.
			basePos = writeInt(output, dataLength - 4, basePos);
 
			for (int i = 0; i < pngChunkTemplates[4].length; i++) {
				output[basePos++] = (byte) pngChunkTemplates[4][i];
			}

			in.readFully(output, basePos, dataLength);
			// basePos + dataLength is just past the IDAT CRC. The extra 4 bytes are the IEND
			// length, left as zeros.
			int endPos = basePos + (dataLength + 4);
			for (int i = 0; i < pngChunkTemplates[5].length; i++) {
				output[endPos++] = (byte) pngChunkTemplates[5][i];
			}
			return output;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Returns null when the packed data cannot be rebuilt.
	 */
	public static Sprite readSpriteFrame(DataInputStream dis, byte[][] palette) {
		byte[] bArr = readPngData(dis, palette);
		if (bArr == null) {
			return null;
		}
		return new Sprite(bArr);
	}

	public static Sprite loadImage(String str) {
		return loadTextureWithScale(str, 1);
	}

	/**
	 * Tries the packed format first and falls back to loading the resource by name. On success it
	 * records the name and adds scale to the loading progress.
	 */
	public static Sprite loadTextureWithScale(String fileName, int scale) {
	    DataInputStream dataInputStream = new DataInputStream(
	            GameUtil.class.getResourceAsStream(new StringBuffer().append("/res/").append(fileName).toString()));
	    Sprite texture = readSpriteFrame(dataInputStream, null);
	    try {
	        dataInputStream.close();
	    } catch (Exception exception) {
	    }
	    if (texture == null) {
	        texture = new Sprite(fileName);
	        log(new StringBuffer().append("fileName (").append(fileName).append(") is nomal png file.").toString());
	    }
	    if (texture != null) {
	        texture.imageName = fileName;
	        addProgress(scale);
	    }
		return texture;
	}

	/**
	 * Progress is added even when loading fails, in which case the result is null.
	 */
	public static final Image loadImageResource(String str) {
		Image loadedImage = null;
		try {
			loadedImage = Image.createImage(new StringBuffer().append("/res/").append(str).toString());
		} catch (Exception ie) {
			log(new StringBuffer().append("Image :\"").append(str).append("\" load fail.").toString());
		}
		addProgress(1);
		return loadedImage;
	}

	/**
	 * progressPercent is a byte, so a large sum wraps negative. Both that case and anything above
	 * 99 are pinned to 99: 95 + 10 gives 99.
	 */
	public static void addProgress(int progressIncrement) {
		progressPercent += progressIncrement;
		if (progressPercent > 99 || progressPercent < 0) {
			progressPercent = 99;
		}
	}

	/**
	 * Sets up tutorial tip tipIndex, with text, an optional key icon and HUD changes, and lays the
	 * text out 220 pixels wide. The three markup strings change the colour in the middle of the
	 * text, and Str1 (255,255,255) follows each highlighted run. Icon numbers index ui.keyIcons
	 * when drawTip runs.
	 */
	public static void showTip(int tipIndex) {
		// The colour is reset on every call, so only tip 45's colour differs.
		tipColor = 16777215;
		tipId = tipIndex;
		tipLines = null;
		tipIcons = null;
		String tipText = null;
		String Str1 = "\\RGB(255\\255\\255)";
		String Str2 = "\\RGB(236\\26\\26)";
        String Str3 = "\\RGB(255\\255\\0)";
		switch (tipId) {
			case 0:
				tipIcons = new byte[] {
						6
				};

				tipText = new StringBuffer().append("\u6309").append(Str2).append("6").append(Str1).append(
						"\u5411\u53f3\u79fb\u52a8").toString();
				break;
			case 1:
				tipIcons = new byte[] {
						4
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("4").append(Str1).append(
						"\u5411\u5de6\u79fb\u52a8").toString();
				break;
			case 2:
				tipIcons = new byte[] {
						2
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("2").append(Str1).append("\u8df3\u8dc3")
						.toString();
				break;
			case 3:
				tipIcons = new byte[] {
						2
				};
				tipText = new StringBuffer().append(Str3).append("\u8fde\u7eed\u4e24\u6b21").append(Str1).append("\u6309").append(Str2).append(
						"2").append(Str1).append("\u952e\u8fdb\u884c\u4e8c\u6bb5\u8df3").toString();
				break;
			case 4:
				tipIcons = new byte[] {
						8
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("8").append(Str1).append("\u51b2\u523a")
						.toString();
				break;
			case 5:
				tipIcons = new byte[] {
						5
				};
				tipText = new StringBuffer().append(Str3).append("\u6309\u4f4f").append(Str2).append("5").append(Str1).append(
						"\u952e\u8fdb\u884c\u666e\u901a\u653b\u51fb\u56db\u8fde\u51fb").toString();
				break;
			case 6:
				tipText = new StringBuffer().append("\u6309\u7167").append(Str3).append("\u7bad\u5934").append(Str1).append(
						"\u6307\u793a\u65b9\u5411\u79fb\u52a8").toString();
				hud.setAction(0);
				break;
			case 7:
				tipIcons = new byte[] {
						8
				};
				tipText = new StringBuffer().append(Str3).append("\u4e0d\u65ad\u70b9\u51fb").append(Str2).append("8").append(Str1).append(
						"\u952e\u53ef\u4ee5\u89e6\u53d1\u5251\u7684\u51b2\u523a\u65a9\u5fc5\u6740").toString();
				break;
			case 8:
				tipIcons = new byte[] {
						0
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("0").append(Str1).append(
						"\u66f4\u6362\u6b66\u5668\u4f18\u5148\u7ea7").toString();
				break;
			case 9:
				tipIcons = new byte[] {
						9
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("9").append(Str1).append(
						"\u65bd\u653e\u5f53\u524d\u88ab\u4f18\u5148\u6b66\u5668\u7684\u5fc5\u6740\u6280").toString();
				break;
			case 10:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("7").append(Str1).append("\u62a2\u593a\u654c\u4eba\u6b66\u5668").toString();
				break;
			case 11:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("7").append(Str3).append(
						"\u4f7f\u7528\u593a\u53d6\u7684\u6b66\u5668\u653b\u51fb").append(Str1).append(",\u5c4f\u5e55\u4e0b\u65b9").append(Str3).append("\u6309\u94ae\u63d0\u793a\u680f").append(Str1).append(
						"\u6709\u6b64\u6b66\u5668\u7684\u53ef\u4f7f\u7528\u6570\u91cf").toString();
				break;
			case 12:
				tipIcons = new byte[] {
						10
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("*").append(Str1).append("\u5c06\u6b64\u6b66\u5668\u4e22\u5f03,").append(Str3).append(
						"\u5426\u5219").append(Str1).append("\u65e0\u6cd5\u518d\u593a\u53d6\u5176\u5b83\u6b66\u5668").toString();
				break;
			case 13:
				// Tip 13 has text only while at least one actor is alive.
				if (monsterCount > 0) {
					tipText = "\u5c06\u5de8\u7329\u7329\u6253\u8d25";
				}
				break;
			case 14:
				// Several tips only change the HUD transform and leave tipText null for
				// layoutText.
				hud.setTransform((byte)0);
				break;
			case 15:
				tipText = new StringBuffer().append("\u6309").append(Str2).append("#").append(Str1).append(
						"\u952e\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u827e\u7c73\u4e3d").toString();
				break;
			case 16:
				tipText = new StringBuffer().append("\u5f97\u5230\u4e86").append(Str3).append("\u65b0\u5ba0\u7269").append(Str1).append(",\u63a7\u5236\u827e\u7c73\u4e3d\u53ef\u4ee5\u98de\u5165\u72ed\u5c0f\u7684\u7a7a\u95f4\u5185,\u6309").append(
						Str2).append("5").append(Str1).append("\u952e\u4ee5\u786e\u8ba4\u7ee7\u7eed").toString();
				break;
			case 17:
				tipIcons = new byte[] {
						5
				};
				tipText = new StringBuffer().append("\u5728\u6309\u94ae\u4e0a\u6309").append(Str2).append("5").append(Str1).append(
						"\u952e\u5c31\u80fd\u6253\u5f00\u4e0a\u9762\u7684\u95e8").toString();
				break;
			case 18:
				tipIcons = new byte[] {
						11
				};
				tipText = new StringBuffer().append("\u518d\u6b21\u6309").append(Str2).append("#").append(Str1).append("\u952e\u53d6\u6d88\u63a7\u5236").toString();
				break;
			case 19:
				hud.setTransform((byte)2);
				break;
			case 20:
				hud.setTransform((byte)6);
				break;
			case 21:
				hud.setTransform((byte)5);
				break;
			case 22:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u524d\u65b9\u6709\u5927\u7269\u4f53\u9760\u8fd1,\u8bf7\u6ce8\u610f\u8eb2\u907f";
				break;
			case 23:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8df3\u4e0a\u4e0a\u9762\u7684\u60ac\u6302\u628a\u624b";
				break;
			case 24:
				tipIcons = new byte[] {
						7
				};
				tipText = "\u7528\u6078\u54ed\u70ae\u7532\u7684\u70ae\u7834\u574f\u98ce\u6247";
				break;
			case 25:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u5b9a\u65f6\u55b7\u706b\u677f";
				break;
			case 26:
				tipText = "\u4f20\u9001\u5e26\u4f7f\u4f60\u5411\u524d\u6216\u5411\u540e\u79fb\u52a8";
				break;
			case 27:
				tipIcons = new byte[] {
						11
				};
				tipText = new StringBuffer().append("\u4e0a\u65b9\u53f0\u9636\u7684\u9ad8\u5ea6\u8fc7\u9ad8,\u8bf7\u4f7f\u7528").append(Str3).append("\u4e9a\u8428").append(Str1).append(
						"\u8fdb\u884c\u8d85\u7ea7\u8df3\u8dc3").toString();
				hud.setTransform((byte)6);
				break;
			case 28:
				tipIcons = new byte[] {
						7
				};
				tipText = "\u593a\u53d6\u4e0a\u9762\u6b63\u7ecf\u5b88\u536b\u7684\u6218\u65a7";
				break;
			case 29:
				tipIcons = new byte[] {
						5
				};
				tipText = "\u79fb\u52a8\u5230\u65c1\u8fb9\u4f20\u9001\u53f0\u4e0a";
				hud.setTransform( (byte)0 );
				break;
			case 30:
				tipIcons = new byte[] {
						6
				};
				tipText = new StringBuffer().append("\u8df3\u8dc3\u65f6\u6309").append(Str2).append("6").append(Str3).append("\u952e\u4ee5\u51c6\u786e\u964d\u843d").toString();
				break;
			case 31:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u51b0\u51bb\u9677\u9631";
				break;
			case 32:
				tipText = "\u5c0f\u5fc3,\u5728\u51b0\u9762\u4e0a\u65e0\u6cd5\u79fb\u52a8";
				break;
			case 33:
				tipIcons = new byte[] {
						2
				};
				tipText = new StringBuffer().append("\u8df3\u8dc3\u4e2d\u78b0\u5230\u5899\u4f1a\u8fdb\u5165\u6500\u722c\u72b6\u6001,").append(Str3).append("\u8fde\u7eed\u70b9\u51fb").append(Str2).append("2").append(Str1).append(
						"\u952e\u53ef\u4ee5\u7ee7\u7eed\u8df3\u8dc3").toString();
				break;
			case 34:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8b66\u544a!\u4fa6\u6d4b\u5230\u540e\u65b9\u53d1\u751f\u96ea\u5d29,\u8bf7\u6ce8\u610f\u8eb2\u907f";
				break;
			case 35:
				tipIcons = new byte[] {
						7
				};
				tipText = "\u593a\u53d6\u70ae\u53f0\u96ea\u4eba\u540e\u80fd\u6254\u96ea\u7403";
				break;
			case 36:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("7").append(Str1).append("\u593a\u53d6\u5de8\u7329\u7329\u7684\u6b66\u5668").toString();
				break;
			case 37:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("7").append(Str1).append("\u7528\u62a2\u6765\u7684\u6b66\u5668\u5c06\u51b0\u5899\u6253\u788e").toString();
				break;
			case 38:
				tipIcons = new byte[] {
						0
				};
				tipText = new StringBuffer().append("\u5f97\u5230").append(Str3).append(
						"\u65b0\u5ba0\u7269\u57c3\u91cc\u514b").append(Str1).append(
						",\u5f53\u57c3\u91cc\u514b\u653b\u51fb\u5230\u654c\u4eba\u7684\u65f6\u5019\u624d\u4f1a\u5f15\u8d77\u6ce8\u610f,\u53d7\u5230\u653b\u51fb\u540e\u4f1a\u81ea\u52a8\u53d6\u6d88\u63a7\u5236.")
						.append(Str3).append("\u6309\u4f4f").append(Str2).append("2").append(
								Str1).append(
								"\u952e\u4f1a\u8fdb\u5165\u6ed1\u7fd4\u98de\u884c.\u6309")
						.append(Str2).append("0").append(Str1).append("\u952e\u786e\u8ba4\u7ee7\u7eed")
						.toString();
				break;
			case 39:
				tipIcons = new byte[] {
						11
				};
				tipText = "\u5f00\u59cb\u63a7\u5236\u5ba0\u7269\u57c3\u91cc\u514b";
				break;
			case 40:
				tipIcons = new byte[] {
						5
				};
				tipText = new StringBuffer().append("\u63a7\u5236\u57c3\u91cc\u514b\u5728\u91cc\u4e16\u754c\u7684\u95e8\u524d\u6309").append(Str2).append("5").append(Str1).append(
						"\u952e\u8fdb\u5165").toString();
				break;
			case 41:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8df3\u4e0a\u65c1\u8fb9\u7684\u60ac\u6302\u628a\u624b";
				break;
			case 42:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u8b66\u544a!\u524d\u65b9\u4fa6\u6d4b\u5230\u9488\u523a\u9677\u9631";
				break;
			case 43:
				tipIcons = new byte[] {
						7
				};
				tipText = "\u593a\u53d6\u5c0f\u8759\u8760\u540e\u80fd\u6254\u8759\u8760\u9556";
				break;
			case 44:
				tipIcons = new byte[] {
						2
				};
				tipText = "\u5229\u7528\u6500\u722c\u53ef\u4ee5\u8df3\u5230\u4e0a\u9762";
				break;
			case 45:
				tipColor = 16743168;
				tipText = "\u6309\u952e\u6210\u529f";
				break;
			case 46:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u6309").append(Str2).append("7").append(Str1).append("\u62ff\u8d77\u76fe\u724c").toString();
				break;
			case 47:
				tipIcons = new byte[] {
						7
				};
				tipText = new StringBuffer().append("\u518d\u6309").append(Str2).append("7").append(Str1).append("\u653e\u4e0b").toString();
				break;
		}
		tipLines = new EffectPlayer().layoutText(tipText, 220);
	}

	/**
	 * The next control tip of the first stage (0..5: right, left, jump, double jump, dash, attack).
	 */
	public static int tipStep = 0;

	/**
	 * Tutorial driver of the assist stages (0..2), run every field frame with the keys pressed in
	 * it: the arrow and button sprites those stages load are the tip HUD and the key bubble. In
	 * stage 0 it shows tips 0..5 in turn; pressing the key a tip shows goes on to the next.
	 */
	public static void updateTip(int pressed) {
		if (!isAssistMode() || buttonSprite == null) {
			return;
		}
		hud = arrowSprite;
		dialogBox = buttonSprite;
		if (tipId == -1) {
			if (currentStage == 0 && tipStep <= 5) {
				showTip(tipStep);
			}
		} else if (tipId == tipStep && tipIcons != null && (pressed & (1 << tipIcons[0])) != 0) {
			tipStep++;
			tipId = -1;
		}
	}

	/**
	 * Draws the active tip: any HUD animation at a position fixed per tip, the text panel, and any
	 * key icons bobbing above the camera target.
	 */
	public static void drawTip(Graphics g) {
		if (tipId == -1) {
			return;
		}
		boolean aCanDrawText = true;

		// One-element arrays, so tipIcons must hold at most one entry, which is true for every tip
		// showTip builds.
		int[] guideX = new int[] { (activeActor.posX >> 7) - cameraX };
		int[] guideY = new int[] { (activeActor.posY >> 7) - cameraY + shakeOffset + topMargin - 40 };

		int i = 0;
		switch (tipId) {
			case 6:
				// Tip 6 still animates its HUD, but its text is hidden while the player's subType
				// is 20 or 23.
				if ((player.state != 23) && (player.state != 20)) {
					aCanDrawText = true;
				} else {
					aCanDrawText = false;
				}

				hud.draw(g, 220, 160);
				hud.nextFrame();
				break;
			case 14:
				hud.draw(g, 220, 160);
				hud.nextFrame();
				break;
			case 15:
				hud.nextFrame();
				break;
			case 19:
				hud.draw(g, 20, 160);
				hud.nextFrame();
				break;
			case 20:
				hud.draw(g, 120, 60);
				hud.nextFrame();
				break;
			case 21:
				hud.draw(g, 120, 260);
				hud.nextFrame();
				break;
			case 27:
				hud.draw(g, 120, 60);
				hud.nextFrame();
				break;
			case 29:
				hud.draw(g, 220, 160);
				hud.nextFrame();
				break;
		}

		if (tipLines != null && aCanDrawText) {
			drawTipList(g, tipLines, 10, 65, 320, tipColor);
		}

		if (tipIcons != null) {
			for (i = 0; i < tipIcons.length; i++) {
				dialogBox.draw(g, guideX[i], guideY[i]);
				// The icon bobs with the dialog box animation at half the frame rate (frameIndex
				// >> 1).
				panel.keyIcons[tipIcons[i]].drawImage(g, guideX[i] - 5, guideY[i] - 11 + (dialogBox.frameIndex >> 1), Graphics.TOP | Graphics.LEFT);
				dialogBox.nextFrame();
			}
		}
	}

	/**
	 * Draws tip rows inside a panel sized to the rows shown: scrollPixels / rowHeight + 1, capped
	 * at the last row. With a row height of 16 that is up to 21 rows. A single row is centred
	 * within 220 pixels, and multiple rows start at startX.
	 */
	private static void drawTipList(Graphics g, MenuItem[] rows, int startX, int startY, int scrollPixels, int pColor) {
		// Total text height minus the window, never below 0.
		scrollMax = rows.length * stageKeyCodes - scrollPixels;

		if (scrollMax < 0) {
			scrollMax = 0;
		}
		
		int last_item_index;
		last_item_index = (scrollPixels / stageKeyCodes) + 1;
		if (last_item_index >= rows.length) {
			last_item_index = rows.length - 1;
		}
		drawPanelBackground(g, 0, startY - 10, 240, stageKeyCodes * (last_item_index + 1) + 20);

		g.setColor(pColor);
		for (int i = 0; i <= last_item_index; i++) {
			if (last_item_index > 0) {
				rows[i].draw(g, startX, startY + (i * stageKeyCodes));
			} else {
				rows[i].draw(g, startX + (240 - 10 * 2 - rows[i].width()) / 2, startY + (i * stageKeyCodes));
			}
		}
	}

	/**
	 * Resets the clip to the full screen first, so an earlier clip cannot cut the panel. Grid
	 * lines are drawn every 24 pixels, starting 3 pixels in across and 4 pixels down, under two
	 * outline rectangles.
	 */
	private static void drawPanelBackground(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, 240, 320);
		
		g.setColor(1646120); 
		g.fillRect(x, y, w, h);
		
		g.setColor(2699843); 
		for (int i = 3; i < w; i += 24) {
			g.drawLine(x + i, y, x + i, y + h - 1);
		}
		for (int i = 4; i < h; i += 24) {
			g.drawLine(x, y + i, x + w - 1, y + i);
		}	

		g.setColor(8360626); 
		g.drawRect(x, y, w - 1, h - 1);
		
		g.setColor(11710126); 
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/**
	 * achievementFlags must exist first (see resetUnlockFlags). The count rises on every call,
	 * including repeat calls for an index already set.
	 */
	public static void unlockAchievement(byte achievementIndex) {
		achievementFlags[achievementIndex] = true;
		achievementCount++;
	}

	/**
	 * True only for stage kinds 0, 1 and 2.
	 */
	public static boolean isAssistMode() {
		boolean result = false;
		switch (currentStage) {
			case 0:
			case 1:
			case 2:
				result = true;
				break;
		}
		return result;
	}

	public static void resetQuestFlags() {
		slotUsed = new boolean[] {
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false
		};
	}

	/**
	 * Creates 23 achievement flags and 5 unlock flags, all false, and zeroes the achievement
	 * count.
	 */
	public static void resetUnlockFlags() {
		achievementCount = 0;
		achievementFlags = new boolean[] {
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false, false, false,
			false, false, false
		};
		monstersCaptured = new boolean[] {
			false, false, false, false, false
		};
	}

	/**
	 * Ramps fadeFrames up to 10 while fading and back down to 0 afterwards, one step per call. The
	 * sprite is tiled in 60x80 cells over the 240x320 screen once per fade frame, so the overlay
	 * builds up as the frames increase.
	 */
	public static void drawFadeEffect(Graphics g, Sprite sprite) {
		if (isFading) {
			if (fadeFrames < 10) {
				fadeFrames++;
			}
		} else {
			if (fadeFrames > 0) {
				fadeFrames--;
			} else {
				return;
			}
		}
		for (int i = 0; i < fadeFrames; i++) {
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 4; k++) {
					sprite.drawImage(g, j * 60, k * 80, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * A non-zero flag sets the vertical pair and zero sets the horizontal pair.
	 */
	public static void setQuickItem(short a, short b, short flag) {
		if (flag != 0) {
			quickItem2 = a;
			quickItem2Icon = b;
		} else {
			quickItem1 = a;
			quickItem1Icon = b;
		}
	}

	/**
	 * Raises an item's upgrade level and rebuilds its label as "+level name", wrapped at 60
	 * pixels. Levels 1 to 4 scale the timer by 1.05, 1.15, 1.25 and 1.5 and double the cost each
	 * time. Level 5 and above double both timer and range and leave the cost alone.
	 */
	public static void upgradeSkill(Item2 ga) {
		ga.stats.upgradeLevel++;
		if (ga.stats.upgradeLevel >= 5) {
			ga.stats.timer <<= 1;
			ga.stats.range = ga.stats.range + ga.stats.range;
		} else if (ga.stats.upgradeLevel == 4) {
			ga.stats.timer = ga.stats.timer * 1500 / 1000;
			ga.stats.cost = ga.stats.cost + ga.stats.cost;
		} else if (ga.stats.upgradeLevel == 3) {
			ga.stats.timer = ga.stats.timer * 1250 / 1000;
			ga.stats.cost = ga.stats.cost + ga.stats.cost;
		} else if (ga.stats.upgradeLevel == 2) {
			ga.stats.timer = ga.stats.timer * 1150 / 1000;
			ga.stats.cost = ga.stats.cost + ga.stats.cost;
		} else if (ga.stats.upgradeLevel == 1) {
			// Integer arithmetic truncates: a timer of 99 becomes 99 * 1050 / 1000 = 103.
			ga.stats.timer = ga.stats.timer * 1050 / 1000;
			ga.stats.cost = ga.stats.cost + ga.stats.cost;
		}
		ga.label = new StringBuffer().append("+").append(ga.stats.upgradeLevel).append(" ").append(itemName(ga.id)).toString();
		ga.name =  ga.label;
		ga.descLines = wrapText(new StringBuffer().append(ga.label).append("\n").toString(), 60, GameCanvas.smallFont, true);
	}
	/** Same as toFixedPoint. */
	public static int toFixed(int v) { return toFixedPoint(v); }
	/** Same as toFixedPoint. */
	public static int randomInt(int v) { return toFixedPoint(v); }
	/** Same as toFixedPoint. */
	public static int randomBelow(int v) { return toFixedPoint(v); }
	/** Same as toFixedPoint. */
	public static int randUpTo(int v) { return toFixedPoint(v); }
	/** Same as randomRange. */
	public static int randRange(int lo, int hi) { return randomRange(lo, hi); }
	/** Same as loadImage. */
	public static Sprite loadSprite(String name) { return loadImage(name); }
}
