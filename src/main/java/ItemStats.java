/*
 * Holds one stat block whose starting values come from GameBalance.setupItemStats for the given
 * id. readFrom and writeTo move a fixed subset of the fields through a binary stream in one shared
 * order. Fields outside that list, such as level, element, rank and imageId, are not saved and
 * keep whatever the constructor set.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stat block for one id, filled by GameBalance.setupItemStats.
 */
public final class ItemStats
{

	public short id;
	public String name = "";
	public byte level;
	public byte element;
	public byte rank;
	public byte slot;
	public byte tier;
	public byte shape;

	public int mp;
	public int hp;
	public int maxDurability;

	public int power;
	public int defense;
	public int accuracy;
	public int agility;
	public int luck;
	public int evasion;

	public int range;
	public int cooldown;
	public int speed;
	public int ticks;
	public int exp;
	public int gold;
	public int price;
	public int hits;

	public byte category;
	public int attack;

	public int minValue;
	public int maxValue;
	public int timer;
	public int spawnCap;

	public int critical;
	public int magicAttack;
	public int magicDefense;
	public int resistance;
	public int dropRate;
	public int dropItem;
	public int respawnTime;
	public int aggroRange;
	public int moveDelay;

	//equipment stats (GameBalance.setupItemStats)
	public byte imageId;
	public int hardAttack;
	public int knockback;
	public int floatAttack;
	public int reloadFrames;
	public int accuracyBonus;
	public int addAttr;
	public byte attackBonusTemp;
	public int blockBonus;
	public byte cooldownLeft;
	public int critBonus;
	public byte critTemp;
	public int delayFrames;
	public int dodgeBonus;
	public int hpBonus;
	public int lifetime;
	public int mpBonus;
	public int quality;
	public int rarity;
	public int reqStrength;
	public int setId;
	public byte spriteIndex;
	public int stackLimit;
	public int subTier;
	public byte tierLevel;
	public int weight;

	//forge
	public byte upgradeLevel;
	public int cost;

	/**
	 * For a loaded item, readFrom later overwrites most of what setupItemStats filled in here,
	 * including the random timer.
	 */
	public ItemStats( short type_ )
	{
		id = type_;

		GameBalance.setupItemStats( this );

		// Must follow setupItemStats, which sets minValue and maxValue, so timer starts between them.
		this.timer = GameUtil.randomRange( minValue , maxValue );
	}

	/**
	 * Reads fields in exactly the order writeTo writes them. Adding, removing or reordering a
	 * field in one method but not the other misaligns every value after it. Slot, shape, category,
	 * tier and upgradeLevel travel as single bytes, name as a UTF string, and the rest as ints.
	 */
	public final void readFrom( DataInputStream dis_ ) throws Exception
	{
		this.slot = dis_.readByte();
		this.hp = dis_.readInt();
		this.maxDurability = dis_.readInt();
		this.mp = dis_.readInt();
		// readUTF and writeUTF use a two-byte length prefix, so the two calls must stay paired at
		// the same position.
		this.name = dis_.readUTF();
		this.shape = dis_.readByte();
		this.power = dis_.readInt();
		this.defense = dis_.readInt();
		this.category = dis_.readByte();
		this.agility = dis_.readInt();
		this.exp = dis_.readInt();
		this.gold = dis_.readInt();
		this.tier = dis_.readByte();
		this.attack = dis_.readInt();
		this.accuracy = dis_.readInt();
		this.ticks = dis_.readInt();
		this.luck = dis_.readInt();
		this.range = dis_.readInt();
		this.price = dis_.readInt();
		this.speed = dis_.readInt();
		this.evasion = dis_.readInt();
		this.minValue = dis_.readInt();
		this.maxValue = dis_.readInt();
		// Restores the saved timer in place of the random value chosen in the constructor.
		this.timer = dis_.readInt();
		this.spawnCap = dis_.readInt();
		this.cooldown = dis_.readInt();
		this.hits = dis_.readInt();
		this.critical = dis_.readInt();
		this.magicAttack = dis_.readInt();
		this.magicDefense = dis_.readInt();
		this.resistance = dis_.readInt();
		this.dropRate = dis_.readInt();
		this.dropItem = dis_.readInt();
		this.respawnTime = dis_.readInt();
		this.aggroRange = dis_.readInt();
		this.moveDelay = dis_.readInt();
		this.lifetime = dis_.readInt();
		this.upgradeLevel = dis_.readByte();
		this.cost = dis_.readInt();
	}

	/**
	 * writeByte keeps only the low 8 bits of each byte field, and readByte returns them as signed
	 * values, so byte fields round-trip unchanged.
	 */
	public final void writeTo( DataOutputStream dos_ ) throws Exception
	{
		dos_.writeByte( this.slot );
		dos_.writeInt( this.hp );
		dos_.writeInt( this.maxDurability );
		dos_.writeInt( this.mp );
		dos_.writeUTF( this.name );
		dos_.writeByte( this.shape );
		dos_.writeInt( this.power );
		dos_.writeInt( this.defense );
		dos_.writeByte( this.category );
		dos_.writeInt( this.agility );
		dos_.writeInt( this.exp );
		dos_.writeInt( this.gold );
		dos_.writeByte( this.tier );
		dos_.writeInt( this.attack );
		dos_.writeInt( this.accuracy );
		dos_.writeInt( this.ticks );
		dos_.writeInt( this.luck );
		dos_.writeInt( this.range );
		dos_.writeInt( this.price );
		dos_.writeInt( this.speed );
		dos_.writeInt( this.evasion );
		dos_.writeInt( this.minValue );
		dos_.writeInt( this.maxValue );
		dos_.writeInt( this.timer );
		dos_.writeInt( this.spawnCap );
		dos_.writeInt( this.cooldown );
		dos_.writeInt( this.hits );
		dos_.writeInt( this.critical );
		dos_.writeInt( this.magicAttack );
		dos_.writeInt( this.magicDefense );
		dos_.writeInt( this.resistance );
		dos_.writeInt( this.dropRate );
		dos_.writeInt( this.dropItem );
		dos_.writeInt( this.respawnTime );
		dos_.writeInt( this.aggroRange );
		dos_.writeInt( this.moveDelay );
		dos_.writeInt( this.lifetime );
		dos_.writeByte( this.upgradeLevel );
		dos_.writeInt( this.cost );
	}
}
