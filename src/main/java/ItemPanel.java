/**
 * A set of item pages. The bag has one page per equipment kind 0..6 and page 7 for every other
 * item; the equipment has slots 0..6 of one entry (slot k holds an item of kind k); the shop has
 * page 0.
 */
public final class ItemPanel {
	public ItemList[] slots = null;

	public ItemPanel(int pages, int capacity) {
		this.slots = new ItemList[pages];
		for (int i = 0; i < pages; i++) {
			this.slots[i] = new ItemList(capacity);
		}
	}

	/**
	 * The page an item goes to: its kind when there is a page for it, else the last page.
	 */
	public final int pageOf(Item2 item) {
		if (item.kind >= 0 && item.kind < this.slots.length - 1) {
			return item.kind;
		}
		return this.slots.length - 1;
	}

	/**
	 * Puts an item in; false when its page is full.
	 */
	public final boolean add(Item2 item) {
		if (item == null) {
			return false;
		}
		return this.slots[pageOf(item)].add(item);
	}

	/**
	 * Adds n of that item; items that can not stack are made anew for each one.
	 */
	public final void addItemCount(Item2 item, int n) {
		for (int i = 0; i < n; i++) {
			Item2 one = item;
			if (i > 0 && !ItemList.stacks(item)) {
				one = new Item2(item.id);
			}
			if (!add(one)) {
				return;
			}
		}
	}

	public final void clear() {
		for (int i = 0; i < this.slots.length; i++) {
			this.slots[i].clear();
		}
	}

	public final int countOf(int id) {
		int n = 0;
		for (int i = 0; i < this.slots.length; i++) {
			n += this.slots[i].countOf(id);
		}
		return n;
	}

	/**
	 * Whether every id of the list fits at once (the contents of an egg).
	 */
	public final boolean canAddAll(int[] ids) {
		if (ids == null) {
			return true;
		}
		int[] needed = new int[this.slots.length];
		for (int i = 0; i < ids.length; i++) {
			boolean counted = false;
			for (int j = 0; j < i; j++) {
				if (ids[j] == ids[i]) {
					counted = true;
					break;
				}
			}
			if (counted) {
				continue;
			}
			int same = 0;
			for (int j = i; j < ids.length; j++) {
				if (ids[j] == ids[i]) {
					++same;
				}
			}
			Item2 probe = new Item2(ids[i]);
			int page = pageOf(probe);
			int stack = ItemList.stacks(probe) ? probe.maxStack : 1;
			ItemList list = this.slots[page];
			int onStacks = 0;
			for (int k = 0; k < list.size; k++) {
				if (stack > 1 && list.items[k].id == ids[i] && list.counts[k] < list.items[k].maxStack) {
					onStacks += list.items[k].maxStack - list.counts[k];
				}
			}
			int rest = same - onStacks;
			if (rest > 0) {
				needed[page] += (rest + stack - 1) / stack;
			}
		}
		for (int p = 0; p < this.slots.length; p++) {
			if (needed[p] > this.slots[p].items.length - this.slots[p].size) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses one item of that id through GameUtil.useItem; it is taken away only when the use
	 * succeeds.
	 */
	public final void use(int id) {
		for (int p = 0; p < this.slots.length; p++) {
			int i = this.slots[p].indexOf(id);
			if (i >= 0) {
				if (GameUtil.useItem(this.slots[p].items[i])) {
					this.slots[p].removeOne(i);
				}
				return;
			}
		}
	}

	/**
	 * Uses that very item object (a bag page entry); true when it was used.
	 */
	public final boolean useItem(Item2 item) {
		if (item == null) {
			return false;
		}
		ItemList list = this.slots[pageOf(item)];
		if (GameUtil.useItem(item)) {
			list.remove(item);
			return true;
		}
		return false;
	}

	public final Item2 findItem(int id) {
		for (int p = 0; p < this.slots.length; p++) {
			Item2 item = this.slots[p].itemAt(id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Takes n items of that id away; false (and nothing taken) when fewer are held.
	 */
	public final boolean take(int id, int n) {
		if (countOf(id) < n) {
			return false;
		}
		for (int p = 0; p < this.slots.length && n > 0; p++) {
			int i;
			while (n > 0 && (i = this.slots[p].indexOf(id)) >= 0) {
				this.slots[p].removeOne(i);
				--n;
			}
		}
		return true;
	}

	/**
	 * Room for capacity entries on page page (emptied).
	 */
	public final void setSize(int capacity, int page) {
		this.slots[page].setCapacity(capacity);
	}

	public final int size() {
		return this.slots.length;
	}
}
