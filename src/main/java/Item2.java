/*
 * Builds an item from its type id. GameBalance.setupItem fills the fields, chest ids 187 to 189
 * then roll a random list of drop ids, and the label and descriptions are joined and wrapped into
 * descLines. readFrom and writeTo move the stats block and, for those chest ids, the drop list
 * through a stream in matching order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Item2
{
	public int itemId;

	public short id;
	public byte kind;
	public byte index;
	public short value;
	public boolean equiped = false;
	public String name;
	public String description;
	public String label;
	public String description3;

	//stats
	public ItemStats stats = null;

	//inner
	public int count = 0;
	public boolean hasTwin = false;
	public String[] descLines = null;

	//drop items
	public int[] ids;
	public boolean sellable;
	public int maxStack;
	public boolean restorable;

	public Item2( int itemType_ )
	{
		id = ( short )itemType_;

		GameBalance.setupItem( this );

		// Maps each chest id to its row of GameUtil.chestDrops; other ids keep 0, but the next
		// switch skips them.
		int spawnGroup = 0;
		switch( id )
		{
			case 187:
				spawnGroup = 0;
				break;
			case 188:
				spawnGroup = 1;
				break;
			case 189:
				spawnGroup = 2;
				break;
		}

		switch( id )
		{
			case 187:
			case 188:
			case 189:
				int[] tempArray = new int[ 100 ];

				// Each entry pairs a drop id at [0] with a threshold at [1]; the id is kept when
				// the roll falls below the threshold, and count tracks how many were kept.
				for( int i = 0 ; i < GameUtil.chestDrops[ spawnGroup ].length ; i++ )
				{
					int dice = GameUtil.randomRange( 0 , 9999 );

					if( dice < GameUtil.chestDrops[ spawnGroup ][ i ][ 1 ] )
					{
						tempArray[ count ] = GameUtil.chestDrops[ spawnGroup ][ i ][ 0 ];
						count++;
					}
				}
				// Copies the kept ids into an array sized exactly to count.
				ids = new int[ count ];
				for( int i = 0 ; i < ids.length ; i++ )
					ids[ i ] = tempArray[ i ];
			break;
		 }

		// The text is label, description3, then description, wrapped at 60.
		String fullInfo = label + "\n";
		fullInfo += description3 + "\n";
		fullInfo += description;
		descLines = GameUtil.wrapText( fullInfo , 60 , GameCanvas.smallFont , true );
	}

	public final void readFrom( DataInputStream dis_ ) throws Exception
	{
		//load the stats
		if( stats != null )
			stats.readFrom( dis_ );

		switch( id )
		{
			case 187:
			case 188:
			case 189:
			// count is read back as a signed byte, matching the single byte that writeTo stores
			// for ids.length.
			count = dis_.readByte();

			ids = new int[ count ];
			for( int i = 0 ; i < ids.length ; i++ )
				ids[ i ] = dis_.readInt();

			break;
		 }
	}

	public final void writeTo( DataOutputStream dos_ ) throws Exception
	{
		//save the stats
		if( stats != null )
			stats.writeTo( dos_ );

		switch( id )
		{
			case 187:
			case 188:
			case 189:
				dos_.writeByte( ids.length );
				for( int i = 0 ; i < ids.length ; i++ )
					dos_.writeInt( ids[ i ] );

			break;
		 }
	}
}
