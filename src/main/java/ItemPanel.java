/**
 * A set of item pages: the bag's pages, the 7 equipment slots or the shop's page.
 */
public final class ItemPanel {
	public ItemList[] slots = null;

	public ItemPanel(int pages, int capacity) {
		this.slots = new ItemList[pages];
		for (int i = 0; i < pages; i++) {
			this.slots[i] = new ItemList(capacity);
		}
	}

	public final boolean add(Item2 item) {
		return false;
	}

	public final void addItemCount(Item2 item, int n) {
	}

	public final void clear() {
	}

	public final int countOf(int id) {
		return 0;
	}

	public final boolean canAddAll(int[] ids) {
		return false;
	}

	public final void use(int id) {
	}

	public final Item2 findItem(int id) {
		return null;
	}

	public final void setSize(int capacity, int page) {
	}

	public final int size() {
		return this.slots.length;
	}
}
