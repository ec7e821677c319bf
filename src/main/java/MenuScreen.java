import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu and the player's possessions: bag, equipment, shop, look, quests and records.
 */
public final class MenuScreen {
	public GameScreen3 game = null;
	public ItemPanel bag = null;
	public ItemPanel equipment = null;
	public ItemPanel storePanel = null;
	public CharData charData = null;
	public int currentNode = 0;
	public QuestLog quests = null;
	public RecordLog record = null;
	public KillLog kills = null;
	public TaskLog taskData = null;
	public Sprite faceImage = null;
	public Sprite evolveIcon = null;
	public Sprite[] moneyDigits = null;
	public boolean finished = true;
	public boolean exitRequested = false;

	public MenuScreen(GameScreen3 game) {
		this.game = game;
		this.bag = new ItemPanel(4, 12);
		this.equipment = new ItemPanel(7, 1);
		this.storePanel = new ItemPanel(1, 18);
		this.charData = new CharData();
		this.quests = new QuestLog();
		this.record = new RecordLog();
		this.kills = new KillLog();
		this.taskData = new TaskLog();
	}

	public final void init() {
	}

	public final void reset() {
	}

	public final void save(DataOutputStream out) throws IOException {
	}

	public final void load(DataInputStream in) throws IOException {
	}

	public final void paint(Graphics g) {
	}

	public final void showPage(int page) {
	}

	public final Item2 getSlot(int slot) {
		return null;
	}

	public final void showBubble(String text) {
	}

	public static int randomGrade(int n) {
		return GameUtil.randomRange(0, n - 1);
	}

	public static void swapItems(ItemList from, Item2 item, ItemList to, int slot) {
	}
}
