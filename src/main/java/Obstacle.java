/*
 * Represents one short-lived on-screen effect. Its type picks its starting placement, its movement
 * each tick and how it paints: as a number drawn from digit sprites or as an AnimSprite animation.
 * The constructor sets state to 1. update moves and ages the effect and sets state to 2 when the
 * animation ends, when a type 16 effect stops rising, or when age reaches lifetime. Positions use
 * the same fixed-point units as AnimSprite, shifted right by 7 for screen pixels.
 */
import javax.microedition.lcdui.Graphics;

public final class Obstacle
{
	//obstacle param
	public byte type;
	public int param;

	//position
	public int posX;
	public int posY;

	//velocity
	public int counter = 0;
	public int phase = 0;

	//life
	public short lifetime = 6;
	/**
	 * Counts up once per update until it reaches lifetime (6 unless the type sets another value),
	 * after which state becomes 2.
	 */
	public byte age = 0;

	public byte slot = 0;
	public String text = null;

	public AnimSprite animator = null;
	public int randomDrift;

	//state
	public byte state = 0;

	public Obstacle( byte type_ , int posX_ , int posY_ , int param_ , String text_ )
	{
		type = type_;
		param = param_;
		posX = posX_;
		posY = posY_;

		switch( type )
		{
			case 0:
			case 1:
				counter = GameUtil.randomBelow( GameUtil.randomRange( -5 , 5 ) );
				phase = GameUtil.randomBelow( GameUtil.randomRange( -5 , -1 ) );
				posY -= GameUtil.randomBelow( 15 );
				break;
			case 2:
				posX = GameUtil.player.posX;
				posY = GameUtil.player.posY - GameUtil.randomBelow( 40 );
				break;
			case 4:
			case 6:
				posX = GameUtil.randomBelow( 1 );
				posY = 40960 - GameUtil.randomBelow( 70 );

				//find empty slot
				for( byte i = 0 ; i < GameUtil.slotUsed.length ; i++ )
				{
					// Takes the first free entry of GameUtil.slotUsed and marks it used; if every
					// entry is in use, slot stays 0.
					if( !GameUtil.slotUsed[ i ] )
					{
						slot = i;
						GameUtil.slotUsed[ i ] = true;
						break;
					}
				}
				// Slot 0 keeps the base height, and higher slots lower posY, which places them
				// higher on screen.
				posY -= slot * GameUtil.randomBelow( 20 );

				lifetime = 15;
				text = text_;
				break;
			case 5:
			case 11:
				posX = 15360;
				posY = 20480;
				lifetime = 15;
				text = text_;
				break;
			case 7:
			case 14:
				posX = GameUtil.randomBelow( 20 );
				posY = GameUtil.randomBelow( 50 );
				lifetime = 30;
				break;
			case 8:
			case 9:
			case 13:
				posX = GameUtil.player.posX;
				posY = GameUtil.player.posY - GameUtil.randomBelow( 40 );
				text = text_;
				lifetime = 20;
				break;
			case 10:
				animator = new AnimSprite();
				animator.setSheet( GameUtil.effectSheets[ 0 ] );
				break;
			case 15:
				animator = new AnimSprite();
				animator.setSheet( GameUtil.ballSheet );
				lifetime = 100;
				break;
			case 16:
				animator = new AnimSprite();
				animator.setSheet( GameUtil.ballSheet );
				lifetime = 1000;
				randomDrift = GameUtil.randomRange( -1 , 1 );
				break;
		}
		state = 1;
	}

	public final void update()
	{
		switch( type )
		{
			case 0:
			case 1:
				posX += counter;
				posY += phase;
				if( age > 2 )
				{
					counter = counter + GameUtil.randomBelow( 1 );
					phase = phase + GameUtil.randomBelow( 1 );
				}
				break;

			case 2:
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
				posY -= GameUtil.randomBelow( 1 );
				break;
			case 10:
				// advanceFrame returns true only after the last frame has already been shown, so
				// the effect ends one tick after reaching it.
				if( animator.advanceFrame() )
					state = 2;
				break;
			case 15:
				if( animator.frameIndex > 7 )
				{
					if( posY > GameUtil.randomBelow( 129 ) )
						posY -= GameUtil.randomBelow( 1 );
				}
				if( animator.advanceFrame() )
					state = 2;
				break;
			case 16:
				// Moves and animates while posY exceeds randomBelow(GameUtil.cameraY); otherwise
				// it ends at once, well before its lifetime of 1000.
				if( posY > GameUtil.randomBelow( GameUtil.cameraY ) )
				{
					posY -= GameUtil.randomBelow( 1 );
					posX += GameUtil.randomBelow( randomDrift );
					animator.nextFrame();
				}
				else
					state = 2;
				break;
		}

		// Every type ages here, including animated ones, so an effect ends once age reaches
		// lifetime even if its animation is still running.
		if( age < lifetime )
			age++;
		else
			state = 2;
	}

	public final void paint( Graphics g , Sprite[] digits_ )
	{
		switch( type )
		{
			case 15:
			case 16:
			case 10:
				animator.draw( g , screenX() , screenY() );
				break;
			default:
				// Every non-animated type paints param as a number 20 pixels left of its screen x;
				// type 2 also draws digits_[10] 2 pixels further left, anchored at its top-right
				// corner.
				GameUtil.drawNumber( g , digits_ , param , screenX() - 20 , screenY() , true );
				if( type == 2 )
				{
					digits_[ 10 ].drawImage( g , screenX() - 22 , screenY() , Graphics.TOP | Graphics.RIGHT );
				}
				break;
		}
	}

	public final int screenX()
	{
		return ( posX >> 7 ) - GameUtil.cameraX;
	}

	public final int screenY()
	{
		return ( posY >> 7 ) - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin;
	}
}
