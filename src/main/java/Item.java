/**
 * Timed buff of one kind 0..5, kept in GameUtil.items (one slot per kind). state is 1 while it
 * runs and 2 when it has finished (same convention as Obstacle); GameScreen3 then drops it and
 * recomputes the player stats.
 */
public final class Item
{
	//buff kind 0..5
	public byte kind;

	//state
	public byte state = 0;

	//frames left
	public short lifetime = 100;

	public Item( byte kind_ )
	{
		kind = kind_;
		state = 1;
	}

	/**
	 * Counts the duration down one frame; state becomes 2 at the end.
	 */
	public void update()
	{
		if (state != 1)
		{
			return;
		}
		lifetime--;
		if (lifetime <= 0)
		{
			lifetime = 0;
			state = 2;
		}
	}
}
