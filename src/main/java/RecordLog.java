/**
 * Record saved at each world change and read at each stage load.
 */
public final class RecordLog {
	public final void save() {
	}

	public final void load() {
	}
}
