/**
 * Monster kills by type.
 */
public final class KillLog {
	public final void record(int type) {
	}
}
