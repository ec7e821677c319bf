/*
 * Wraps one MIDP Image, loaded from a resource name or from raw bytes, and draws it whole, with a
 * transform, or as a clipped region. A static clipSet flag shared by all sprites lets setClip
 * install a temporary clip. The next whole-image draw then replaces that clip with a fixed
 * full-screen one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite 
{
	public int width;
	public int height;

	private Image image;
	public String imageName;
	/**
	 * Static: the first drawImage or drawTransformed after setClip resets the clip to 0,0,240,320.
	 * drawRegion only sets the flag and leaves the clip alone.
	 */
	private static boolean clipSet = false;

	
	public Sprite( String filename )
	{
		this.width = 0;
		this.height = 0;
		this.image = null;
		this.imageName = null;
		// If loading fails, width and height stay 0 and image stays null.
		loadImage( filename );
	}

	public Sprite( byte[] data )
	{
		this.width = 0;
		this.height = 0;
		this.image = null;
		this.imageName = null;
		this.image = Image.createImage( data , 0 , data.length );
		this.imageName = null;
		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
	}

	// ------------------------------------------
	private boolean loadImage( String filename )
	{
		this.image = GameUtil.loadImageResource( filename );
		if( image == null )
		{
			this.width = 0;
			this.height = 0;
			this.imageName = null;
			GameUtil.log( "file: " + filename + " load fail." );
			return false;
		}
		else
		{
			this.width = image.getWidth();
			this.height = image.getHeight();
			this.imageName = filename;
			return true;
		}
	}

	// ------------------------------------------
	public final void drawImage( Graphics g , int x , int y , int anchor )
	{
		// Because the flag is static, a clip set through setClip lasts only until the next
		// drawImage or drawTransformed call by any sprite.
		if( !clipSet )
		{
			g.setClip( 0 , 0, 240, 320);
			clipSet = true;
		}
		g.drawImage( this.image , x , y , anchor );
	}

	/**
	 * Transform 0 uses a plain drawImage; any other value goes to drawRegion over the whole image,
	 * which applies that MIDP transform constant.
	 */
	public final void drawTransformed( Graphics g , int x , int y , int transform )
	{
		if( !clipSet )
		{
			g.setClip( 0 , 0, 240, 320);
			clipSet = true;
		}
		// ------------------------------------------
		if( transform == 0 )
			g.drawImage( this.image , x , y , 0 );
		else
			g.drawRegion( this.image , 0 , 0 , this.width , this.height , transform , x , y , 0 );
	}

	/**
	 * dx and dy are the destination; x, y, width and height select the source area of the image.
	 */
	public final void drawRegion( Graphics g , int dx , int dy , int x , int y , int width , int height , int transform )
	{
		if( !clipSet )
		{
			clipSet = true;
		}
		// ------------------------------------------
		try
		{
			g.drawRegion( this.image , x , y , width , height , transform , dx , dy , 0 );
		}
		catch( Exception ex )
		{
			// When the first draw throws, the source rectangle is trimmed to the image, the
			// destination is shifted by the trimmed amount, and the draw is tried once more. For
			// example, x = -3 with width 10 becomes x = 0 with width 7 and dx + 3.
			GameUtil.log( "Image: " + imageName + " region out of side." );
			// ------------------------------------------
			// handle out of bound issue
			// ------------------------------------------
			// x position
			if( x < 0 )
			{
				width += x;
				if( width <= 0 )
					return;
				dx -= x;
				x = 0;

				if( width > image.getWidth() )
					width = image.getWidth();
			}
			else
			{
				// Returns without drawing when nothing of the area lies inside the image.
				if( width <= 0 || x >= image.getWidth() )
					return;
				if( width + x > image.getWidth() )
					width = image.getWidth() - x;
			}

			// y position
			if( y < 0 )
			{
				height += y;
				if( height <= 0 )
					return;

				dy -= y;
				y = 0;

				if( height > image.getHeight() )
					height = image.getHeight();
			}
			else
			{
				if( height <= 0 || y >= image.getHeight() )
					return;

				if( height + y > image.getHeight() )
					height = image.getHeight() - y;
			}
			g.drawRegion( this.image , x , y , width , height , transform , dx , dy , 0 );
		}
	}

	/**
	 * Clears the shared flag so the next drawImage or drawTransformed resets the clip to the full
	 * area.
	 */
	public static void setClip( Graphics g , int x , int y , int w , int h )
	{
		clipSet = false;
		g.setClip( x , y , w , h );
	}

	
	public final void paint( Graphics g , int x , int y , int anchor ) { drawImage( g , x , y , anchor ); }

	public final void draw( Graphics g , int x , int y , int anchor ) { drawImage( g , x , y , anchor ); }
}
