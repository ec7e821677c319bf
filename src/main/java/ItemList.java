/**
 * One page of items, or one equipment slot.
 */
public final class ItemList {
	public Item2[] items = null;
	public int count = 0;

	public ItemList(int capacity) {
		this.items = new Item2[capacity];
	}

	public final void equip(Item2 item) {
	}

	public final void clear() {
	}

	public final Item2 itemAt(int id) {
		return null;
	}

	public final void setPosition(int[] pos, int columns) {
	}
}
