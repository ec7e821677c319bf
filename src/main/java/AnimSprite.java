/*
 * Plays and draws one animated figure from a SpriteSheet. The sheet's slotTable gives each action
 * a frame count at [0], a default transform at [1] and frame ids from [2]. Each frame id selects a
 * frameParts row that holds drawable parts, hit boxes and points. setSheet must run before the
 * frame, box, point and drawing methods, because they read data. Positions are fixed point with 7
 * fractional bits, so posX >> 7 is the pixel. draw, getFrameBoxes and slotPosition read the same
 * frame and the same per-action transform, so boxes and points follow the mirrored or rotated
 * image.
 */
import javax.microedition.lcdui.Graphics;

public class AnimSprite
{
	public int posX;
	public int posY;

	/**
	 * Sheet in use; null until setSheet, and every method that reads a frame row dereferences it.
	 */
	public SpriteSheet data = null;
	public int actionIndex;
	public int frameIndex;
	/**
	 * One transform per action, filled from column 1 of slotTable by setSheet; when
	 * singleTransform is true only entry 0 is read and written.
	 */
	public byte[] transforms;
	public boolean singleTransform;
	/**
	 * Cleared by setSheet and setAction(int), and set again by the next draw.
	 */
	public boolean drawn;

	public AnimSprite()
	{
		drawn = false;
		actionIndex = 0;
		frameIndex = 0;
		data = null;
	}

	public final void setSheet( SpriteSheet sp )
	{
		data = sp;
		actionIndex = 0;
		frameIndex = 0;
		singleTransform = false;

		// One transform byte per action, so a sheet with 5 slots gives indices 0 to 4, the same
		// range setAction accepts.
		transforms = new byte[data.slotCount];
		drawn = false;
		for( int i = 0 ; i < transforms.length ; i++ )
			transforms[ i ] =( byte ) data.slotTable[ i ][ 1 ];
	}

	/**
	 * Always range-checks, unlike setActionIndex, and it restarts the action at frame 0 and clears
	 * drawn.
	 */
	public final void setAction( int actionIndex_ )
	{
		if( actionIndex_ < 0 || actionIndex_ >= data.slotCount )
		{
			GameUtil.log( "actionIndex: " + actionIndex_ + "   sp.actionCount:" + data.slotCount );
			throw new IndexOutOfBoundsException();
		}
		drawn = false;
		actionIndex = actionIndex_;
		frameIndex = 0;
	}

	public final void setPart( int actionIndex_ , int frameIndex_ , int transform_ )
	{
		if( GameUtil.debugEnabled )
		{
			if( actionIndex_ < 0 || actionIndex_ >= data.slotCount )
			{
				GameUtil.log( "actionIndex: " + actionIndex_ + "   sp.actionCount:" + data.slotCount );
				throw new IndexOutOfBoundsException();
			}
			// actionIndex is stored before the frame check because getFrameCount reads the new
			// action's row; checking first would test against the old action's count.
			this.actionIndex = actionIndex_;

			if( frameIndex_ < 0 || frameIndex_ >= getFrameCount() )
				throw new IndexOutOfBoundsException();
			this.frameIndex = frameIndex_;

			if( this.transforms != null )
				this.transforms[ this.singleTransform ? 0 : this.actionIndex ] =( byte ) transform_;
			else
				GameUtil.log( "setActionSequenceTransform : Can not setTransform" );
		}
		else
		{
			this.actionIndex = actionIndex_;
			this.frameIndex = frameIndex_;
			this.transforms[ this.singleTransform ? 0 : this.actionIndex ] =( byte ) transform_;
		}
	}

	public final void setActionIndex( int actionIndex_ )
	{
		// Changes only the action and keeps frameIndex, so the caller must make sure it is below
		// the new action's frame count.
		if( GameUtil.debugEnabled )
		{
			if( actionIndex_ < 0 || actionIndex_ >= data.slotCount )
			{
				GameUtil.log( "actionIndex: " + actionIndex_ + "   sp.actionCount:" + data.slotCount );
				throw new IndexOutOfBoundsException();
			}
			actionIndex = actionIndex_;
		}
		else
		{
			actionIndex = actionIndex_;
		}
	}

	public final void setFrame( int frameIndex_ )
	{
		if( GameUtil.debugEnabled )
		{
			if( frameIndex_ < 0 || frameIndex_ >= getFrameCount() )
				throw new IndexOutOfBoundsException();
			frameIndex = frameIndex_;
		}
		else
		{
			frameIndex = frameIndex_;
		}
	}

	public final void setTransform( byte transform )
	{
		if( transforms != null )
		{
			transforms[ singleTransform ? 0 : actionIndex ] = transform;
		}
		else
			GameUtil.log( "setTransform : Can not setTransform" );
	}

	// ------------------------------------------
	// frame loop
	public final void nextFrame()
	{
		// Loops: with 4 frames, frame 3 steps to 4 and wraps to 0.
		if( ++frameIndex >= getFrameCount() )
			frameIndex = 0;
	}

	/**
	 * Plays once and holds: with 4 frames, calls from frame 0 return false while stepping to 1, 2
	 * and 3, and the next call returns true and stays on 3.
	 */
	public final boolean advanceFrame()
	{
		int frameCount = getFrameCount();
		if( frameIndex < frameCount - 1 )
		{
			frameIndex++;

			return false;
		}
		else
			return true;
	}

	/**
	 * Steps toward endIndex and returns true once frameIndex has reached it; endIndex is not
	 * checked against the frame count.
	 */
	public final boolean advanceFrameTo( int endIndex )
	{
		if( frameIndex < endIndex )
		{
			frameIndex++;
			return false;
		}
		else
			return true;
	}

	public final int getFrameId()
	{
		// Frame ids start at column 2 of the action's row, after the count and the default
		// transform; frame 1 of row {3, 0, 7, 8, 9} gives id 8.
		return data.slotTable[ actionIndex ][ 2 + frameIndex ];
	}

	public final int getFrameCount()
	{
		return data.slotTable[ this.actionIndex ][ 0 ];
	}

	/**
	 * A frameParts row has a 3-short header, then 4 shorts per part (count in [0]), then 4 per box
	 * (count in [1]), then 2 per point. With 2 parts, [1] = 3 and pointIndex_ = 1, the point starts at 3 +
	 * 8 + 12 + 2 = 25.
	 */
	public final int[] slotPosition( int pointIndex_ , boolean addPosition_ , boolean fixedPoint_ )
	{
		// Uses the sheet's default transform for the action when no per-action array exists.
		short transform = transforms == null ? data.slotTable[ actionIndex ][ 1 ] : ( short )transforms[ singleTransform ? 0 : actionIndex ];
		int frameId = getFrameId();
		int index = 3 + ( data.frameParts[ frameId ][ 0 ] << 2 ) + ( data.frameParts[ frameId ][ 1 ] << 2 ) + ( pointIndex_ << 1 );
		short pX = data.frameParts[ frameId ][ index ];
		short pY = data.frameParts[ frameId ][ index + 1 ];
		int rPx = 0;
		int rPy = 0;

		switch( transform )
		{
			case 0:		// 标准方向
				rPx = pX;
				rPy = pY;
				 break;
			case 1:		// 上下镜像
				rPx = pX;
				rPy = -pY;
				 break;
			case 2:		// 左右镜像
				rPx = -pX;
				rPy = pY;
				 break;
			case 3:		// 旋转180度
				rPx = -pX;
				rPy = -pY;
				 break;
			case 4:		// 左右镜像+旋转90度
				rPx = pY;
				rPy = pX;
				 break;
			case 5:		// 旋转90度
				rPx = -pY;
				rPy = pX;
				 break;
			case 6:		// 旋转270度
				rPx = pY;
				rPy = -pX;
				 break;
			case 7:		// 左右镜像+旋转270度
				rPx = -pY;
				rPy = -pX;
				 break;
		 }

		// fixedPoint_ returns fixed-point units, otherwise pixels. With rPx = 3 and posX = 1280
		// this gives 384 + 1280 = 1664, or 3 + 10 = 13.
		if( addPosition_ )
		{
			if( fixedPoint_ )
				return new int[]{ ( rPx << 7 ) + posX , ( rPy << 7 ) + posY };
			else
				return new int[]{ rPx + ( posX >> 7 ) , rPy + ( posY >> 7 ) };
		}
		else
		{
			if( fixedPoint_ )
				return new int[]{ rPx << 7 , rPy << 7 };
			else
				return new int[]{ rPx , rPy };
		}
	}

	public final int getFrameBoxCount()
	{
		return data.frameParts[ getFrameId() ][ 1 ];
	}

	public final int[] getFrameBoxes( int boxType_ , boolean addPosition_ , boolean fixedPoint_ )
	{
		short transform = transforms == null ? data.slotTable[ actionIndex ][ 1 ] : ( short )transforms[ singleTransform ? 0 : actionIndex ];
		int frameId = getFrameId();
		// Box records of x, y, w, h follow the part records: with 2 parts and boxType_ 1 the box
		// starts at 3 + 8 + 4 = 15.
		int index = 3 + ( data.frameParts[ frameId ][ 0 ] << 2 ) + ( boxType_ << 2 );
		// Scaling to fixed point happens before the transform, so the results add directly to posX
		// in the same units.
		int pX = fixedPoint_ ? data.frameParts[ frameId ][ index ] << 7 : data.frameParts[ frameId ][ index ];
		int pY = fixedPoint_ ? data.frameParts[ frameId ][ index + 1 ] << 7 : data.frameParts[ frameId ][ index + 1 ];
		int pW = fixedPoint_ ? data.frameParts[ frameId ][ index + 2 ] << 7 : data.frameParts[ frameId ][ index + 2 ];
		int pH = fixedPoint_ ? data.frameParts[ frameId ][ index + 3 ] << 7 : data.frameParts[ frameId ][ index + 3 ];
		int[] bounds = null;
		if( addPosition_ )
		{
			int posXExt = fixedPoint_ ? posX : posX >> 7;
			int posYExt = fixedPoint_ ? posY : posY >> 7;

			// Flipping an axis negates the far edge, not the origin, so the result keeps a
			// top-left corner: pX = 2, pW = 5 under case 2 gives x = -7, spanning -7 to -2, the
			// mirror of 2 to 7. Cases 4 to 7 swap the axes and therefore also swap width and
			// height.
			switch( transform )
			{
				case 0:
					bounds = new int[]{ pX + posXExt , pY + posYExt , pW , pH };
					break;
				case 1:
					bounds = new int[]{ pX + posXExt , -pY - pH + posYExt , pW , pH };
					break;
				case 2:
					bounds = new int[]{ -pX - pW + posXExt , pY + posYExt , pW , pH };
					break;
				case 3:
					bounds = new int[]{ -pX - pW + posXExt , -pY - pH + posYExt , pW , pH };
					break;
				case 4:
					bounds = new int[]{ pY + posXExt , pX + posYExt , pH , pW };
					break;
				case 5:
					bounds = new int[]{ -pY - pH + posXExt , pX + posYExt , pH , pW };
					break;
				case 6:
					bounds = new int[]{ pY + posXExt , -pX - pW + posYExt , pH , pW };
					break;
				case 7:
					bounds = new int[]{ -pY - pH + posXExt , -pX - pW + posYExt , pH , pW };
					break;
			}
		}
		else
		{
			switch( transform )
			{
				case 0:
					bounds = new int[]{ pX , pY , pW , pH };
					break;
				case 1:
					bounds = new int[]{ pX , -pY - pH , pW , pH };
					break;
				case 2:
					bounds = new int[]{ -pX - pW , pY , pW , pH };
					break;
				case 3:
					bounds = new int[]{ -pX - pW , -pY - pH , pW , pH };
					break;
				case 4:
					bounds = new int[]{ pY , pX , pH , pW };
					break;
				case 5:
					bounds = new int[]{ -pY - pH , pX , pH , pW };
					break;
				case 6:
					bounds = new int[]{ pY , -pX - pW , pH , pW };
					break;
				case 7:
					bounds = new int[]{ -pY - pH , -pX - pW , pH , pW };
					break;
			}
		}

		return bounds;
	}

	// ------------------------------------------
	public final boolean collidesWith( int firstBoxType , AnimSprite other , int secondBoxType )
	{
		// ------------------------------------------
		// check intersection
		// ------------------------------------------
		int[] boxes0 = getFrameBoxes( firstBoxType , true , false );
		int[] boxes1 = other.getFrameBoxes( secondBoxType , true , false );

		return rectsOverlap( boxes0[ 0 ] , boxes0[ 1 ] , boxes0[ 2 ] , boxes0[ 3 ] , boxes1[ 0 ] , boxes1[ 1 ] , boxes1[ 2 ] , boxes1[ 3 ] );
	}

	public final boolean collidesAt( int boxType_ , int x_ , int y_ , int w_ , int h_ , boolean fixedPoint_ )
	{
		// x_, y_, w_ and h_ must use the same units that fixedPoint_ picks for the box.
		int[] boxes = getFrameBoxes( boxType_ , true , fixedPoint_ );

		return rectsOverlap( boxes[ 0 ] , boxes[ 1 ] , boxes[ 2 ] , boxes[ 3 ] , x_ , y_ , w_ , h_ );
	}

	// ------------------------------------------
	public static boolean rectsOverlap( int fx , int fy , int fw , int fh , int sx , int sy , int sw , int sh )
	{
		if( sy + sh < fy )  		// after
			return false;
		if( sy > fy + fh )   	// before
			return false;
		if( sx + sw < fx )  		// right
			return false;
		if( sx > fx + fw )   	// left
			return false;

		return true;
	}

	// screen render
	public final void draw( Graphics g , int refPixelX , int refPixelY )
	{
		if( !drawn )
		{
			drawn = true;
		}

		short transform = transforms == null ? data.slotTable[ actionIndex ][ 1 ] : ( short )transforms[ singleTransform ? 0 : actionIndex ];
		int frameId = getFrameId();
		// Part records start after the 3-short header and are 4 shorts apart, the same stride
		// getFrameBoxes and slotPosition skip over.
		int partCount = data.frameParts[ frameId ][ 0 ];
		int index = 3;
		// Compressed sheets draw each part through drawPartLazy and others through drawPart; both
		// get the part's offset within the frame row.
		if( data.compressed )
		{
			for( int i = 0 ; i < partCount ; i++ )
			{
				data.drawPartLazy( g , refPixelX , refPixelY , frameId , transform , index );

				index += 4;
			}
		}
		else
		{
			for( int i = 0 ; i < partCount ; i++ )
			{
				data.drawPart( g , refPixelX , refPixelY , frameId , transform , index );

				index += 4;
			}
		}
	}

	/**
	 * Converts fixed point to pixels and subtracts the camera: posX 1280 with cameraX 4 gives 10 -
	 * 4 = 6.
	 */
	public final int getScreenX()
	{
		return ( posX >> 7 ) - GameUtil.cameraX;
	}

	/**
	 * Same conversion as getScreenX, with GameUtil.shakeOffset and topMargin added to the vertical
	 * pixel.
	 */
	public final int getScreenY()
	{
		return ( posY >> 7 ) - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin;
	}




	/**
	 * Like nextFrame but wraps to resetFrame_, so frames before it play only on the first pass.
	 */
	public final void nextFrameWrap( int resetFrame_ )
	{
		if( ++frameIndex >= getFrameCount() )
			frameIndex = resetFrame_;
	}

	/**
	 * Leaves actionIndex alone and steps frameIndex within minFrame_ to maxFrame_: with 2 and 5,
	 * frame 5 steps to 2.
	 */
	public final void setAction( int minFrame_ , int maxFrame_ )
	{
		if( ++frameIndex > maxFrame_ )
			frameIndex = minFrame_;
	}

	// ------------------------------------------
	public static boolean boxesOverlap( int[] box1 , int[] box2 )
	{
		// ------------------------------------------
		if( rectsOverlap( box1[ 0 ] , box1[ 1 ] , box1[ 2 ] , box1[ 3 ] , box2[ 0 ] , box2[ 1 ] , box2[ 2 ] , box2[ 3 ] ) )
			return true;
		return false;
	}

	/**
	 * Alias of setSheet; the methods below likewise forward to draw, getScreenX and getScreenY.
	 */
	public final void setRenderer( SpriteSheet sheet ) { setSheet( sheet ); }

	public final void drawSprite( Graphics g , int x , int y ) { draw( g , x , y ); }

	public final void paint( Graphics g , int x , int y ) { draw( g , x , y ); }

	public final int screenX() { return getScreenX(); }

	public final int screenY() { return getScreenY(); }
}
