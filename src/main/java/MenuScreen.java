/*
 * Runs the pages of the in-game menu and owns what the player carries: an eight-page bag, seven
 * one-entry equipment slots, the shop list, the look and four logs. paint dispatches on page to
 * one paint method per page, and each of these both draws its page and reads that frame's key
 * presses. Every page change goes through open, and leaving goes through back or close. cursor is
 * shared by all pages, and tab serves both the bag tabs and the slot of the equipment chooser.
 * save and load write and read the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu and the player's possessions: bag, equipment, shop list, look, quests and
 * records. GameScreen3 draws it in state 16 (paint) and goes back to the field once finished is
 * set. Pages: 0 main (bag, equipment, save, title), 5 the town NPC (talk, quest, teleport, shop,
 * exchange, sell, forge), 9 teleport; the others are opened from these. Keys: the move group is
 * OK, the attack group back, the menu/confirm groups previous/next tab, the scroll groups move
 * the cursor.
 */
public final class MenuScreen {
	/**
	 * Values of page. paint dispatches on them, and back treats PAGE_ITEM and PAGE_CHOOSE
	 * specially.
	 */
	public static final int PAGE_MAIN = 0;
	public static final int PAGE_BAG = 1;
	public static final int PAGE_EQUIP = 2;
	public static final int PAGE_SHOP = 3;
	public static final int PAGE_EXCHANGE = 4;
	public static final int PAGE_NPC = 5;
	public static final int PAGE_FORGE = 6;
	public static final int PAGE_CHOOSE = 7;
	public static final int PAGE_TITLE = 8;
	public static final int PAGE_TELEPORT = 9;
	public static final int PAGE_ITEM = 10;

	/**
	 * Tab labels: indexes 0..6 go with the equipment kinds and slots, and index 7 with bag page 7.
	 * paintTabs draws all eight and paintEquip the first seven.
	 */
	public static final String[] PART_NAMES = {
		"\u89d2", "\u9ccd", "\u811a", "\u5934\u9970", "\u7259\u9f7f", "\u8eab\u4f53", "\u5c3e\u5df4", "\u9053\u5177"
	};
	/**
	 * Rows of the main page. paintMain acts on cursor 0..4 in this order, so reordering the rows
	 * needs its switch changed too.
	 */
	public static final String[] MAIN_ROWS = {
		"\u80cc\u5305", "\u88c5\u5907", "\u5b58\u6863", "\u8fd4\u56de\u6807\u9898", "\u7ee7\u7eed\u6e38\u620f"
	};
	/**
	 * Labels indexed by an action code in Dialog.actions. paintNpc shows an empty label for a code
	 * outside 0..6.
	 */
	public static final String[] NPC_OPTIONS = {
		"\u5bf9\u8bdd", "\u4efb\u52a1", "\u4f20\u9001", "\u5546\u5e97", "\u5151\u6362", "\u51fa\u552e", "\u953b\u9020"
	};
	/**
	 * Item id counted and spent as the currency of the exchange page, and shown on the main page.
	 */
	public static final int ORE_ID = 181;
	/**
	 * Upgrade level at which the forge shows MAX and refuses further upgrades.
	 */
	public static final int MAX_FORGE_LEVEL = 5;
	/**
	 * Pixel pitch of list rows; the highlight bar is two pixels shorter.
	 */
	public static final int ROW_HEIGHT = 20;

	public GameScreen3 game = null;
	public ItemPanel bag = null;
	public ItemPanel equipment = null;
	/**
	 * Shop list read by both the buy and the exchange page. open calls
	 * GameUtil.refreshInventoryItems before either page shows.
	 */
	public ItemPanel storePanel = null;
	public CharData charData = null;
	public int currentNode = 0;
	public QuestLog quests = null;
	public RecordLog record = null;
	public KillLog kills = null;
	public TaskLog taskData = null;
	public Sprite faceImage = null;
	public Sprite evolveIcon = null;
	public Sprite[] keyIcons = null;
	/**
	 * True while the menu is closed. paint does nothing then, and showBubble sends its text to the
	 * floating texts instead.
	 */
	public boolean finished = true;
	/**
	 * When true at the end of paint, the menu closes. useFromBag skips its back step while it is
	 * set.
	 */
	public boolean exitRequested = false;

	/**
	 * Open page, the page the menu was opened on (back from it closes the menu), row cursor, bag
	 * tab (also the slot of the equipment chooser), shop tab (0 buy, 1 sell) and the item picked.
	 */
	public int page = PAGE_MAIN;
	public int rootPage = PAGE_MAIN;
	public int cursor = 0;
	public int tab = 0;
	public int shopTab = 0;
	public Item2 pickedItem = null;
	/**
	 * Stage list of the teleport page. It is built when that page opens, and paintTeleport
	 * rebuilds it when it is null.
	 */
	public int[] rows = null;
	/**
	 * The NPC's current line. showPage sets it from talkTarget.pick, and the talk option replaces
	 * it.
	 */
	public String talkText = null;
	/**
	 * Message shown over the menu and the frames it has left. showBubble starts the count at 30,
	 * and paintBubble counts it down.
	 */
	public String bubbleText = null;
	public int bubbleTimer = 0;

	/**
	 * Bag of 8 pages with 12 entries each, equipment of 7 pages with one entry each so a slot
	 * holds one item, and a shop of one page with 18 entries.
	 */
	public MenuScreen(GameScreen3 game) {
		this.game = game;
		this.bag = new ItemPanel(8, 12);
		this.equipment = new ItemPanel(7, 1);
		this.storePanel = new ItemPanel(1, 18);
		this.charData = new CharData();
		this.quests = new QuestLog();
		this.record = new RecordLog();
		this.kills = new KillLog();
		this.taskData = new TaskLog();
	}

	/**
	 * Key and tip icons 0..9, 10 (*) and 11 (#), loaded once.
	 */
	public final void init() {
		// The sprites are loaded only on the first call; later calls keep them.
		if (this.keyIcons == null) {
			this.keyIcons = new Sprite[12];
			for (int i = 0; i < 10; i++) {
				this.keyIcons[i] = GameUtil.loadImage("sdnumberdown" + i + ".png");
			}
			this.keyIcons[10] = GameUtil.loadImage("sdnumberdownstar.png");
			this.keyIcons[11] = GameUtil.loadImage("sdnumberdownpound.png");
		}
	}

	/**
	 * Empties the possessions and logs for a new game and leaves the menu closed with no bubble.
	 */
	public final void reset() {
		this.bag.clear();
		this.equipment.clear();
		this.storePanel.clear();
		this.charData.resetPose();
		this.currentNode = 0;
		this.quests.reset();
		this.record.reset();
		this.kills.reset();
		this.taskData.reset();
		GameUtil.quickItem1 = -1;
		GameUtil.quickItem2 = -1;
		GameUtil.quickItem1Icon = -1;
		GameUtil.quickItem2Icon = -1;
		this.finished = true;
		this.exitRequested = false;
		this.bubbleText = null;
	}

	/**
	 * Layout (read back by load in the same order): bag and equipment pages (entry count, then per
	 * entry the item id, its stack count and Item2.writeTo), the look, quests, reached stages,
	 * kills, obtained items, and the two quick items with their icons.
	 */
	public final void save(DataOutputStream out) throws IOException {
		// The order here must match load exactly, or every later field is read from the wrong
		// bytes.
		writePanel(out, this.bag);
		writePanel(out, this.equipment);
		this.charData.write(out);
		this.quests.write(out);
		this.record.write(out);
		this.kills.write(out);
		this.taskData.write(out);
		// Quick items are written as 16-bit values and read back sign-extended by readShort, so -1
		// survives the round trip.
		out.writeShort(GameUtil.quickItem1);
		out.writeShort(GameUtil.quickItem2);
		out.writeShort(GameUtil.quickItem1Icon);
		out.writeShort(GameUtil.quickItem2Icon);
	}

	/**
	 * Reads in save's order. readPanel empties each page before reading its entries.
	 */
	public final void load(DataInputStream in) throws IOException {
		readPanel(in, this.bag);
		readPanel(in, this.equipment);
		this.charData.read(in);
		this.quests.read(in);
		this.record.read(in);
		this.kills.read(in);
		this.taskData.read(in);
		GameUtil.quickItem1 = in.readShort();
		GameUtil.quickItem2 = in.readShort();
		GameUtil.quickItem1Icon = in.readShort();
		GameUtil.quickItem2Icon = in.readShort();
	}

	/**
	 * For each page: the entry count as a byte, then for each entry its id and stack count as
	 * shorts followed by the item's own data. Exceptions from writeTo other than IOException are
	 * wrapped, so callers only see IOException.
	 */
	private static void writePanel(DataOutputStream out, ItemPanel panel) throws IOException {
		for (int p = 0; p < panel.slots.length; p++) {
			ItemList list = panel.slots[p];
			// The count fits in one byte because the pages have at most 12 entries.
			out.writeByte(list.size);
			for (int i = 0; i < list.size; i++) {
				out.writeShort(list.items[i].id);
				out.writeShort(list.counts[i]);
				try {
					list.items[i].writeTo(out);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
		}
	}

	/**
	 * Reads the layout writePanel wrote, page by page. Entries past the page's capacity are still
	 * read, which keeps the stream aligned, but they are dropped.
	 */
	private static void readPanel(DataInputStream in, ItemPanel panel) throws IOException {
		for (int p = 0; p < panel.slots.length; p++) {
			ItemList list = panel.slots[p];
			list.clear();
			// readByte is signed, so counts up to 127 come back as written.
			int size = in.readByte();
			for (int i = 0; i < size; i++) {
				Item2 item = new Item2(in.readShort());
				int count = in.readShort();
				try {
					item.readFrom(in);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
				// For example, 14 saved entries on a 12-entry page: entries 12 and 13 are consumed
				// but not stored, and size stays 12.
				if (i < list.items.length) {
					list.items[i] = item;
					list.counts[i] = count;
					list.size = i + 1;
				}
			}
		}
	}

	/**
	 * Opens the menu on a page: 0 main, 5 the NPC being talked to (GameUtil.talkTarget), 9
	 * teleport.
	 */
	public final void showPage(int page) {
		this.finished = false;
		this.exitRequested = false;
		this.rootPage = page;
		this.bubbleText = null;
		// The NPC line is fetched once when the page opens; after that, only the talk option
		// changes it.
		if (page == PAGE_NPC && GameUtil.talkTarget != null) {
			this.talkText = GameUtil.getText(GameUtil.talkTarget.pick);
		}
		open(page);
	}

	/**
	 * The cursor always starts at 0 here. Callers that want another row set the cursor after this
	 * call, as back and paintChoose do.
	 */
	private void open(int page) {
		this.page = page;
		this.cursor = 0;
		this.rows = null;
		switch (page) {
			case PAGE_SHOP:
			case PAGE_EXCHANGE:
				GameUtil.refreshInventoryItems();
				break;
			case PAGE_TELEPORT:
				this.rows = teleportStages();
				break;
		}
	}

	/**
	 * Clearing held and pressed keys keeps the key press that closed the menu from being read
	 * again after it.
	 */
	private void close() {
		this.finished = true;
		this.page = PAGE_MAIN;
		this.pickedItem = null;
		this.game.clearInput();
	}

	/**
	 * Back: an item page returns to its list, a page opened from the root to the root, the root
	 * closes the menu.
	 */
	private void back() {
		// The bag page takes its cursor back from its own ItemList, so the row the item came from
		// is kept.
		if (this.page == PAGE_ITEM) {
			open(PAGE_BAG);
			return;
		}
		// Returns to the equipment page with the cursor on the slot the chooser was opened for.
		if (this.page == PAGE_CHOOSE) {
			open(PAGE_EQUIP);
			this.cursor = this.tab;
			return;
		}
		if (this.page == this.rootPage) {
			close();
		} else {
			open(this.rootPage);
		}
	}

	/**
	 * Returns the item equipped in slot 0..6, or null for an empty or out-of-range slot.
	 */
	public final Item2 getSlot(int slot) {
		if (slot < 0 || slot >= this.equipment.slots.length) {
			return null;
		}
		ItemList list = this.equipment.slots[slot];
		return list.size > 0 ? list.items[0] : null;
	}

	/**
	 * A message over the open menu; with the menu closed it goes to the floating texts.
	 */
	public final void showBubble(String text) {
		if (this.finished) {
			GameUtil.spawnFloatingText((byte) 11, 0, 0, 0, text);
			return;
		}
		this.bubbleText = text;
		// The bubble stays for 30 painted frames.
		this.bubbleTimer = 30;
	}

	/**
	 * Returns randomRange(0, n - 1), which mutate uses as an index into a frame list of length n.
	 */
	public static int randomGrade(int n) {
		return GameUtil.randomRange(0, n - 1);
	}

	/**
	 * Moves item from a bag page into an equipment slot; the item that was there goes back to the
	 * bag page. The caller recomputes the stats.
	 */
	public static void swapItems(ItemList from, Item2 item, ItemList to, int slot) {
		if (item == null || from == null || to == null) {
			return;
		}
		// The old item is taken before equip clears the slot.
		Item2 old = to.size > 0 ? to.items[0] : null;
		// The item leaves its bag page before the old item comes back, so the entry it frees can
		// take the old one.
		from.remove(item);
		to.equip(item);
		if (old != null) {
			from.add(old);
		}
	}

	// ---------------------------------------------------------------- input

	private boolean pressed(byte[] keys) {
		return this.game.wasPressedAny(keys);
	}

	/**
	 * Moves the cursor over count rows with the scroll keys (wrapping).
	 */
	private void moveCursor(int count) {
		// With no rows the cursor rests at 0.
		if (count <= 0) {
			this.cursor = 0;
			return;
		}
		if (pressed(GameCanvas.KEY_UP)) {
			// Adding count - 1 instead of subtracting 1 keeps the result non-negative: with 5
			// rows, cursor 0 goes to 4.
			this.cursor = (this.cursor + count - 1) % count;
		} else if (pressed(GameCanvas.KEY_DOWN)) {
			this.cursor = (this.cursor + 1) % count;
		}
		// Pulls back a cursor left beyond a list that shrank, for example after a sale: cursor 4
		// over 3 rows with no key pressed becomes 2.
		if (this.cursor >= count) {
			this.cursor = count - 1;
		}
	}

	// ---------------------------------------------------------------- paint

	/**
	 * Draws the open page and handles its keys.
	 */
	public final void paint(Graphics g) {
		if (this.finished) {
			return;
		}
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.smallFont);
		switch (this.page) {
			case PAGE_MAIN:
				paintMain(g);
				break;
			case PAGE_BAG:
				paintBag(g);
				break;
			case PAGE_EQUIP:
				paintEquip(g);
				break;
			case PAGE_SHOP:
				paintShop(g);
				break;
			case PAGE_EXCHANGE:
				paintExchange(g);
				break;
			case PAGE_NPC:
				paintNpc(g);
				break;
			case PAGE_FORGE:
				paintForge(g);
				break;
			case PAGE_CHOOSE:
				paintChoose(g);
				break;
			case PAGE_TITLE:
				paintTitle(g);
				break;
			case PAGE_TELEPORT:
				paintTeleport(g);
				break;
			case PAGE_ITEM:
				paintItem(g);
				break;
		}
		// The page handler may have closed the menu; back, the bubble and the exit check are
		// skipped then.
		if (this.finished) {
			return;
		}
		// Back is read once per frame, after the page handler, whatever page is open.
		if (pressed(GameCanvas.KEY_BACK)) {
			back();
		}
		paintBubble(g);
		// The exit request is honoured only after this frame's bubble has been drawn.
		if (this.exitRequested) {
			this.exitRequested = false;
			close();
		}
	}

	/**
	 * Panel background with a double border, the title centred at the top and the two soft-key
	 * labels in the bottom corners.
	 */
	private void paintFrame(Graphics g, String title) {
		g.setColor(1646120);
		g.fillRect(8, 24, 224, 276);
		g.setColor(2699843);
		g.drawRect(8, 24, 223, 275);
		g.setColor(10520145);
		g.drawRect(10, 26, 219, 271);
		GameUtil.drawText(g, title, 120, 30, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
		GameUtil.drawText(g, "\u786e\u5b9a", 4, 316, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
		GameUtil.drawText(g, "\u8fd4\u56de", 236, 316, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
	}

	/**
	 * Rows of text from y, the cursor row highlighted; scrolls so the cursor stays visible.
	 */
	private void paintRows(Graphics g, String[] texts, int x, int y, int visible) {
		int first = firstRow(this.cursor, texts.length, visible);
		for (int i = first; i < texts.length && i < first + visible; i++) {
			int rowY = y + (i - first) * ROW_HEIGHT;
			if (i == this.cursor) {
				g.setColor(4873349);
				// The bar width 232 - x ends at the same right edge for any x.
				g.fillRect(x - 4, rowY - 2, 232 - x, ROW_HEIGHT - 2);
			}
			g.setColor(i == this.cursor ? 16776960 : 16777215);
			g.drawString(texts[i], x, rowY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Returns the lowest first visible row that still shows the cursor. Cursor 10 over 14 rows
	 * with 8 visible gives 3, showing rows 3..10, and cursor 2 gives 0. The second test only bites
	 * when the cursor sits past the end of the list.
	 */
	private static int firstRow(int cursor, int count, int visible) {
		int first = cursor - visible + 1;
		if (first < 0) {
			first = 0;
		}
		if (first > count - visible && count > visible) {
			first = count - visible;
		}
		return first;
	}

	/**
	 * The entries of a list: icon and count (drawSkillCard), name and, when price is not 0, the
	 * price of each (1 shop price, 2 sell price, 3 ore cost).
	 */
	private void paintItems(Graphics g, ItemList list, int y, int visible, int price) {
		// An empty list shows a centred placeholder instead of rows.
		if (list.size == 0) {
			g.setColor(8421504);
			g.drawString("\u7a7a", 120, y + 4, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		int first = firstRow(this.cursor, list.size, visible);
		for (int i = first; i < list.size && i < first + visible; i++) {
			Item2 item = list.items[i];
			int rowY = y + (i - first) * ROW_HEIGHT;
			if (i == this.cursor) {
				g.setColor(4873349);
				g.fillRect(14, rowY - 2, 212, ROW_HEIGHT - 2);
			}
			GameUtil.drawSkillCard(g, 16, rowY - 4, item, list.counts[i], this.game.canvas.levelNumbers);
			g.setColor(i == this.cursor ? 16776960 : 16777215);
			g.drawString(itemTitle(item), 40, rowY, Graphics.TOP | Graphics.LEFT);
			// The stack count is shown only without a price column, so the two never share the
			// right edge.
			if (list.counts[i] > 1 && price == 0) {
				g.drawString("x" + list.counts[i], 222, rowY, Graphics.TOP | Graphics.RIGHT);
			}
			if (price != 0) {
				g.drawString(String.valueOf(priceOf(item, price)), 222, rowY, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	/**
	 * The item's name, with "+N" once the forge has upgraded it.
	 */
	private static String itemTitle(Item2 item) {
		String name = GameUtil.itemName(item.id);
		// A missing name gives an empty title, so concatenation and drawing still work.
		if (name == null) {
			name = "";
		}
		if (item.stats != null && item.stats.upgradeLevel > 0) {
			return "+" + item.stats.upgradeLevel + " " + name;
		}
		return name;
	}

	/**
	 * Code 1 is the value, code 2 half the value rounded down (7 gives 3, as sell pays), and code
	 * 3 the ore cost from GameUtil.getItemCost by item index; any other code gives 0.
	 */
	private static int priceOf(Item2 item, int price) {
		switch (price) {
			case 1:
				return item.value;
			case 2:
				return item.value / 2;
			case 3:
				return GameUtil.getItemCost(item.index);
		}
		return 0;
	}

	/**
	 * The wrapped description lines of an item from y.
	 */
	private void paintInfo(Graphics g, Item2 item, int y) {
		if (item == null) {
			return;
		}
		g.setColor(2699843);
		g.drawLine(14, y - 4, 226, y - 4);
		g.setColor(16777215);
		// The title, then description3 and description when present, each starting a new line, all
		// wrapped to 204 pixels.
		String[] lines = GameUtil.wrapText(itemTitle(item) + "\n" + (item.description3 == null ? "" : item.description3 + "\n")
				+ (item.description == null ? "" : item.description), 204, GameCanvas.smallFont, true);
		// Lines stop before y 292 so the text stays inside the frame.
		for (int i = 0; lines != null && i < lines.length && y + i * GameCanvas.fontHeight < 292; i++) {
			g.drawString(lines[i], 18, y + i * GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintBubble(Graphics g) {
		if (this.bubbleText == null) {
			return;
		}
		// The box is 16 pixels wider than the text and centred on x 120.
		int w = GameCanvas.smallFont.stringWidth(this.bubbleText) + 16;
		g.setColor(0);
		g.fillRect(120 - w / 2, 140, w, GameCanvas.fontHeight + 10);
		g.setColor(16777215);
		g.drawRect(120 - w / 2, 140, w - 1, GameCanvas.fontHeight + 9);
		g.drawString(this.bubbleText, 120, 145, Graphics.TOP | Graphics.HCENTER);
		// Counts down once per painted frame and removes the bubble at 0.
		if (--this.bubbleTimer <= 0) {
			this.bubbleText = null;
		}
	}

	// ---------------------------------------------------------------- page 0: main

	private void paintMain(Graphics g) {
		paintFrame(g, "\u83dc\u5355");
		Monster p = GameUtil.player;
		int y = 54;
		g.setColor(16777215);
		g.drawString("\u7b49\u7ea7 " + GameBalance.playerLevel, 18, y, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u7ecf\u9a8c " + GameBalance.playerExp + "/" + GameBalance.expToNextLevel, 120, y, Graphics.TOP | Graphics.LEFT);
		// Without a player the hp, mp, attack and defense lines are left out.
		if (p != null) {
			g.drawString("\u751f\u547d " + p.hp + "/" + p.maxHp, 18, y + 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u80fd\u91cf " + p.mp + "/" + p.maxMp, 120, y + 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u653b\u51fb " + p.attackLow, 18, y + 32, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u9632\u5fa1 " + p.defense, 120, y + 32, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("\u8fdb\u5316\u503c " + GameBalance.evolvePoints, 18, y + 48, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u539f\u77f3 " + this.bag.countOf(ORE_ID), 120, y + 48, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u51fb\u8d25 " + this.kills.total(), 18, y + 64, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u6536\u96c6 " + this.taskData.total(), 120, y + 64, Graphics.TOP | Graphics.LEFT);
		paintRows(g, MAIN_ROWS, 30, 150, MAIN_ROWS.length);
		moveCursor(MAIN_ROWS.length);
		// The rows act only on OK.
		if (!pressed(GameCanvas.KEY_OK)) {
			return;
		}
		switch (this.cursor) {
			case 0:
				this.tab = 0;
				open(PAGE_BAG);
				break;
			case 1:
				open(PAGE_EQUIP);
				break;
			case 2:
				// Saves and then confirms with a bubble while the menu stays open.
				GameCanvas.saveGame();
				showBubble("\u5b58\u6863\u5b8c\u6210");
				break;
			case 3:
				open(PAGE_TITLE);
				break;
			case 4:
				close();
				break;
		}
	}

	// ---------------------------------------------------------------- bag

	private void paintBag(Graphics g) {
		paintFrame(g, "\u80cc\u5305");
		paintTabs(g);
		ItemList list = this.bag.slots[this.tab];
		// Each tab's cursor lives in its own ItemList, so every tab remembers its row.
		this.cursor = list.cursor;
		paintItems(g, list, 74, 8, 0);
		paintInfo(g, list.selected(), 240);
		// A tab change returns at once, so no cursor move or OK is handled in the same frame.
		if (pressed(GameCanvas.KEY_LEFT)) {
			this.tab = (this.tab + this.bag.slots.length - 1) % this.bag.slots.length;
			return;
		}
		if (pressed(GameCanvas.KEY_RIGHT)) {
			this.tab = (this.tab + 1) % this.bag.slots.length;
			return;
		}
		moveCursor(list.size);
		// The moved cursor is stored back into the list.
		list.cursor = this.cursor;
		if (pressed(GameCanvas.KEY_OK) && list.selected() != null) {
			this.pickedItem = list.selected();
			open(PAGE_ITEM);
		}
	}

	private void paintTabs(Graphics g) {
		// Eight tabs of 27 pixels from x 12; the last ends at 12 + 7 * 27 + 25 = 226. Only the
		// first character of each label is drawn.
		int w = 27;
		for (int i = 0; i < PART_NAMES.length; i++) {
			int x = 12 + i * w;
			g.setColor(i == this.tab ? 4873349 : 2699843);
			g.fillRect(x, 48, w - 2, 18);
			g.setColor(i == this.tab ? 16776960 : 16777215);
			String name = PART_NAMES[i].length() > 1 ? PART_NAMES[i].substring(0, 1) : PART_NAMES[i];
			g.drawString(name, x + (w - 2) / 2, 50, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * What can be done with the picked bag item: equip (kinds 0..6); use or set as quick item *
	 * or # (kinds 7 and 8, the items GameUtil.useItem handles); nothing for materials.
	 */
	private String[] itemActions(Item2 item) {
		// Kinds 0..6 match the equipment slots one to one.
		if (item.kind >= 0 && item.kind < this.equipment.slots.length) {
			return new String[] { "\u88c5\u5907" };
		}
		if (item.kind == 7 || item.kind == 8) {
			return new String[] { "\u4f7f\u7528", "\u8bbe\u4e3a\u5feb\u6377\u952e*", "\u8bbe\u4e3a\u5feb\u6377\u952e#" };
		}
		return new String[0];
	}

	private void paintItem(Graphics g) {
		Item2 item = this.pickedItem;
		// If no item is picked, the page falls back to the bag.
		if (item == null) {
			back();
			return;
		}
		paintFrame(g, itemTitle(item));
		String[] actions = itemActions(item);
		paintRows(g, actions, 30, 56, actions.length);
		paintInfo(g, item, 60 + actions.length * ROW_HEIGHT);
		moveCursor(actions.length);
		// Materials have no actions, so OK does nothing for them.
		if (!pressed(GameCanvas.KEY_OK) || actions.length == 0) {
			return;
		}
		// Equipment has the single equip action, so the cursor is not read.
		if (item.kind >= 0 && item.kind < this.equipment.slots.length) {
			equipFromBag(item);
			back();
			return;
		}
		switch (this.cursor) {
			case 0:
				useFromBag(item);
				break;
			case 1:
			case 2:
				// Cursor 1 and 2 become slot 0 and 1 of setQuickItem.
				GameUtil.setQuickItem(item.id, item.index, (short) (this.cursor - 1));
				showBubble("\u5df2\u8bbe\u4e3a\u5feb\u6377\u952e" + (this.cursor == 1 ? "*" : "#"));
				back();
				break;
		}
	}

	private void equipFromBag(Item2 item) {
		// The item's kind is both its equipment slot and, for kinds 0..6, its bag page. The stats
		// are recomputed straight away.
		int slot = item.kind;
		swapItems(this.bag.slots[this.bag.pageOf(item)], item, this.equipment.slots[slot], slot);
		GameBalance.applyStats(GameUtil.player);
		showBubble("\u5df2\u88c5\u5907" + itemTitle(item));
	}

	/**
	 * GameUtil.useItem decides; the item goes only when used. A mutation stone (pendingMutation)
	 * gives the player a new random look while the evolve animation plays.
	 */
	private void useFromBag(Item2 item) {
		boolean used = this.bag.useItem(item);
		// The flag is checked right after the use, so only a mutation stone used in this call
		// changes the look.
		if (used && GameUtil.pendingMutation == 1) {
			mutate();
		}
		// When the use asked to close the menu, staying on the item page is left to that close.
		if (!this.exitRequested) {
			back();
		}
	}

	private void mutate() {
		// The flag is cleared first, so one stone gives one new look. The random entries come from
		// the current world's lists; refresh keeps them inside those lists and copies them to the
		// part indexes before the view is rebuilt.
		GameUtil.pendingMutation = 0;
		this.charData.toothChoice = (byte) randomGrade(this.charData.toothFrames.length);
		this.charData.bodyIndex = (byte) randomGrade(this.charData.bodyFrames.length);
		this.charData.tailChoice = (byte) randomGrade(this.charData.tailFrames.length);
		this.charData.refresh();
		GameUtil.refreshView();
	}

	// ---------------------------------------------------------------- equipment

	private void paintEquip(Graphics g) {
		paintFrame(g, "\u88c5\u5907");
		int slots = this.equipment.slots.length;
		int y = 54;
		for (int i = 0; i < slots; i++) {
			int rowY = y + i * ROW_HEIGHT;
			if (i == this.cursor) {
				g.setColor(4873349);
				g.fillRect(14, rowY - 2, 212, ROW_HEIGHT - 2);
			}
			g.setColor(i == this.cursor ? 16776960 : 16777215);
			g.drawString(PART_NAMES[i], 18, rowY, Graphics.TOP | Graphics.LEFT);
			Item2 item = getSlot(i);
			if (item != null) {
				GameUtil.drawSkillCard(g, 70, rowY - 4, item, 1, this.game.canvas.levelNumbers);
				g.drawString(itemTitle(item), 94, rowY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("-", 94, rowY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Below the slot rows, the details of the item in the slot under the cursor.
		paintInfo(g, getSlot(this.cursor), y + slots * ROW_HEIGHT + 6);
		moveCursor(slots);
		if (pressed(GameCanvas.KEY_OK)) {
			// tab carries the chosen slot to the chooser and back.
			this.tab = this.cursor;
			open(PAGE_CHOOSE);
		}
	}

	/**
	 * The bag items of the chosen slot's kind; OK equips one.
	 */
	private void paintChoose(Graphics g) {
		int slot = this.tab;
		paintFrame(g, PART_NAMES[slot]);
		// Bag page k holds items of kind k for k up to 6, so the slot index is also the page.
		ItemList list = this.bag.slots[slot];
		paintItems(g, list, 54, 9, 0);
		// The guard keeps an out-of-range cursor from indexing past the list.
		if (this.cursor < list.size) {
			paintInfo(g, list.items[this.cursor], 240);
		}
		moveCursor(list.size);
		if (pressed(GameCanvas.KEY_OK) && this.cursor < list.size) {
			equipFromBag(list.items[this.cursor]);
			// After equipping, the page returns to the equipment list with the cursor on the slot
			// that was changed.
			open(PAGE_EQUIP);
			this.cursor = slot;
		}
	}

	// ---------------------------------------------------------------- shop (buy / sell)

	private void paintShop(Graphics g) {
		paintFrame(g, this.shopTab == 0 ? "\u8d2d\u4e70" : "\u51fa\u552e");
		g.setColor(16777215);
		g.drawString("\u8fdb\u5316\u503c " + GameBalance.evolvePoints, 18, 48, Graphics.TOP | Graphics.LEFT);
		g.drawString("< 4  6 >", 222, 48, Graphics.TOP | Graphics.RIGHT);
		// Either side key flips between buy and sell and resets the cursor; nothing else is
		// handled in that frame.
		if (pressed(GameCanvas.KEY_LEFT) || pressed(GameCanvas.KEY_RIGHT)) {
			this.shopTab = 1 - this.shopTab;
			this.cursor = 0;
			return;
		}
		if (this.shopTab == 0) {
			ItemList list = this.storePanel.slots[0];
			paintItems(g, list, 70, 8, 1);
			paintInfo(g, this.cursor < list.size ? list.items[this.cursor] : null, 236);
			moveCursor(list.size);
			if (pressed(GameCanvas.KEY_OK) && this.cursor < list.size) {
				buy(list.items[this.cursor]);
			}
		} else {
			ItemList list = sellList();
			paintItems(g, list, 70, 8, 2);
			paintInfo(g, this.cursor < list.size ? list.items[this.cursor] : null, 236);
			moveCursor(list.size);
			if (pressed(GameCanvas.KEY_OK) && this.cursor < list.size) {
				sell(list.items[this.cursor]);
			}
		}
	}

	private void buy(Item2 item) {
		// The price is checked before the room in the bag. Points are spent only once the bag took
		// the new item, so a full bag costs nothing.
		int price = item.value;
		if (GameBalance.evolvePoints < price) {
			showBubble("\u8fdb\u5316\u503c\u4e0d\u8db3");
			return;
		}
		// Each purchase is a fresh Item2, so the shop's own entry is never handed out.
		Item2 bought = new Item2(item.id);
		if (!this.bag.add(bought)) {
			showBubble("\u80cc\u5305\u5df2\u6ee1");
			return;
		}
		GameBalance.evolvePoints -= price;
		this.taskData.addTask(item.id);
		showBubble("\u83b7\u5f97" + itemTitle(bought));
	}

	/**
	 * The sellable bag items, as one list (entries point at the bag's items).
	 */
	private ItemList sellList() {
		int n = 0;
		for (int p = 0; p < this.bag.slots.length; p++) {
			n += this.bag.slots[p].size;
		}
		// The list is sized for every bag entry, so all sellable ones fit; size ends at the
		// sellable count.
		ItemList list = new ItemList(n);
		for (int p = 0; p < this.bag.slots.length; p++) {
			ItemList page = this.bag.slots[p];
			for (int i = 0; i < page.size; i++) {
				if (page.items[i].sellable) {
					// Entries share the bag's Item2 objects, which lets sell remove that very
					// object from its page.
					list.items[list.size] = page.items[i];
					list.counts[list.size] = page.counts[i];
					++list.size;
				}
			}
		}
		return list;
	}

	private void sell(Item2 item) {
		// One of the stack goes per OK, and the player gets half the value rounded down, the
		// figure shown in the sell price column.
		this.bag.slots[this.bag.pageOf(item)].remove(item);
		GameBalance.evolvePoints += item.value / 2;
		showBubble("\u51fa\u552e" + itemTitle(item));
	}

	// ---------------------------------------------------------------- exchange (ore)

	private void paintExchange(Graphics g) {
		paintFrame(g, "\u5151\u6362");
		g.setColor(16777215);
		g.drawString("\u539f\u77f3 " + this.bag.countOf(ORE_ID), 18, 48, Graphics.TOP | Graphics.LEFT);
		ItemList list = this.storePanel.slots[0];
		paintItems(g, list, 70, 8, 3);
		paintInfo(g, this.cursor < list.size ? list.items[this.cursor] : null, 236);
		moveCursor(list.size);
		if (pressed(GameCanvas.KEY_OK) && this.cursor < list.size) {
			Item2 item = list.items[this.cursor];
			int cost = GameUtil.getItemCost(item.index);
			// A cost of 0 or less marks an item that can't be exchanged.
			if (cost <= 0) {
				showBubble("\u4e0d\u53ef\u5151\u6362");
				return;
			}
			if (this.bag.countOf(ORE_ID) < cost) {
				showBubble("\u539f\u77f3\u4e0d\u8db3");
				return;
			}
			Item2 got = new Item2(item.id);
			if (!this.bag.add(got)) {
				showBubble("\u80cc\u5305\u5df2\u6ee1");
				return;
			}
			// The ore is taken only after the item fit. take can't refuse here, because the ore
			// count was checked above.
			this.bag.take(ORE_ID, cost);
			this.taskData.addTask(item.id);
			showBubble("\u83b7\u5f97" + itemTitle(got));
		}
	}

	// ---------------------------------------------------------------- forge

	/**
	 * The equipped items with stats; OK upgrades one (GameUtil.upgradeSkill) for its cost in
	 * evolve points (the first cost is GameBalance.computeUpgradeCost; upgradeSkill raises it).
	 */
	private void paintForge(Graphics g) {
		paintFrame(g, "\u953b\u9020");
		g.setColor(16777215);
		g.drawString("\u8fdb\u5316\u503c " + GameBalance.evolvePoints, 18, 48, Graphics.TOP | Graphics.LEFT);
		// Rebuilt every frame from the equipped items that have stats, so the cursor indexes this
		// temporary list. There are at most seven, one per slot.
		ItemList list = new ItemList(this.equipment.slots.length);
		for (int i = 0; i < this.equipment.slots.length; i++) {
			Item2 item = getSlot(i);
			if (item != null && item.stats != null) {
				list.add(item);
			}
		}
		int y = 70;
		int first = firstRow(this.cursor, list.size, 8);
		for (int i = first; i < list.size && i < first + 8; i++) {
			Item2 item = list.items[i];
			int rowY = y + (i - first) * ROW_HEIGHT;
			if (i == this.cursor) {
				g.setColor(4873349);
				g.fillRect(14, rowY - 2, 212, ROW_HEIGHT - 2);
			}
			GameUtil.drawSkillCard(g, 16, rowY - 4, item, 1, this.game.canvas.levelNumbers);
			g.setColor(i == this.cursor ? 16776960 : 16777215);
			g.drawString(itemTitle(item), 40, rowY, Graphics.TOP | Graphics.LEFT);
			String cost = item.stats.upgradeLevel >= MAX_FORGE_LEVEL ? "MAX" : String.valueOf(forgeCost(item));
			g.drawString(cost, 222, rowY, Graphics.TOP | Graphics.RIGHT);
		}
		paintInfo(g, this.cursor < list.size ? list.items[this.cursor] : null, 236);
		moveCursor(list.size);
		if (pressed(GameCanvas.KEY_OK) && this.cursor < list.size) {
			Item2 item = list.items[this.cursor];
			if (item.stats.upgradeLevel >= MAX_FORGE_LEVEL) {
				showBubble("\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7");
				return;
			}
			int cost = forgeCost(item);
			if (GameBalance.evolvePoints < cost) {
				showBubble("\u8fdb\u5316\u503c\u4e0d\u8db3");
				return;
			}
			GameBalance.evolvePoints -= cost;
			// The price paid is stored on the item before upgradeSkill works on it.
			item.stats.cost = cost;
			GameUtil.upgradeSkill(item);
			GameBalance.applyStats(GameUtil.player);
			showBubble(item.label);
		}
	}

	private static int forgeCost(Item2 item) {
		// An item that has never been priced (cost 0) uses GameBalance's base cost; after that,
		// its stored cost is used.
		if (item.stats.cost > 0) {
			return item.stats.cost;
		}
		return GameBalance.computeUpgradeCost();
	}

	// ---------------------------------------------------------------- page 5: NPC

	/**
	 * The NPC's line (res.txt entry talkTarget.pick) and its options (talkTarget.actions):
	 * 0 talk, 1 take the quest (present while BattleManager has one to give), 2 teleport,
	 * 3 shop, 4 exchange, 5 sell, 6 forge.
	 */
	private void paintNpc(Graphics g) {
		Dialog npc = GameUtil.talkTarget;
		paintFrame(g, "\u5bf9\u8bdd");
		// Without a target or its actions only the frame is drawn, and no key is handled.
		if (npc == null || npc.actions == null) {
			return;
		}
		g.setColor(16777215);
		String[] lines = GameUtil.wrapText(this.talkText == null ? "" : this.talkText, 204, GameCanvas.smallFont, true);
		// Only the first four wrapped lines of the NPC's text fit above the options.
		for (int i = 0; lines != null && i < lines.length && i < 4; i++) {
			g.drawString(lines[i], 18, 52 + i * GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		String[] options = new String[npc.actions.length];
		for (int i = 0; i < options.length; i++) {
			int a = npc.actions[i];
			options[i] = a >= 0 && a < NPC_OPTIONS.length ? NPC_OPTIONS[a] : "";
		}
		paintRows(g, options, 30, 130, options.length);
		moveCursor(options.length);
		if (!pressed(GameCanvas.KEY_OK) || this.cursor >= npc.actions.length) {
			return;
		}
		switch (npc.actions[this.cursor]) {
			case 0:
				if (npc.choices != null) {
					// Talking picks a random entry of the NPC's choices as its new line.
					npc.pick = npc.choices[GameUtil.randomRange(0, npc.choices.length - 1)];
					this.talkText = GameUtil.getText(npc.pick);
				}
				break;
			case 1:
				if (BattleManager.takeQuest()) {
					showBubble("\u63a5\u53d7\u4e86\u65b0\u4efb\u52a1");
				} else {
					showBubble("\u6ca1\u6709\u65b0\u4efb\u52a1");
				}
				// removeFlag is called whether or not a quest was taken, and the cursor returns to
				// the top row.
				npc.removeFlag();
				this.cursor = 0;
				break;
			case 2:
				open(PAGE_TELEPORT);
				break;
			case 3:
				this.shopTab = 0;
				open(PAGE_SHOP);
				break;
			case 4:
				open(PAGE_EXCHANGE);
				break;
			case 5:
				open(PAGE_SHOP);
				// Selling reuses the shop page, set to its sell tab after open.
				this.shopTab = 1;
				break;
			case 6:
				open(PAGE_FORGE);
				break;
		}
	}

	// ---------------------------------------------------------------- back to title

	private void paintTitle(Graphics g) {
		paintFrame(g, "\u8fd4\u56de\u6807\u9898");
		g.setColor(16777215);
		g.drawString("\u672a\u5b58\u6863\u7684\u8fdb\u5ea6\u5c06\u4e22\u5931", 120, 70, Graphics.TOP | Graphics.HCENTER);
		String[] rows = { "\u662f", "\u5426" };
		paintRows(g, rows, 100, 110, 2);
		moveCursor(2);
		if (pressed(GameCanvas.KEY_OK)) {
			if (this.cursor == 0) {
				close();
				// close resets the menu state first, then the canvas switches to the main menu
				// screen.
				this.game.canvas.setScreen(this.game.canvas.menuScreen, (byte) 1, (byte) 0);
			} else {
				open(PAGE_MAIN);
				// Answering no returns to the main page with the cursor on its back-to-title row
				// (index 3).
				this.cursor = 3;
			}
		}
	}

	// ---------------------------------------------------------------- page 9: teleport

	/**
	 * The town of this world, the world's first stage and every other reached stage of it. The
	 * boss stages 12, 22 and 32 end worlds 0, 1 and 2, so world w plays stages 10w+3..10w+12
	 * (world 0 from stage 1). Stage 0 has no entry 0 (a new game starts there where
	 * GameCanvas.resetGame puts the player), so it is left out.
	 */
	private int[] teleportStages() {
		int world = GameUtil.world;
		int n = 0;
		// The array is sized visited.length + 1, enough for the town, the first stage and every
		// visited stage; it is trimmed to n below.
		int[] stages = new int[this.record.visited.length + 1];
		// For world 1 the list starts with town 98 and stage 13, then adds each visited stage from
		// 14 to 22.
		stages[n++] = 97 + world;
		int first = world == 0 ? 1 : 10 * world + 3;
		stages[n++] = first;
		for (int s = first + 1; s <= 10 * world + 12; s++) {
			if (this.record.visited[s]) {
				stages[n++] = s;
			}
		}
		int[] result = new int[n];
		System.arraycopy(stages, 0, result, 0, n);
		return result;
	}

	private static String stageName(int stage) {
		// Every stage from 97 up is named as a town.
		if (stage >= 97) {
			return "\u5c0f\u9547";
		}
		return "\u7b2c" + stage + "\u5173";
	}

	private void paintTeleport(Graphics g) {
		paintFrame(g, "\u4f20\u9001");
		if (this.rows == null) {
			this.rows = teleportStages();
		}
		String[] names = new String[this.rows.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = stageName(this.rows[i]);
			// The current stage is marked in the list.
			if (this.rows[i] == GameUtil.currentStage) {
				names[i] = names[i] + " (\u5f53\u524d)";
			}
		}
		paintRows(g, names, 30, 54, 11);
		moveCursor(names.length);
		if (pressed(GameCanvas.KEY_OK) && this.cursor < this.rows.length) {
			int stage = this.rows[this.cursor];
			// Teleporting to the current stage is refused with a bubble.
			if (stage == GameUtil.currentStage) {
				showBubble("\u5df2\u5728\u6b64\u5730");
				return;
			}
			// The menu only records the destination, entry point 0 and the leave flag, then
			// closes.
			GameUtil.nextStage = (byte) stage;
			GameUtil.entryPoint = 0;
			GameUtil.leavingStage = true;
			close();
		}
	}
}
