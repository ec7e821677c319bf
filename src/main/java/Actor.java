import javax.microedition.lcdui.Graphics;

/**
 * Common base of Monster, Unit and Dialog: the kind, state, facing and speeds that the game
 * loops read on any of them. Position, sheet and frame fields come from AnimSprite.
 */
public abstract class Actor extends AnimSprite
{
	public short type;
	// -1 dying, -2 removed
	public byte state;
	// sprite transform: 0 right, 2 left
	public byte facing;
	// heading of a Unit
	public byte direction;
	// horizontal speed, fixed point
	public int speed;
	// vertical speed, fixed point
	public int velocityY;
	// frames spent in the current state
	public int stateTicks;
	public byte stateCode;

	public abstract void paint( Graphics g );

	// one game tick
	public abstract boolean update();

	public void setState( byte s )
	{
		state = s;
		stateTicks = 0;
	}

	/**
	 * Distance in pixels from the fixed-point point (xFix, yFix) to t.
	 */
	public static int distanceTo( int xFix , int yFix , AnimSprite t )
	{
		int dx =( xFix - t.posX ) >> 7;
		int dy =( yFix - t.posY ) >> 7;
		return GameUtil.isqrt( dx * dx + dy * dy );
	}
}
