/**
 * Quest states.
 */
public final class QuestLog {
	public final void finish(int quest) {
	}

	public final void load() {
	}
}
