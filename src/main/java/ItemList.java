/**
 * One page of items (a bag page, the shop list) or one equipment slot. Entries are packed from
 * index 0; an entry holds one Item2 and how many of it are stacked there (up to its maxStack).
 */
public final class ItemList {
	public Item2[] items = null;
	public int[] counts = null;
	public int size = 0;
	public int cursor = 0;
	public int top = 0;
	public int columns = 1;

	public ItemList(int capacity) {
		setCapacity(capacity);
	}

	/**
	 * Empties the list and gives it room for capacity entries.
	 */
	public final void setCapacity(int capacity) {
		this.items = new Item2[capacity];
		this.counts = new int[capacity];
		this.size = 0;
		this.cursor = 0;
		this.top = 0;
	}

	/**
	 * Puts the item in this slot; an item already there is dropped.
	 */
	public final void equip(Item2 item) {
		clear();
		if (item != null && this.items.length > 0) {
			this.items[0] = item;
			this.counts[0] = 1;
			this.size = 1;
		}
	}

	public final void clear() {
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = null;
			this.counts[i] = 0;
		}
		this.size = 0;
		this.cursor = 0;
		this.top = 0;
	}

	/**
	 * The first item of that id on this page, or null.
	 */
	public final Item2 itemAt(int id) {
		int i = indexOf(id);
		return i < 0 ? null : this.items[i];
	}

	public final int indexOf(int id) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Cursor column pos[0], first shown row pos[1], and the number of columns of the layout.
	 */
	public final void setPosition(int[] pos, int columns) {
		this.cursor = pos[0];
		this.top = pos[1];
		this.columns = columns < 1 ? 1 : columns;
	}

	/**
	 * Stacks the item on an entry of the same id with room, else puts it in a free entry. Items
	 * with their own stats or contents (equipment, eggs) never stack. False when the page is full.
	 */
	public final boolean add(Item2 item) {
		for (int i = 0; i < this.size && stacks(item); i++) {
			if (this.items[i].id == item.id && this.counts[i] < this.items[i].maxStack) {
				++this.counts[i];
				return true;
			}
		}
		if (this.size >= this.items.length) {
			return false;
		}
		this.items[this.size] = item;
		this.counts[this.size] = 1;
		++this.size;
		return true;
	}

	public static boolean stacks(Item2 item) {
		return item.stats == null && item.ids == null && item.maxStack > 1;
	}

	public final int countOf(int id) {
		int n = 0;
		for (int i = 0; i < this.size; i++) {
			if (this.items[i].id == id) {
				n += this.counts[i];
			}
		}
		return n;
	}

	/**
	 * Takes one of entry i away; an emptied entry is closed up.
	 */
	public final void removeOne(int i) {
		if (i < 0 || i >= this.size) {
			return;
		}
		if (--this.counts[i] > 0) {
			return;
		}
		removeAt(i);
	}

	/**
	 * Takes the whole entry i away and returns its item.
	 */
	public final Item2 removeAt(int i) {
		Item2 item = this.items[i];
		for (int j = i; j < this.size - 1; j++) {
			this.items[j] = this.items[j + 1];
			this.counts[j] = this.counts[j + 1];
		}
		--this.size;
		this.items[this.size] = null;
		this.counts[this.size] = 0;
		if (this.cursor >= this.size && this.cursor > 0) {
			this.cursor = this.size - 1;
		}
		return item;
	}

	/**
	 * Takes one of that very item object away (one of its stack).
	 */
	public final void remove(Item2 item) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] == item) {
				removeOne(i);
				return;
			}
		}
	}

	public final Item2 selected() {
		if (this.cursor < 0 || this.cursor >= this.size) {
			return null;
		}
		return this.items[this.cursor];
	}
}
