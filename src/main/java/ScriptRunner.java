/*
 * Runs cutscene scripts stored as int arrays, one tick per call to run, executing commands back to
 * back until one of them waits: a pause, a dialog, a condition or the end marker. Commands move
 * the camera, rewrite the key table, spawn and place actors, change inventory and start stage
 * changes through GameUtil, GameCanvas and GameScreen3. Opcodes 11 to 15 and 18 are handed to
 * per-target ScriptSubtask objects, which are ticked on each run call before the script's own
 * commands. Each script's header holds a done flag that commands 1 and 2 rewrite, reset restores
 * from the constructor's snapshot, and saveState and loadState write and read in table order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Holds one active script at a time in script and pc; the table, the index and the done-flag
 * snapshot are static, so every instance shares them.
 */
public final class ScriptRunner
{

  // Each script starts with a header { group, key, done flag } followed by its commands.
  // Command 2 near the end marks the script itself done, with its own group and key.
  public static int[][][] scriptTable = 
    new int[][][] {
    new int[][] { 
        new int[] { 0, 98, 0 }, new int[] { 10, -1 }, new int[] { 4, 0 }, new int[] { 9, -1 }, new int[] { 6, 100 }, new int[] { 10, -1 }, new int[] { 4, 1 }, new int[] { 23, 20, 0, 10, 2, 0, -1 }, new int[] { 9, -1 }, new int[] { 3, 2, 0 }, new int[] { 6, 20 }, new int[] { 10, -1 }, new int[] { 4, 2 }, new int[] { 33, 0, 0, 177 }, new int[] { 6, 20 }, new int[] { 35, 177 }, new int[] { 6, 70 }, new int[] { 9, -1 }, new int[] { 6, 200 }, new int[] { 22, 1, 2, 1 }, new int[] { 2, 0, 98 }, new int[] { 0 } }, 

 new int[][] {
        new int[] { 1, 103, 0 }, new int[] { 10, -1 }, new int[] { 4, 3 }, new int[] { 9, -1 }, new int[] { 23, 40, 0, 1013, 2, 1, -1 }, new int[] { 23, 70, 0, 1010, 2, 2, -1 }, new int[] { 3, 2, 1 }, new int[] { 33, 0, 0, 157 }, new int[] { 3, 2, 2 }, new int[] { 33, 0, 0, 146 }, new int[] { 6, 200 }, new int[] { 22, 2, 2, 2 }, new int[] { 2, 1, 103 }, new int[] { 0 } }, 

 new int[][] {
        new int[] { 2, 103, 0 }, new int[] { 10, -1 }, new int[] { 4, 4 }, new int[] { 9, -1 }, new int[] { 34, 0 }, new int[] { 6, 70 }, new int[] { 6, 200 }, new int[] { 10, -1 }, new int[] { 4, 5 }, new int[] { 9, -1 }, new int[] { 34, 1 }, new int[] { 6, 70 }, new int[] { 6, 200 }, new int[] { 10, -1 }, new int[] { 4, 6 }, new int[] { 22, 97, 0, 0 }, new int[] { 2, 2, 103 }, new int[] { 0 } } 

};

  // Maps a header's (group, key) pair to its index in scriptTable.
  private static byte[][] scriptIndex = null; 
  /**
   * Snapshot taken by the constructor: true for each script whose header flag was 0 at that
   * moment; reset writes the flags back from it.
   */
  private static boolean[] flags = null;
  private GameCanvas owner = null;
  private GameScreen3 renderer = null;

  /**
   * Script being played, or null when idle, in which case run returns at once; element 0 is the
   * header and is never executed.
   */
  public int[][] script = null;

  /**
   * Index of the command last executed; 0 means not started, and run increments pc before reading,
   * so the first command run is element 1. Commands that must repeat undo the increment with pc -=
   * 1.
   */
  public int pc = 0;

  /**
   * Number of further run calls to skip, set by command 6.
   */
  private int waitTicks = 0;
  /**
   * Set by command 4; while true, run returns early until the owner has no current dialog.
   */
  private boolean waiting = false;
  /**
   * True while a camera pan started by command 7 is in progress.
   */
  private boolean pending = false;

  /**
   * Per-tick camera step on each axis; it must have the same sign as the matching remaining
   * distance.
   */
  private int stepX = 0;

  private int stepY = 0;

  /**
   * Distance still to pan on each axis, counted down to 0.
   */
  private int remainX = 0;

  private int remainY = 0;

  /**
   * Counts the ticks command 3 has spent on its command before the condition is first tested.
   */
  private int repeatCount = 0;

  /**
   * Key index last recorded for kind-4 checks, -1 for none; every condition check clears it.
   */
  public int lastTarget = -1;

  /**
   * ScriptSubtask objects, at most one per target; the end marker waits until this is empty.
   */
  private Vector subtasks = new Vector();
  /**
   * Ticks left to hold on a command 3 whose key check has already passed.
   */
  private int skipCount = 0;

  private int[] current = null;

  /**
   * Groups must be below 70 and keys below 128, the index size, and script indexes must stay below
   * 128 to fit the byte; a pair registered twice keeps the later script.
   */
  public ScriptRunner(GameCanvas screen)
  {
    owner = screen;
    renderer = owner.fieldScreen;

    flags = new boolean[scriptTable.length];
    for (int i = 0; i < flags.length; i++)
    {
      // Example: header { 0, 98, 0 } gives true, while a header whose flag is 1 gives false.
      flags[i] = scriptTable[i][0][2] == 0;
    }

    scriptIndex = new byte[70][128];

    for (int i = 0; i < scriptTable.length; i++) {
      scriptIndex[scriptTable[i][0][0]][scriptTable[i][0][1]] = (byte)i;
    }
  }

  public final void run()
  {
    if (script == null) {
      return;
    }
    // A fresh start clears per-script state left by an earlier script, including the global
    // selection index.
    if (pc == 0) {
      waitTicks = 0;
      waiting = false;
      pending = false;

      stepX = 0;

      stepY = 0;

      remainX = 0;

      remainY = 0;
      GameUtil.selectedIndex = -1;
      repeatCount = 0;
      lastTarget = -1;
      skipCount = 0;
    }
    else if (waiting) {
      // Holds until the owner reports no open dialog; the key table then becomes the one command
      // 10 with -1 installs, and any key recorded during the dialog is dropped.
      if (owner.currentDialog != null) {
        return;
      }
      waiting = false;
      GameCanvas.keyMap[0] = GameCanvas.newKeyTable();
      lastTarget = -1;
    }

    // Subtasks advance before the pan and the pause, so they keep moving while command 6 holds the
    // script.
    updateTasks();
    // Moves the camera one step per tick and clips the last step. Example: remainX 10, stepX 4
    // gives +4 (6 left), +4 (2 left), then 2 - 4 < 0, so +2 and the pan ends. Negative distances
    // work the same way with a negative step. pending clears as soon as either axis finishes on a
    // clipped step.
    if (pending) {
      if (remainX < 0) {
        if (remainX - stepX > 0) {
          GameUtil.cameraX += remainX;
          remainX = 0;
          pending = false;
        }
        else {
          GameUtil.cameraX += stepX;
          remainX -= stepX;
        }
      }
      else if (remainX > 0) {
        if (remainX - stepX < 0) {
          GameUtil.cameraX += remainX;
          remainX = 0;
          pending = false;
		}
		else {
		  GameUtil.cameraX += stepX;
		  remainX -= stepX;
		}
	  }

	  if (remainY < 0) {
		if (remainY - stepY > 0) {
		  GameUtil.cameraY += remainY;
		  remainY = 0;
		  pending = false;
		}
		else {
		  GameUtil.cameraY += stepY;
		  remainY -= stepY;
		}
	  }
	  else if (remainY > 0) {
		if (remainY - stepY < 0) {
		  GameUtil.cameraY += remainY;
		  remainY = 0;
		  pending = false;
		}
		else {
		  GameUtil.cameraY += stepY;
		  remainY -= stepY;
		}
	  }
	}

	// Command 6 with N makes the next N calls return here; the script resumes on the call after
	// those.
	if (waitTicks > 0) {
	  waitTicks -= 1;
	  return;
	}

	// Only the end, condition, dialog and pause commands return; every other command falls through
	// to the next in the same tick, and unknown opcodes are passed over.
	while (true) {
	  pc += 1;
	  current = script[pc];
	  switch (current[0]) {
	  case 0:
		// The end marker is re-read each tick until every subtask is done.
		if (!subtasks.isEmpty())
		{
		  pc -= 1;
		  return;
		}
		finish();
		return;
	  case 1:
		// Commands 1 and 2 clear or set the done flag of the script registered under (current[1],
		// current[2]), which may be this very script.
		int[][] clearedEntry = getEntry(current[1], current[2]);
		clearedEntry[0][2] = 0;
		break;
	  case 2:
		int[][] markedEntry = getEntry(current[1], current[2]);
		markedEntry[0][2] = 1;
		break;
	  case 3:
		// Waits on this command until the condition holds.
		int target = current[1];
		int[] args = null;
		if (current.length > 2)
		{
		  // args holds the operands after the kind; it stays null for a bare { 3, kind }, which
		  // only kinds that read no params, such as kind 3, can use.
		  args = new int[current.length - 2];
		  for (int i = 0; i < args.length; i++) {
			args[i] = current[(i + 2)];
		  }
		}

		// After a kind-4 check passes, this holds the runner here for 10 more ticks: it counts 10
		// down to 1 while staying put, and the call that reaches 0 returns without stepping back,
		// so the next call moves on.
		if (skipCount > 0) {
		  skipCount -= 1;
		  if (skipCount != 0)
			pc -= 1;  
		  return;
		}
		else
		{
		  // The condition is first tested on the third tick spent here, since the first two only
		  // raise repeatCount from 0 to 2. Each test uses up the tick even when it passes; any
		  // kind other than 4 moves on at the next call.
		  if (repeatCount > 1) {
			if (!checkCondition(target, args))
			{
			  pc -= 1;
			  return;
			}
			if (current[1] == 4) {
			  skipCount = 10;
			  pc -= 1;  
			}
			repeatCount = 0;
			return;
		  }
		  repeatCount += 1;
		  pc -= 1;
		  return;
		}
	  case 4:
		// Requests the dialog named by the number, gives it the full key table, and sets waiting
		// so later calls hold at the top of run.
		GameUtil.pendingDialog = true;
		GameUtil.dialogName = (current[1] + "");
		GameCanvas.keyMap[0] = GameCanvas.buildKeyTable();
		waiting = true;
		return;
	  case 5:
		GameUtil.queueQuake(current[1]);
		break;
	  case 6:
		waitTicks = current[1];
		return;
	  case 7:
		// Layout { 7, distX, distY, stepX, stepY }; the pan starts and the script carries on in
		// the same tick.
		pending = true;
		stepX = current[3];
		stepY = current[4];
		remainX = current[1];
		remainY = current[2];
		break;
	  case 8:
		GameScreen3.centerCamera(GameUtil.activeActor);
		break;
	  case 9:
		// Enables one key: indexes 0 to 18 map to key codes ('0' to '9' as 48 to 57, '*' as 42,
		// '#' as 35, negative codes for 10 to 14, 17 and 18), and -1 restores the whole table.
		// Kind-4 checks also match indexes 10 to 14 on keypad digits.
		switch (current[1]) { case -1:
		  GameCanvas.keyMap[0] = GameCanvas.buildKeyTable(); break;
		case 0:
		  GameCanvas.setKeyEntry(48, (byte)0, GameCanvas.keyMap[0]); break;
		case 1:
		  GameCanvas.setKeyEntry(49, (byte)1, GameCanvas.keyMap[0]); break;
		case 2:
		  GameCanvas.setKeyEntry(50, (byte)2, GameCanvas.keyMap[0]); break;
		case 3:
		  GameCanvas.setKeyEntry(51, (byte)3, GameCanvas.keyMap[0]); break;
		case 4:
		  GameCanvas.setKeyEntry(52, (byte)4, GameCanvas.keyMap[0]); break;
		case 5:
		  GameCanvas.setKeyEntry(53, (byte)5, GameCanvas.keyMap[0]); break;
		case 6:
		  GameCanvas.setKeyEntry(54, (byte)6, GameCanvas.keyMap[0]); break;
		case 7:
		  GameCanvas.setKeyEntry(55, (byte)7, GameCanvas.keyMap[0]); break;
		case 8:
		  GameCanvas.setKeyEntry(56, (byte)8, GameCanvas.keyMap[0]); break;
		case 9:
		  GameCanvas.setKeyEntry(57, (byte)9, GameCanvas.keyMap[0]); break;
		case 10:
		  GameCanvas.setKeyEntry(-3, (byte)10, GameCanvas.keyMap[0]); break;
		case 11:
		  GameCanvas.setKeyEntry(-1, (byte)11, GameCanvas.keyMap[0]); break;
		case 12:
		  GameCanvas.setKeyEntry(-4, (byte)12, GameCanvas.keyMap[0]); break;
		case 13:
		  GameCanvas.setKeyEntry(-2, (byte)13, GameCanvas.keyMap[0]); break;
		case 14:
		  GameCanvas.setKeyEntry(-5, (byte)14, GameCanvas.keyMap[0]); break;
		case 15:
		  GameCanvas.setKeyEntry(42, (byte)15, GameCanvas.keyMap[0]); break;
		case 16:
		  GameCanvas.setKeyEntry(35, (byte)16, GameCanvas.keyMap[0]); break;
		case 17:
		  GameCanvas.setKeyEntry(-6, (byte)17, GameCanvas.keyMap[0]); break;
		case 18:
		  GameCanvas.setKeyEntry(-7, (byte)18, GameCanvas.keyMap[0]);
		}

		break;
	  case 10:
		// Disables the same codes by writing -1, or installs a fresh table for -1; the recorded
		// key is then dropped, so a later kind-4 wait cannot pass on an earlier press.
		switch (current[1]) { case -1:
		  GameCanvas.keyMap[0] = GameCanvas.newKeyTable(); break;
		case 0:
		  GameCanvas.setKeyEntry(48, (byte)-1, GameCanvas.keyMap[0]); break;
		case 1:
		  GameCanvas.setKeyEntry(49, (byte)-1, GameCanvas.keyMap[0]); break;
		case 2:
		  GameCanvas.setKeyEntry(50, (byte)-1, GameCanvas.keyMap[0]); break;
		case 3:
		  GameCanvas.setKeyEntry(51, (byte)-1, GameCanvas.keyMap[0]); break;
		case 4:
		  GameCanvas.setKeyEntry(52, (byte)-1, GameCanvas.keyMap[0]); break;
		case 5:
		  GameCanvas.setKeyEntry(53, (byte)-1, GameCanvas.keyMap[0]); break;
		case 6:
		  GameCanvas.setKeyEntry(54, (byte)-1, GameCanvas.keyMap[0]); break;
		case 7:
		  GameCanvas.setKeyEntry(55, (byte)-1, GameCanvas.keyMap[0]); break;
		case 8:
		  GameCanvas.setKeyEntry(56, (byte)-1, GameCanvas.keyMap[0]); break;
		case 9:
		  GameCanvas.setKeyEntry(57, (byte)-1, GameCanvas.keyMap[0]); break;
		case 10:
		  GameCanvas.setKeyEntry(-3, (byte)-1, GameCanvas.keyMap[0]); break;
		case 11:
		  GameCanvas.setKeyEntry(-1, (byte)-1, GameCanvas.keyMap[0]); break;
		case 12:
		  GameCanvas.setKeyEntry(-4, (byte)-1, GameCanvas.keyMap[0]); break;
		case 13:
		  GameCanvas.setKeyEntry(-2, (byte)-1, GameCanvas.keyMap[0]); break;
		case 14:
		  GameCanvas.setKeyEntry(-5, (byte)-1, GameCanvas.keyMap[0]); break;
		case 15:
		  GameCanvas.setKeyEntry(42, (byte)-1, GameCanvas.keyMap[0]); break;
		case 16:
		  GameCanvas.setKeyEntry(35, (byte)-1, GameCanvas.keyMap[0]); break;
		case 17:
		  GameCanvas.setKeyEntry(-6, (byte)-1, GameCanvas.keyMap[0]); break;
		case 18:
		  GameCanvas.setKeyEntry(-7, (byte)-1, GameCanvas.keyMap[0]);
		}

		lastTarget = -1;
		renderer.clearInput();
		break;
	  case 16:
		// Layout { 16, x, y, type, byte, unit slot, extra }; the spawn has to fill unitTable for
		// the slot before the lookup below reads its monster index.
		GameUtil.spawnActor(current[1], current[2], (short)current[3], (byte)current[4], false, true, renderer.spawnTypeFor((short)current[3]), current[5]);
		short spawnedIndex = GameUtil.unitTable[current[5]][0];
		GameUtil.monsters[spawnedIndex].extra = current[6];
		break;
	  case 17:
		// Acts only on a unit slot whose second column is 1; any other slot is left alone.
		if (GameUtil.unitTable[current[1]][1] == 1) {
		  short unitIndex = GameUtil.unitTable[current[1]][0];
		  GameUtil.monsters[unitIndex].setState((byte)-1);
		}
		break;
	  case 11:
	  case 12:
	  case 13:
	  case 14:
	  case 15:
	  case 18:
		// These opcodes run as a per-target subtask rather than here.
		queueTask(current);
		break;
	  case 19:
		// Positions are stored in 1/128 units.
		if (current[1] == -1) {
		  // Example: { 19, -1, 3, 0 } moves the player right by 3 << 7 = 384 position units;
		  // moving the player also recenters the camera on the active actor.
		  GameUtil.player.posX += (current[2] << 7);
		  GameUtil.player.posY += (current[3] << 7);
		  GameScreen3.centerCamera(GameUtil.activeActor);
		}
		else if (GameUtil.unitTable[current[1]][1] == 1) {
		  short unitIndex = GameUtil.unitTable[current[1]][0];
		  GameUtil.monsters[unitIndex].posX += (current[2] << 7);
		  GameUtil.monsters[unitIndex].posY += (current[3] << 7);
		}
		else {
		  System.out.println("this unit is not exist");
		}
		break;
	  case 20:
		if (current[1] == -1) {
		  // Absolute form of 19, { 20, unit, x, y }, with x and y in whole units.
		  GameUtil.player.posX = (current[2] << 7);
		  GameUtil.player.posY = (current[3] << 7);
		  GameScreen3.centerCamera(GameUtil.activeActor);
		}
		else if (GameUtil.unitTable[current[1]][1] == 1) {
		  short unitIndex = GameUtil.unitTable[current[1]][0];
		  GameUtil.monsters[unitIndex].posX = (current[2] << 7);
		  GameUtil.monsters[unitIndex].posY = (current[3] << 7);
		}
		else {
		  System.out.println("this unit is not exist");
		}
		break;
	  case 21:
		Actor sprite = null;
		if (current[2] == -1) {
		  sprite = GameUtil.player;
		}
		else {
		  short sourceIndex = GameUtil.unitTable[current[2]][0];
		  sprite = GameUtil.monsters[sourceIndex];
		}
		// Places unit current[1] at an offset from unit current[2], where -1 names the player in
		// both. The >> 7 drops the fraction first: posX 1000 gives 7, an offset of 2 gives 9, and
		// 9 is stored as 1152.
		int newX = (sprite.posX >> 7) + current[3];
		int newY = (sprite.posY >> 7) + current[4];
		if (current[1] == -1) {
		  GameUtil.player.posX = (newX << 7);
		  GameUtil.player.posY = (newY << 7);
		  GameScreen3.centerCamera(GameUtil.activeActor);
		}
		else if (GameUtil.unitTable[current[1]][1] == 1) {
		  short unitIndex = GameUtil.unitTable[current[1]][0];
		  GameUtil.monsters[unitIndex].posX = (newX << 7);
		  GameUtil.monsters[unitIndex].posY = (newY << 7);
		}
		else {
		  System.out.println("this unit is not exist");
		}
		break;
	  case 22:
		// current[3] picks one of three fixed starting loadouts. The stage change itself only
		// takes effect later, through leavingStage.
		switch (current[3]) {
		case 0:
		  GameUtil.world = current[3];
		  GameUtil.player.weaponId = 0;
		  GameUtil.panel.bag.clear();
		  GameUtil.panel.equipment.clear();
		  GameUtil.panel.equipment.slots[1].equip(new Item2(152));
		  GameUtil.panel.equipment.slots[5].equip(new Item2(113));
		  GameUtil.panel.equipment.slots[2].equip(new Item2(163));
		  GameUtil.panel.equipment.slots[6].equip(new Item2(126));
		  GameUtil.panel.equipment.slots[4].equip(new Item2(100));
		  GameUtil.panel.equipment.slots[0].equip(new Item2(141));
		  GameUtil.panel.bag.add(new Item2(196));

		  GameUtil.panel.charData.resetPose();
		  break;
		case 1:
		  GameUtil.world = current[3];
		  GameUtil.player.weaponId = GameUtil.defaultWeapon;
		  GameUtil.panel.bag.clear();
		  GameUtil.panel.equipment.clear();
		  GameUtil.panel.equipment.slots[1].equip(new Item2(155));
		  GameUtil.panel.equipment.slots[3].equip(new Item2(166));
		  GameUtil.panel.equipment.slots[5].equip(new Item2(116));
		  GameUtil.panel.equipment.slots[6].equip(new Item2(131));
		  GameUtil.panel.equipment.slots[4].equip(new Item2(104));
		  GameUtil.panel.equipment.slots[0].equip(new Item2(144));

		  GameUtil.panel.charData.resetPose();
		  break;
		case 2:
		  GameUtil.world = current[3];
		  GameUtil.player.weaponId = GameUtil.defaultWeapon;
		  GameUtil.panel.bag.clear();
		  GameUtil.panel.equipment.clear();
		  GameUtil.panel.equipment.slots[1].equip(new Item2(160));
		  GameUtil.panel.equipment.slots[3].equip(new Item2(170));
		  GameUtil.panel.equipment.slots[5].equip(new Item2(120));
		  GameUtil.panel.equipment.slots[6].equip(new Item2(136));
		  GameUtil.panel.equipment.slots[4].equip(new Item2(108));
		  GameUtil.panel.equipment.slots[0].equip(new Item2(148));

		  GameUtil.panel.charData.resetPose();
		}

		// Runs for any current[3]; values outside 0 to 2 keep the old world and gear but still set
		// up the stage change. Stats are recomputed after the loadout so they match the new
		// equipment.
		GameUtil.pendingMutation = 0;
		GameBalance.applyStats(GameUtil.player);
		// Example: { 22, 1, 2, 1 } leads to stage 1 at entry 2 with loadout 1.
		GameUtil.nextStage = (byte)current[1];
		GameUtil.entryPoint = current[2];
		GameUtil.leavingStage = true;
		break;
	  case 23:
		// Same layout as 16, but x and y are whole-unit offsets from the player; { 23, 20, 0, 10,
		// 2, 0, -1 } spawns type 10 twenty units right of the player into slot 0 with extra -1.
		GameUtil.spawnActor((GameUtil.player.posX >> 7) + current[1], (GameUtil.player.posY >> 7) + current[2], (short)current[3], (byte)current[4], false, true, renderer.spawnTypeFor((short)current[3]), current[5]);
		short nearIndex = GameUtil.unitTable[current[5]][0];
		GameUtil.monsters[nearIndex].extra = current[6];
		break;
	  case 26:
		GameUtil.pendingAction = -1;
		break;
	  case 27:
		GameUtil.panel.bag.addItemCount(new Item2(current[1]), current[2]);
		break;
	  case 28:
		// If the item is in the bag, swaps it between bag slot 0 and equipment slot 0, then
		// recomputes stats.
		Item2 item = GameUtil.panel.bag.findItem(current[1]);
		if (item == null)
		  break;
		int slot = 0;
		MenuScreen.swapItems(GameUtil.panel.bag.slots[slot], GameUtil.panel.bag.slots[slot].itemAt(current[1]), GameUtil.panel.equipment.slots[slot], slot);

		GameBalance.applyStats(GameUtil.player);
		break;
	  case 29:
		// Only modes 0 and 1 are accepted; other values, or the mode already set, change nothing.
		if ((current[1] < 0) || (current[1] > 1) || 
		  (GameUtil.weaponMode == current[1])) break;
		GameUtil.weaponMode = (byte)current[1];
		break;
	  case 30:
		GameUtil.holdInput = true;
		break;
	  case 31:
		GameUtil.holdInput = false;
		break;
	  case 32:
		// Operand order differs from the call: { 32, a, b, c } calls spawnDrop(c, a, b).
		GameUtil.spawnDrop(current[3], current[1], current[2]);
		break;
	  case 33:
		// Adds an NPC of type 50 at a whole-unit offset from the player, with current[3] as its
		// only parameter; { 33, 0, 0, 177 } puts it on the player.
		int effectX = (GameUtil.player.posX >> 7) + current[1];
		int effectY = (GameUtil.player.posY >> 7) + current[2];
		GameUtil.addNpc(effectX, effectY, (short)50, new int[] { current[3] });
		break;
	  case 34:
		// Operand 0 randomizes tooth, body, tail and variant, and any other operand forces variant
		// 1. Both take the pose at poseFrames.length - 2 + variant, one of the last two, and
		// switch the renderer to state 18.
		if (current[1] == 0) {
		  GameUtil.panel.charData.toothChoice = (byte)MenuScreen.randomGrade(GameUtil.panel.charData.toothFrames.length);
		  // With exactly six body frames, the body index comes from randomGrade(4) instead of the
		  // frame count.
		  if (GameUtil.panel.charData.bodyFrames.length == 6)
			GameUtil.panel.charData.bodyIndex = (byte)MenuScreen.randomGrade(4);
		  else {
			GameUtil.panel.charData.bodyIndex = (byte)MenuScreen.randomGrade(GameUtil.panel.charData.bodyFrames.length);
		  }
		  GameUtil.panel.charData.tailChoice = (byte)MenuScreen.randomGrade(GameUtil.panel.charData.tailFrames.length);

		  GameUtil.panel.charData.variant = (byte)GameUtil.randomRange(0, 1);

		  GameUtil.panel.charData.applyVariant(GameUtil.panel.charData.variant);

		  GameUtil.panel.currentNode = GameUtil.panel.charData.poseFrames[(GameUtil.panel.charData.poseFrames.length - 2 + GameUtil.panel.charData.variant)];
		  GameUtil.panel.charData.mode = 0;
		  GameUtil.panel.charData.refresh();

		  GameUtil.refreshView();
		  renderer.setState((byte)18);
		}
		else {
		  GameUtil.panel.charData.variant = 1;

		  GameUtil.panel.charData.applyVariant(GameUtil.panel.charData.variant);

		  GameUtil.panel.currentNode = GameUtil.panel.charData.poseFrames[(GameUtil.panel.charData.poseFrames.length - 2 + GameUtil.panel.charData.variant)];
		  GameUtil.panel.charData.mode = 1;
		  GameUtil.panel.charData.refresh();

		  GameUtil.refreshView();
		  renderer.setState((byte)18);
		}
		break;
	  case 35:
		GameUtil.panel.bag.use(current[1]);
		break;
	  }
	}
  }

  /**
   * Maps the opcode to a mode (11 to 0, 18 to 1, 14 to 2, 15 to 3, 13 to 4, 12 to 5) and passes
   * the operands after the target. A subtask already holding the same target is restarted in the
   * new mode rather than duplicated. A new one is appended only after start, so updateTasks never
   * ticks an unstarted subtask.
   */
  private void queueTask(int[] task) {
	int target = task[1];
	int mode = 0;
	int[] rest = null;
	if (task.length > 2) {
	  rest = new int[task.length - 2];
	  for (int i = 0; i < rest.length; i++) {
		rest[i] = task[(i + 2)];
	  }
	}
	switch (task[0]) {
	case 18:
	  mode = 1;
	  break;
	case 15:
	  mode = 3;
	  break;
	case 13:
	  mode = 4;
	  break;
	case 12:
	  mode = 5;
	  break;
	case 14:
	  mode = 2;
	  break;
	case 11:
	  mode = 0;
	}

	ScriptSubtask subtask = null;
	int found = 0;
	for (int j = 0; j < subtasks.size(); j++) {
	  subtask = (ScriptSubtask)subtasks.elementAt(j);
	  if (target == ScriptSubtask.targetOf(subtask)) {
		found = 1;
		break;
	  }
	}
	if (found == 0) {
	  subtask = new ScriptSubtask(this, target);
	}
	subtask.start(mode, rest);
	if (found == 0) {
	  subtasks.addElement(subtask);
	}
  }

  /**
   * Ticks subtasks in order and drops finished ones; i-- keeps the index on the element that
   * shifts into the freed place, so none is skipped.
   */
  private void updateTasks()
  {
	ScriptSubtask subtask = null;
	for (int i = 0; i < subtasks.size(); i++) {
	  subtask = (ScriptSubtask)subtasks.elementAt(i);
	  subtask.tick();
	  if (subtask.isDone())
		subtasks.removeElementAt(i--);
	}
  }

  /**
   * Restores each done flag from the constructor snapshot (true becomes 0, false becomes 1),
   * restores the full key table and rewinds pc so the next run starts over; script and subtasks
   * are left as they are.
   */
  public final void reset()
  {
	for (int i = 0; i < flags.length; i++)
	{
	  scriptTable[i][0][2] = !flags[i] ? 1 : 0;
	}

	GameCanvas.keyMap[0] = GameCanvas.buildKeyTable();
	pc = 0;
	GameUtil.running = false;
	GameUtil.tipStep = 0;
	renderer.clearInput();
  }

  /**
   * Writes one int per script in table order; loadState reads the same count in the same order, so
   * both sides must see the same table.
   */
  public static void saveState(DataOutputStream out) throws Exception
  {
	for (int i = 0; i < scriptTable.length; i++) {
	  out.writeInt(scriptTable[i][0][2]);
	}
  }

  public static void loadState(DataInputStream in)
	throws Exception
  {
	for (int i = 0; i < scriptTable.length; i++)
	{
	  scriptTable[i][0][2] = in.readInt();
	}
  }

  /**
   * Reached from the end marker once no subtasks remain; it rewinds pc to 0 but leaves script set.
   */
  public final void finish()
  {
	GameCanvas.keyMap[0] = GameCanvas.buildKeyTable();
	pc = 0;
	GameUtil.running = false;
	// The cutscene is over: the next script zone (GameState.updateScriptZone) may fire.
	GameState.zoneScriptRunning = false;
  }

  /**
   * Finds the script registered under (group, key); the pair must be registered in scriptIndex.
   */
  public static int[][] getEntry(int group, int key)
  {
	// An unregistered pair reads the default 0 and returns the first script; a group of 70 or
	// more, or a key of 128 or more, throws.
	return scriptTable[scriptIndex[group][key]];
  }

  /**
   * Clears lastTarget before returning, whatever the kind, so a recorded key counts only for the
   * check that follows it. Unit operands use -1 for the player, or else a slot whose column 1 is
   * 1; a dead slot is reported and fails the test.
   */
  private boolean checkCondition(int kind, int[] params) {
	boolean condition = false;
	Actor actor = null;
	Actor target = null;
	switch (kind) {
	case 0:
	  // -5 scans the actor array for a live actor of kind 42 whose param matches, stopping after
	  // npcCount non-null entries.
	  if (params[0] == -5) {
		int totalCount = 0;
		for (int i = 0; i < GameUtil.npcs.length; i++)
		{
		  if (GameUtil.npcs[i] != null) {
			if ((GameUtil.npcs[i].state != -1) && 
			  (GameUtil.npcs[i].type == 42) && (GameUtil.npcs[i].target == params[1]))
			{
			  condition = true;
			}
			totalCount++;
		  }
		  // The count check also runs on null entries, so with npcCount 0 the scan stops after the
		  // first index.
		  if (totalCount >= GameUtil.npcCount)
		  {
			break;
		  }
		}
		break;
	  }
	  if (params[0] == -1) {
		actor = GameUtil.player;
	  } else if (GameUtil.unitTable[params[0]][1] == 1) {
		short unitIndex = GameUtil.unitTable[params[0]][0];
		actor = GameUtil.monsters[unitIndex];
	  } else {
		System.out.println("this unit is not exist");
	  }
	  if (actor != null) {
		// Operand 127 tests the player's flagged field, whichever unit was named; any other value
		// must equal the actor's state.
		if (params[1] == 127) {
		  if (GameUtil.player.flagged)
			condition = true;
		}
		else if (actor.state == params[1])
		{
		  condition = true;
		}
	  }
	  break;
	case 1:
	  if (params[0] == -1) {
		actor = GameUtil.player;
	  } else if (GameUtil.unitTable[params[0]][1] == 1) {
		short unitIndex = GameUtil.unitTable[params[0]][0];
		actor = GameUtil.monsters[unitIndex];
	  } else {
		System.out.println("this unit is not exist");
	  }
	  // Kind 1 compares stateCode rather than state.
	  if (actor != null && actor.stateCode == params[1]) {
		condition = true;
	  }
	  break;
	case 2:
	  // Kind 2 holds once the slot's column 1 is 0.
	  if (GameUtil.unitTable[params[0]][1] == 0) {
		condition = true;
	  }
	  break;
	case 4:
	  // Direction keys also accept their numeric keypad counterparts.
	  int keypadKey = 0;
	  switch (params[0]) {
	  case 10:
		keypadKey = 4;
		break;
	  case 11:
		keypadKey = 2;
		break;
	  case 12:
		keypadKey = 6;
		break;
	  case 13:
		keypadKey = 8;
		break;
	  case 14:
		keypadKey = 5;
		break;
	  }
	  // Example: a wait on index 13 passes when lastTarget is 13 or keypad digit 8.
	  if (lastTarget == params[0])
	  {
		condition = true;
		lastTarget = -1;
	  }
	  else if ((keypadKey != 0) && (lastTarget == keypadKey))
	  {
		condition = true;
		lastTarget = -1;
	  }
	  break;
	case 6:
	  if (GameUtil.weaponMode == params[0])
	  {
		condition = true;
	  }
	  break;
	// Kind 5 takes { unit, four box values } and passes when the unit collides at that box; -2, -3
	// and -4 name the pet only while petMode is 0, 1 or 2 respectively.
	case 5:
	  switch (params[0]) {
	  case -1:
		target = GameUtil.player;
		break;
	  case -2:
		if (GameUtil.petMode == 0)
		  target = GameUtil.pet;
		else
		  System.out.println("this unit is not exist");
		break;
	  case -3:
		if (GameUtil.petMode == 1)
		  target = GameUtil.pet;
		else
		  System.out.println("this unit is not exist");
		break;
	  case -4:
		if (GameUtil.petMode == 2)
		  target = GameUtil.pet;
		else
		  System.out.println("this unit is not exist");
		break;
	  default:
		if (GameUtil.unitTable[params[0]][1] == 1) {
		  short unitIndex = GameUtil.unitTable[params[0]][0];
		  target = GameUtil.monsters[unitIndex];
		} else {
		  System.out.println("this unit is not exist");
		}
	  }
	  if ((target != null) && 
		(target.collidesAt(0, params[1], params[2], params[3], params[4], false))) {
		condition = true;
	  }
	  break;
	case 3:
	  // Kind 3 reads no params and holds when monsterCount is 0.
	  if (GameUtil.monsterCount == 0) {
		condition = true;
	  }
	  break;
	case 7:
	  // Kind 7 tests whether the active actor has type 99; params[0] of 1 inverts the result.
	  if (GameUtil.activeActor.type == 99)
		condition = true;
	  if (params[0] == 1) {
		condition = !condition;
	  }
	}
	lastTarget = -1;
	return condition;
  }


  /**
   * Static accessors for a runner's renderer and owner.
   */
  public static GameScreen3 getRenderer(ScriptRunner runner)
  {
    return runner.renderer;
  }

  public static GameCanvas getOwner(ScriptRunner runner)
  {
    return runner.owner;
  }
}
