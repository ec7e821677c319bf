/**
 * Items obtained.
 */
public final class TaskLog {
	public final void addTask(int id) {
	}
}
