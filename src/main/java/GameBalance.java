/**
 * Static balance data: item tables, equipment stats and character stats.
 */
public final class GameBalance {

    /**
     * Base figure for computeUpgradeCost, the only method in this class that reads it. With 90 the
     * result is 108 below level 13, 180 at levels 13 and 14, and 91 from level 15 on, because 102
     * * 90 / 100 is 91.8 and integer division drops the fraction.
     */
    public static int expToNextLevel = 90;
    /**
     * Read by computeUpgradeCost to pick the cost band. applyStats copies it into
     * Monster.playerCount, and applyLevelScaling uses that to choose how many growth steps to
     * apply.
     */
    public static int playerLevel = 1;
    /**
     * Only baseAttack / 100 is used. With 700 that adds 7 to both attackLow and projectileDamage in
     * applyStats.
     */
    public static int baseAttack = 700;
    /**
     * Only baseMaxHp / 100 is used. With 5300 that adds 53 to maxHp in applyStats.
     */
    public static int baseMaxHp = 5300;
    /**
     * Only baseDefense / 100 is used. With 300 that adds 3 to defense in applyStats.
     */
    public static int baseDefense = 300;
    public static int evolvePoints = 1000;
    /**
     * Added straight to evasion in applyStats, with no division.
     */
    public static int bonusPoints = 0;
    public static int playerExp = 0;
    public static int evolveGoal = 10000;

    /**
     * Holds 202 flags, for indices 0 through 201. That covers every id setupItem has a case for,
     * since the highest is 201. An index of 202 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] unlockedItems = new boolean[202];

    /**
     * Scales the base upgrade cost depending on the player level.
     */
    public static int computeUpgradeCost() {
        // cost starts from the shared expToNextLevel, so changing that field moves every band at
        // once. The method only reads the two globals and returns a new number, without storing
        // anything.
        int cost = expToNextLevel;
        // The bands are tested in rising order, so level 12 takes the first branch and levels 13
        // and 14 take the second. Multiplying before dividing keeps precision: 12 * 95 / 10 is
        // 114, while 95 / 10 * 12 would give 108. The product leaves int range once expToNextLevel
        // passes about 178 million in the first band, or about 21 million in the last.
        if (playerLevel < 13)
            cost = 12 * cost / 10;
        else if (playerLevel < 15)
            cost *= 2;
        else
            cost = 102 * cost / 100;
        // playerLevel values of zero or below also land in the first band, because the only test
        // they meet is the less-than-13 check.
        return cost;
    }

    /**
     * Item table — fills type, price, stat bonuses, and label by item id.
     */
    public static void setupItem(Item2 item) {
        // The name is reset before the switch. Ids with no case, such as 194, still end up with a
        // label built only from Game.itemName, and no name is carried over from an earlier call
        // on the same object.
        item.name = "";
        // Each case assigns kind, sellable, maxStack and index, and writes other fields only where
        // it lists them. An id with no case, such as any id below 100, keeps every field except
        // name exactly as the object held it. That includes kind, which the second switch then
        // acts on.
        switch (item.id) {
            // The default branch is written first, but Java still takes it only when no case label
            // matches the id.
            default:
                break;
            // Ids 100 through 112 share kind 4, cannot be sold, have value 0 and hold one per
            // stack. Each builds a fresh ItemStats from its id. Kind 4 is the only kind whose text
            // is later built from that stats block, so these cases must create stats before the
            // second switch runs.
            case 100:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                // A new ItemStats is created on every call and replaces the reference the item
                // held before, so the stats block is not reused when an item is set up again.
                item.stats = new ItemStats(item.id);
                // Equipment cases store a single space as description. Only the kind 7 and kind 8
                // cases store readable text, and id 181 stores two spaces.
                item.description = " ";
                break;
            case 101:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 102:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 103:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 104:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 105:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 106:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 107:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 108:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 109:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 110:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 111:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 112:
                item.kind = 4;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 113:
                // Ids 113 through 125 switch to kind 5. The second switch has no case for kind 5,
                // so their name stays empty and the final name is the label, a colon and the
                // bracketed unsellable marker, with nothing after it.
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 114:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                // restorable is set only on consumables that state a restore amount in count.
                // Items that do not set it keep whatever value the object already held.
                break;
            case 115:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                // This case sets no value, so the item keeps the value the object already had. Its
                // text goes into name, not description, and then becomes description3 below.
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 116:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 117:
                item.kind = 5;
                item.sellable = false;
                // Ids 197 through 201 are kind 5. setupItemStats gives them the same stat values as
                // ids 125 and 120 through 123, with a different spriteIndex. applyStats treats
                // id 197 specially when it sits in slot 5.
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 118:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 119:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 120:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 121:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 122:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 123:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 124:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 125:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 126:
                // Ids 126 through 140 are kind 6, with the same unsellable, zero-value,
                // single-stack settings. Like kind 5, they get no generated stat text, so their
                // final name is only the label and the unsellable marker.
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 127:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 128:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 129:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 130:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 131:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 132:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 133:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 134:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 135:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 136:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 137:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 138:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 139:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 140:
                item.kind = 6;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 141:
                // From id 141 on, the equipment can be sold and carries a value. Kind 0 covers ids
                // 141 through 151. Within each run the values rise in near-equal steps: 87, 175
                // and 262 for 141 to 143 are roughly 1, 2 and 3 times 87.5, rounded down.
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                // index is listed per case and does not follow the id. Ids 141 to 143 use 0 to 2,
                // 144 to 147 use 9 to 12, and 148 to 151 use 22 to 25, so a new item needs its
                // index chosen by hand.
                item.index = 0;
                item.value = 87;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 142:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 1;
                item.value = 175;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 143:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 2;
                item.value = 262;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 144:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 9;
                // The run 144 to 147 steps by about 215 each time (215, 429, 644, 859), so the
                // fourth item is worth four times the first.
                item.value = 215;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 145:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 10;
                item.value = 429;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 146:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 11;
                item.value = 644;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 147:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 12;
                item.value = 859;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 148:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 22;
                // The run 148 to 151 steps by about 388.5 (388, 777, 1165, 1554), so the top item
                // of this kind is worth four times the bottom one.
                item.value = 388;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 149:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 23;
                item.value = 777;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 150:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 24;
                item.value = 1165;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 151:
                item.kind = 0;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 25;
                item.value = 1554;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 152:
                // Ids 152 through 162 are kind 1, again with values in even steps per run. They
                // are 80, 160 and 240 for 152 to 154, multiples of about 131 for 155 to 159, and
                // multiples of about 592 for 160 to 162.
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 3;
                item.value = 80;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 153:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 4;
                item.value = 160;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 154:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 5;
                item.value = 240;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 155:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 13;
                item.value = 131;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 156:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 14;
                item.value = 262;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 157:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 15;
                item.value = 393;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 158:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 16;
                item.value = 524;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 159:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 17;
                item.value = 655;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 160:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 26;
                item.value = 592;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 161:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 27;
                item.value = 1185;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 162:
                item.kind = 1;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 28;
                item.value = 1777;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 163:
                // Kind 2 covers only ids 163 to 165, the cheapest sellable equipment, at 19, 37
                // and 56. Their indices 6 to 8 fill the gap between the kind 1 run at 3 to 5 and
                // the kind 0 run at 9.
                item.kind = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 6;
                item.value = 19;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 164:
                item.kind = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 7;
                item.value = 37;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 165:
                item.kind = 2;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 8;
                item.value = 56;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 166:
                // Kind 3 runs from 166 to 172. Ids 171 and 172 are the only equipment with a
                // maxStack above 1, at 2 and 3. Every other equipment case keeps one per stack.
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 18;
                item.value = 46;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 167:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 19;
                item.value = 91;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 168:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 20;
                item.value = 137;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 169:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 21;
                item.value = 183;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 170:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 1;
                item.index = 29;
                item.value = 138;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 171:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 2;
                item.index = 30;
                item.value = 276;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 172:
                item.kind = 3;
                item.sellable = true;
                item.maxStack = 3;
                item.index = 31;
                item.value = 413;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 173:
                // Kind 7 marks usable goods. These cases create no ItemStats, so item.stats keeps
                // whatever block the object held before. Inside this method only kind 4 reads
                // stats, so the label still builds when stats is absent.
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 32;
                item.value = 10;
                item.description = "骨头样的饼干，使用后增加1点进化值";
                // count holds the amount a use adds: 1 here and 10 for id 174. Both keep value at
                // 10 times count (10 for 1, 100 for 10).
                item.count = 1;
                break;
            case 174:
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 33;
                item.value = 100;
                item.description = "不知道是哪个家伙身上掉下的肉，使用后增加10点进化值";
                item.count = 10;
                break;
            case 175:
                item.kind = 7;
                item.sellable = true;
                item.maxStack = 20;
                item.index = 34;
                item.value = 50;
                item.description = "小肉肉，增加500生命";
                item.count = 500;
                // Ids 175 and 176 are the only kind 7 goods below 190 that can be sold. Their
                // counts of 500 and 1000 go with values 50 and 150, so the larger one costs three
                // times as much for twice the amount.
                item.restorable = true;
                break;
            case 176:
                item.kind = 7;
                item.sellable = true;
                item.maxStack = 20;
                item.index = 35;
                item.value = 150;
                item.description = "大肉肉，增加1000生命";
                item.count = 1000;
                item.restorable = true;
                break;
            case 177:
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 36;
                item.value = 1;
                // Id 177 assigns no count, so a reused object keeps the count left by whatever id
                // it held before.
                item.description = "根据时代不同会突变成不同的生物";
                break;
            case 178:
                // Ids 178 through 186 are kind 11 and none can be sold. 178 to 180 hold one per
                // stack, while 181 to 186 stack to 20. All of them except 181 set value 1.
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 37;
                item.value = 1;
                item.description = " ";
                break;
            case 179:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 38;
                item.value = 1;
                item.description = " ";
                break;
            case 180:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 39;
                item.value = 1;
                item.description = " ";
                break;
            case 181:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 40;
                // The text written to name here ends up after the label, the colon and the
                // unsellable marker in the final name. description gets two spaces, and count is
                // zeroed.
                item.name = "用来强化装备的神之石";
                item.description = "  ";
                item.count = 0;
                break;
            case 182:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 41;
                item.value = 1;
                item.description = " ";
                break;
            case 183:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 42;
                item.value = 1;
                item.description = " ";
                break;
            case 184:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 43;
                item.value = 1;
                item.description = " ";
                break;
            case 185:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 44;
                item.value = 1;
                item.description = " ";
                break;
            case 186:
                item.kind = 11;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 45;
                item.value = 1;
                item.description = " ";
                break;
            case 187:
                // Ids 187 to 189 are kind 7 with value 0, cannot be sold, and stack to 20. None
                // sets count, so a reused object keeps its old count.
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 46;
                item.value = 0;
                item.description = "里面有好东西哦";
                break;
            case 188:
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 47;
                item.value = 0;
                item.description = "里面有好好东西哦";
                break;
            case 189:
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 20;
                item.index = 48;
                item.value = 0;
                item.description = "里面有好好好东西哦";
                break;
            case 190:
                item.kind = 7;
                item.sellable = true;
                // Ids 190 to 193 and 195 stack to 99, the highest maxStack in the table. Their
                // short name text is kept in description3 below, while description holds a longer
                // text that starts with a line break and indent.
                item.maxStack = 99;
                // index 28 here equals the index of id 162. Ids 191 to 193 reuse 31 to 33, which
                // ids 172 to 174 also use, and 195 reuses 48 from id 189, so index alone does not
                // identify an item.
                item.index = 28;
                item.value = 100;
                item.name = "恢复1000点生命";
                item.description = "简介：\n        初级生命剂,恢复1000点生命";
                item.count = 1000;
                item.restorable = true;
                break;
            case 191:
                item.kind = 7;
                item.sellable = true;
                item.maxStack = 99;
                item.index = 31;
                item.value = 80;
                item.name = "恢复1000点能量";
                item.description = "简介：\n        初级能量剂,恢复1000点能量";
                item.count = 1000;
                item.restorable = true;
                break;
            case 192:
                item.kind = 7;
                item.sellable = true;
                item.maxStack = 99;
                item.index = 32;
                item.value = 200;
                item.name = "恢复2000点能量";
                item.description = "简介：\n        中级能量剂,恢复2000点能量";
                item.count = 2000;
                item.restorable = true;
                break;
            case 193:
                item.kind = 7;
                item.sellable = true;
                item.maxStack = 99;
                item.index = 33;
                item.value = 400;
                item.name = "恢复3000点能量";
                item.description = "简介：\n       高级能量剂,恢复3000点能量";
                item.count = 3000;
                item.restorable = true;
                break;
            // Id 194 has no case, so it falls to the default branch. Id 195 is the only restorable
            // good that cannot be sold, and its value is 1.
            case 195:
                item.kind = 7;
                item.sellable = false;
                item.maxStack = 99;
                item.index = 48;
                item.value = 1;
                item.name = "恢复1500点能量";
                item.description = "简介：\n        迷之能量剂,恢复1500点能量，可以在迷惘回廊中使用。";
                item.count = 1500;
                item.restorable = true;
                break;
            case 196:
                // Id 196 is the only kind 8 item. Setting name to the empty string repeats the
                // reset done before the switch, so its final name is the label followed by the
                // colon and the unsellable marker.
                item.kind = 8;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 36;
                item.value = 1;
                item.name = "";
                item.description = "能直接回到村庄";
                item.count = 0;
                break;
            case 197:
                // Ids 197 to 201 repeat the kind 5 settings of 113 to 125 field for field. Within
                // this method they differ from those ids only through the label Game.itemName
                // returns.
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 198:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 199:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 200:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
            case 201:
                item.kind = 5;
                item.sellable = false;
                item.maxStack = 1;
                item.index = 0;
                item.value = 0;
                item.stats = new ItemStats(item.id);
                item.description = " ";
                break;
        }
        // This switch runs after the id switch, so it sees the kind just assigned. Only kind 4
        // gets generated text. Every other kind keeps the name its case wrote, or the empty
        // string.
        switch (item.kind) {
            case 4:
                // The text lists seven figures from item.stats in a fixed order: timer,
                // maxDurability, critBonus, hardAttack, knockback, floatAttack and addAttr. For id
                // 100, setupItemStats gives critBonus 8, maxDurability 250 and zero for
                // hardAttack, knockback and floatAttack. It assigns neither timer nor addAttr.
                item.name = new StringBuffer().append("攻击 +").append(item.stats.timer).append(",耐久：")
                        .append(item.stats.maxDurability).append(",暴击 +").append(item.stats.critBonus)
                        .append(",攻击硬直 +").append(item.stats.hardAttack).append(",攻击击退 +")
                        .append(item.stats.knockback).append(",攻击浮空 +").append(item.stats.floatAttack)
                        .append(",附加属性：").append(item.stats.addAttr).toString();
                break;
        }
        // Game.itemName(item.id) plus two spaces becomes the label. The label is reassigned on
        // every call rather than appended to, so calling setupItem twice on one item does not
        // repeat it.
        item.label = new StringBuffer().append(Game.itemName(item.id)).append("  ").toString();
        // The bare text is saved before the prefix is added, so description3 never includes the
        // label or the unsellable marker.
        item.description3 = item.name;
        // The sellable flag set by the case picks the prefix. For sellable id 190 the name becomes
        // the label followed by its restore text. For unsellable id 100 it becomes the label, a
        // colon, the bracketed marker and then the generated stat text.
        if (item.sellable)
            item.name = new StringBuffer().append(item.label).append(item.name).toString();
        else
            item.name = new StringBuffer().append(item.label).append(":").append("[此物品无法出售]")
                    .append(item.name).toString();
    }

    /**
     * Equipment stat table — fills the stat block for an item id.
     */
    public static void setupItemStats(ItemStats stats) {
        // These three fields are cleared for every id, including ids with no case, before the
        // table writes its fixed values.
        stats.attackBonusTemp = 0;
        stats.critTemp = 0;
        stats.cooldownLeft = 0;
        // Each case writes the same long list of fields, so reusing an ItemStats for another id
        // overwrites everything the table owns. Ids with no case, such as those below 100 or 173
        // to 196, keep every field as it was, apart from the three cleared above and hp.
        switch (stats.id) {
            default:
                break;
            case 100:
                // Ids 100 to 112 are the kind 4 equipment of setupItem. For each, critBonus equals
                // hpBonus and minValue equals maxValue, while reloadFrames falls from 14 to 5 and
                // delayFrames from 14 to 9. In applyStats, critBonus adds to hitPoints and hpBonus
                // to maxMp, so id 100 alone gives hitPoints 9 and maxMp 1 + 8 + 1000 = 1009.
                stats.category = 0;
                // stackLimit is 1 for every id in this table, so it does not follow the maxStack
                // values setupItem gives the same ids, such as 2 and 3 for 171 and 172.
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                // setId, subTier and rarity are 0 for every id here. applyStats sums setId into
                // evasion, so with this table evasion comes out as bonusPoints plus 1 whatever is
                // worn.
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 8;
                stats.hpBonus = 8;
                stats.mpBonus = 0;
                // price is 0 for ids 100 to 112 and 126 to 151 and for 163 to 172, so these add
                // nothing to maxHp in applyStats. Only ids 113 to 125, 152 to 162 and 197 to 201
                // raise maxHp through price.
                stats.price = 0;
                // weight is 0 for every id in this table, and applyStats does not read this field.
                stats.weight = 0;
                stats.reloadFrames = 14;
                stats.delayFrames = 14;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 15;
                stats.maxValue = 15;
                stats.lifetime = 0;
                // maxDurability is 250 for every id in the table, and the last line of the method
                // copies it into hp, so a block set up here starts with hp 250.
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 101:
                // category does not follow the id. Ids 100 to 112 cycle through 0, 1, 3, 2, 0, 1,
                // 2, 3, 0, 1, 2, 3 and 4.
                stats.category = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 16;
                stats.hpBonus = 16;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 13;
                stats.delayFrames = 14;
                // hardAttack and floatAttack climb together through this run and reach 9 at id
                // 112. knockback climbs more slowly and reaches 5. These three are shown in the
                // kind 4 text setupItem builds.
                stats.hardAttack = 1;
                stats.knockback = 0;
                stats.floatAttack = 1;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 29;
                stats.maxValue = 29;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 102:
                stats.category = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 24;
                stats.hpBonus = 24;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 12;
                stats.delayFrames = 13;
                stats.hardAttack = 2;
                stats.knockback = 1;
                stats.floatAttack = 2;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                // minValue rises by about 15 per id for 100 to 103 (15, 29, 44, 59). The run then
                // restarts at lower figures at 104 and again at 108, so the values are not
                // monotonic across the block.
                stats.minValue = 44;
                stats.maxValue = 44;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 103:
                stats.category = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 32;
                stats.hpBonus = 32;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 11;
                stats.delayFrames = 13;
                stats.hardAttack = 3;
                stats.knockback = 1;
                stats.floatAttack = 3;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 59;
                stats.maxValue = 59;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 104:
                stats.category = 0;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 65;
                stats.hpBonus = 65;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 11;
                stats.delayFrames = 12;
                stats.hardAttack = 3;
                stats.knockback = 2;
                stats.floatAttack = 3;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                // For 104 to 107, minValue steps by about 71 (71, 141, 212, 283), while critBonus
                // jumps from 32 at id 103 to 65 here.
                stats.minValue = 71;
                stats.maxValue = 71;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 105:
                stats.category = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 97;
                stats.hpBonus = 97;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 10;
                stats.delayFrames = 12;
                stats.hardAttack = 4;
                stats.knockback = 2;
                stats.floatAttack = 4;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 141;
                stats.maxValue = 141;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 106:
                stats.category = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 130;
                stats.hpBonus = 130;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 9;
                stats.delayFrames = 12;
                stats.hardAttack = 5;
                stats.knockback = 2;
                stats.floatAttack = 5;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 212;
                stats.maxValue = 212;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 107:
                stats.category = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 163;
                stats.hpBonus = 163;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 8;
                stats.delayFrames = 11;
                stats.hardAttack = 6;
                stats.knockback = 3;
                stats.floatAttack = 6;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 283;
                stats.maxValue = 283;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 108:
                stats.category = 0;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 210;
                stats.hpBonus = 210;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 8;
                stats.delayFrames = 11;
                stats.hardAttack = 6;
                stats.knockback = 3;
                stats.floatAttack = 6;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                // Id 108 drops minValue to 96 although its critBonus of 210 is higher than that of
                // 107. From here each id adds about 95.6, ending at 478 for id 112.
                stats.minValue = 96;
                stats.maxValue = 96;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 109:
                stats.category = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 258;
                stats.hpBonus = 258;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 7;
                stats.delayFrames = 11;
                stats.hardAttack = 7;
                stats.knockback = 3;
                stats.floatAttack = 7;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 191;
                stats.maxValue = 191;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 110:
                stats.category = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 305;
                stats.hpBonus = 305;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 7;
                stats.delayFrames = 10;
                stats.hardAttack = 7;
                stats.knockback = 4;
                stats.floatAttack = 7;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 287;
                stats.maxValue = 287;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 111:
                stats.category = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 353;
                stats.hpBonus = 353;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 6;
                stats.delayFrames = 10;
                stats.hardAttack = 8;
                stats.knockback = 4;
                stats.floatAttack = 8;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 382;
                stats.maxValue = 382;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 112:
                // Id 112 is the only one of ids 100 to 112 with category 4. It carries the largest
                // figures of the run: critBonus 400, minValue 478 and the fewest reloadFrames, 5.
                stats.category = 4;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 400;
                stats.hpBonus = 400;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 5;
                stats.delayFrames = 9;
                stats.hardAttack = 9;
                stats.knockback = 5;
                stats.floatAttack = 9;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 478;
                stats.maxValue = 478;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 113:
                // From 113 on, spriteIndex is set. applyStats uses it as an index into
                // Game.playerSheets and Game.weaponSheets for the item in slot 5. Ids without
                // a spriteIndex line keep the value already in the object.
                stats.category = 15;
                stats.spriteIndex = 0;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                // For ids 113 to 125, applyStats adds price to maxHp and lifetime to defense. With
                // only id 113 worn, maxHp is 5300 / 100 + 1 + 148 = 202 and defense is 300 / 100 +
                // 1 + 3 = 7.
                stats.price = 148;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 3;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 114:
                stats.category = 16;
                stats.spriteIndex = 0;
                stats.stackLimit = 1;
                // applyStats sums tierLevel into jumpPower, so id 114 alone gives 35 + 1 + 1 = 37.
                stats.tierLevel = 1;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 296;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                // applyStats feeds accuracyBonus, dodgeBonus and blockBonus into deathThreshold,
                // accuracy and critical. Id 114 adds 1 to each, so with only it worn all three
                // come out at 2, unless a buff forces deathThreshold to 127.
                stats.accuracyBonus = 1;
                stats.dodgeBonus = 1;
                stats.blockBonus = 1;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 5;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 115:
                stats.category = 17;
                stats.spriteIndex = 0;
                stats.stackLimit = 1;
                stats.tierLevel = 1;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 443;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 1;
                stats.dodgeBonus = 1;
                stats.blockBonus = 1;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 8;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 116:
                stats.category = 18;
                // spriteIndex 1 for 116 to 119 picks the second entry of Game.playerSheets and
                // Game.weaponSheets when one of them sits in slot 5. Ids 120 to 125 and 197 use 2
                // and ids 198 to 201 use 3, so indices up to 3 are read from those arrays.
                stats.spriteIndex = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 2;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 535;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 2;
                stats.dodgeBonus = 2;
                stats.blockBonus = 2;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 9;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 117:
                stats.category = 19;
                stats.spriteIndex = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 2;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1070;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 2;
                stats.dodgeBonus = 2;
                stats.blockBonus = 2;
                stats.minValue = 0;
                stats.maxValue = 0;
                // Between 116 and 117, lifetime doubles from 9 to 18 and price doubles from 535 to
                // 1070. For 116 to 119 the ratio of price to lifetime stays near 59.4 to 1.
                stats.lifetime = 18;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 118:
                stats.category = 20;
                stats.spriteIndex = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 3;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1605;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 3;
                stats.dodgeBonus = 3;
                stats.blockBonus = 3;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 27;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 119:
                stats.category = 21;
                stats.spriteIndex = 1;
                stats.stackLimit = 1;
                stats.tierLevel = 3;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 2140;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 4;
                // Id 119 is the first where accuracyBonus and blockBonus (4) pull ahead of
                // dodgeBonus (3). From here dodgeBonus grows more slowly and ends at 6 for id 125.
                stats.dodgeBonus = 3;
                stats.blockBonus = 4;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 36;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 120:
                // category restarts at 17 for id 120, the same as id 115, and runs to 22 at id
                // 125. Ids 198 to 201 reuse 17 to 20.
                stats.category = 17;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 4;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 603;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 5;
                stats.dodgeBonus = 4;
                stats.blockBonus = 5;
                stats.minValue = 0;
                stats.maxValue = 0;
                // For 120 to 125, price to lifetime stays near 60 to 1: 603 / 10, 1206 / 20, 1809
                // / 31. Worn alone, id 120 gives defense 3 + 1 + 10 = 14 and maxHp 53 + 1 + 603 =
                // 657.
                stats.lifetime = 10;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 121:
                stats.category = 18;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 4;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1206;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 6;
                stats.dodgeBonus = 4;
                stats.blockBonus = 6;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 20;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 122:
                stats.category = 19;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 5;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1809;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 7;
                stats.dodgeBonus = 5;
                stats.blockBonus = 7;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 31;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 123:
                stats.category = 20;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 5;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 2411;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 8;
                stats.dodgeBonus = 5;
                stats.blockBonus = 8;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 41;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 124:
                stats.category = 21;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 6;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 3014;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 9;
                stats.dodgeBonus = 6;
                stats.blockBonus = 9;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 51;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 125:
                // Id 125 is the top of this run, and id 197 repeats it. Worn alone it gives maxHp
                // 53 + 1 + 3617 = 3671, defense 3 + 1 + 61 = 65 and jumpPower 35 + 1 + 6 = 42.
                // deathThreshold and critical come out at 11 and accuracy at 7.
                stats.category = 22;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 6;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 3617;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 10;
                stats.dodgeBonus = 6;
                stats.blockBonus = 10;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 61;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 126:
                // Ids 126 to 140 are the kind 6 equipment of setupItem and set no spriteIndex. In
                // applyStats they add only through reqStrength and lifetime. lifetime goes to
                // defense, and reqStrength widens the speed roll Game.randUpTo(5 + sum).
                stats.category = 10;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 4;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 127:
                stats.category = 11;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                // reqStrength rises from 0 at id 126 to 5 for ids 138 to 140. Wearing 127 alone
                // makes the reqStrength sum 2, so the roll becomes Game.randUpTo(7) before any
                // slot 5 override.
                stats.reqStrength = 1;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 7;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 128:
                stats.category = 12;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 1;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                // lifetime in this run does not rise with the id. Id 130 gives 18 but 131 gives
                // 17, and 136 falls back to 29 after 135 gave 85.
                stats.lifetime = 11;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 129:
                stats.category = 13;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 2;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 14;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 130:
                stats.category = 14;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 2;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 18;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 131:
                stats.category = 13;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 2;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 17;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 132:
                stats.category = 14;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 3;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 34;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 133:
                stats.category = 15;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 3;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 51;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 134:
                stats.category = 16;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 3;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 68;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 135:
                stats.category = 17;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 4;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 85;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 136:
                stats.category = 12;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 4;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 29;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 137:
                stats.category = 13;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 4;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 57;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 138:
                stats.category = 14;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 5;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 86;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 139:
                stats.category = 15;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 5;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                // The largest fixed lifetime in the table is 143 at id 140. Worn alone, it gives
                // defense 3 + 1 + 143 = 147.
                stats.lifetime = 115;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 140:
                stats.category = 16;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 5;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 143;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 141:
                // Ids 141 to 151 are kind 0 in setupItem and are the only entries whose minValue
                // is below maxValue. applyStats adds critBonus to hitPoints, so id 141 alone gives
                // hitPoints 1 + 4 = 5.
                stats.category = 4;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 4;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 7;
                stats.maxValue = 8;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 142:
                stats.category = 5;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 12;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 1;
                stats.knockback = 0;
                stats.floatAttack = 1;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 20;
                stats.maxValue = 24;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                // quality runs from 0 to 3 and is set per id rather than derived from value. Id
                // 142 has quality 1, while the pricier id 144 is back at 0.
                stats.quality = 1;
                break;
            case 143:
                stats.category = 6;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 24;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 2;
                stats.knockback = 1;
                stats.floatAttack = 1;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 40;
                stats.maxValue = 48;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 144:
                stats.category = 4;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 34;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 3;
                stats.knockback = 1;
                stats.floatAttack = 2;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 21;
                stats.maxValue = 23;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 145:
                stats.category = 5;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 53;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 4;
                stats.knockback = 1;
                stats.floatAttack = 2;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 32;
                // The spread from minValue to maxValue is widest relative to its floor at id 145,
                // 32 to 95, nearly three times. Ids 146 and 147 keep wide spreads (76 to 178, 148
                // to 276), and the next run narrows again, for example 32 to 39 at id 148.
                stats.maxValue = 95;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 146:
                stats.category = 6;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 83;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 5;
                stats.knockback = 2;
                stats.floatAttack = 3;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 76;
                stats.maxValue = 178;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 147:
                stats.category = 7;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 122;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 6;
                stats.knockback = 2;
                stats.floatAttack = 4;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 148;
                stats.maxValue = 276;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 148:
                stats.category = 5;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 140;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 7;
                stats.knockback = 2;
                stats.floatAttack = 5;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 32;
                stats.maxValue = 39;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 149:
                stats.category = 6;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 176;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 8;
                stats.knockback = 3;
                stats.floatAttack = 5;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 97;
                stats.maxValue = 118;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 150:
                stats.category = 7;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 229;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 9;
                stats.knockback = 3;
                stats.floatAttack = 6;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 193;
                stats.maxValue = 236;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 151:
                stats.category = 8;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 300;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 10;
                stats.knockback = 4;
                stats.floatAttack = 7;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                // Id 151 tops the run with critBonus 300, hardAttack 10 and quality 3. Worn alone,
                // its critBonus makes hitPoints 301.
                stats.minValue = 322;
                stats.maxValue = 394;
                stats.lifetime = 0;
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 152:
                stats.category = 7;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                // From 152 on, price (up to 162) and lifetime (up to 172) come from
                // Game.randRange. Each call to setupItemStats rolls them again, so two blocks with
                // the same id can differ. applyStats sums price into maxHp and lifetime into
                // defense, so these rolls change the wearer's stats directly.
                stats.price = Game.randRange(55, 61);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                // Some rolls pass equal bounds, such as 1 and 1 here. Others pass a narrow span,
                // such as 5 and 6 for id 154.
                stats.lifetime = Game.randRange(1, 1);
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 153:
                stats.category = 8;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(150, 183);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(3, 3);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 154:
                stats.category = 9;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(299, 366);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(5, 6);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 155:
                stats.category = 8;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                // reqStrength goes from 2 here up to 7 at id 162, the highest in the table. Worn
                // alone, id 162 makes the speed roll Game.randUpTo(5 + 1 + 7), that is
                // Game.randUpTo(13).
                stats.reqStrength = 2;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(107, 118);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(2, 2);
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 156:
                stats.category = 9;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 2;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(289, 353);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(5, 6);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 157:
                stats.category = 10;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 3;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(578, 706);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(10, 12);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 158:
                stats.category = 11;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 3;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                // Most price spans reach about 22 percent above their floor, such as 963 to 1177
                // here and 1445 to 1766 for id 159. A few reach about 10 percent, such as 55 to 61
                // for 152 and 107 to 118 for 155.
                stats.price = Game.randRange(963, 1177);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(16, 20);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 159:
                stats.category = 12;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 4;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(1445, 1766);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(25, 30);
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 160:
                stats.category = 9;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 5;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(407, 497);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(7, 8);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 161:
                stats.category = 10;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 6;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(1221, 1492);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(21, 25);
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 162:
                stats.category = 11;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 7;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = Game.randRange(2442, 2984);
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(41, 51);
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 163:
                stats.category = 18;
                // imageId is set only for ids 163 to 165, to 21, 22 and 23. Every other id keeps
                // whatever imageId the block held, and this method does not read it.
                stats.imageId = 21;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                // applyStats feeds mpBonus into stamina, so id 163 alone gives stamina 5 and id
                // 165 alone gives 25.
                stats.mpBonus = 4;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(2, 2);
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 164:
                stats.category = 19;
                stats.imageId = 22;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 1;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 12;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(6, 7);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 165:
                stats.category = 20;
                stats.imageId = 23;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 1;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 24;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(12, 14);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 166:
                stats.category = 22;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                // Ids 166 to 172 add both hpBonus and mpBonus. applyStats puts hpBonus into maxMp,
                // which also gets a flat 1000, so id 166 alone gives maxMp 1 + 12 + 1000 = 1013
                // and stamina 11.
                stats.hpBonus = 12;
                stats.mpBonus = 10;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(6, 7);
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 167:
                stats.category = 23;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 37;
                stats.mpBonus = 29;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(17, 21);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 168:
                stats.category = 24;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 73;
                stats.mpBonus = 59;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(34, 42);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 169:
                stats.category = 25;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 122;
                stats.mpBonus = 98;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(57, 70);
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 170:
                stats.category = 23;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 30;
                stats.mpBonus = 30;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(16, 20);
                stats.maxDurability = 250;
                stats.quality = 1;
                break;
            case 171:
                stats.category = 24;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 89;
                stats.mpBonus = 89;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(48, 59);
                stats.maxDurability = 250;
                stats.quality = 2;
                break;
            case 172:
                stats.category = 25;
                stats.stackLimit = 1;
                stats.tierLevel = 0;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                // Id 172 carries the largest hpBonus and mpBonus in the table, 178 each, and the
                // widest random lifetime span, 97 to 118. Worn with 166, maxMp becomes 1 + 12 +
                // 178 + 1000 = 1191.
                stats.hpBonus = 178;
                stats.mpBonus = 178;
                stats.price = 0;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 0;
                stats.dodgeBonus = 0;
                stats.blockBonus = 0;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = Game.randRange(97, 118);
                stats.maxDurability = 250;
                stats.quality = 3;
                break;
            case 197:
                // Id 197 repeats id 125 field for field, including spriteIndex 2. In applyStats it
                // differs only through the id check that sends slot 5 to Game.hurtRenderer instead
                // of the sprite sheets.
                stats.category = 22;
                stats.spriteIndex = 2;
                stats.stackLimit = 1;
                stats.tierLevel = 6;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 3617;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 10;
                stats.dodgeBonus = 6;
                stats.blockBonus = 10;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 61;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 198:
                // Ids 198 to 201 copy 120 to 123 value for value, except spriteIndex, which is 3
                // here rather than 2.
                stats.category = 17;
                stats.spriteIndex = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 4;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 603;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 5;
                stats.dodgeBonus = 4;
                stats.blockBonus = 5;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 10;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 199:
                stats.category = 18;
                stats.spriteIndex = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 4;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1206;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 6;
                stats.dodgeBonus = 4;
                stats.blockBonus = 6;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 20;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 200:
                stats.category = 19;
                stats.spriteIndex = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 5;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 1809;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 7;
                stats.dodgeBonus = 5;
                stats.blockBonus = 7;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 31;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
            case 201:
                stats.category = 20;
                stats.spriteIndex = 3;
                stats.stackLimit = 1;
                stats.tierLevel = 5;
                stats.subTier = 0;
                stats.rarity = 0;
                stats.setId = 0;
                stats.reqStrength = 0;
                stats.critBonus = 0;
                stats.hpBonus = 0;
                stats.mpBonus = 0;
                stats.price = 2411;
                stats.weight = 0;
                stats.reloadFrames = 0;
                stats.delayFrames = 0;
                stats.hardAttack = 0;
                stats.knockback = 0;
                stats.floatAttack = 0;
                stats.accuracyBonus = 8;
                stats.dodgeBonus = 5;
                stats.blockBonus = 8;
                stats.minValue = 0;
                stats.maxValue = 0;
                stats.lifetime = 41;
                stats.maxDurability = 250;
                stats.quality = 0;
                break;
        }
        // Every listed id sets maxDurability to 250 first, so hp becomes 250. For an id with no
        // case, hp takes whatever maxDurability the block already held.
        stats.hp = stats.maxDurability;
    }

    /**
     * Recomputes combat stats from the equipped items and the global base values.
     */
    public static void applyStats(Monster m) {
        // The copy is refreshed only when this method runs, so a change to playerLevel reaches the
        // character on the next call.
        m.playerCount = playerLevel;
        // Every sum starts at 1, not 0. With no gear, jumpPower is 36, defense 4, maxHp 54 and
        // maxMp 1001, and hitPoints, stamina, accuracy, critical, evasion and deathThreshold are 1
        // before the buff check. The speed roll becomes Game.randUpTo(6).
        int jumpPowerSum = 1;
        int attackSum = 1;
        int hitPointsSum = 1;
        int defenseSum = 1;
        int maxMp = 1;
        int stamina = 1;
        int deathThresholdSum = 1;
        int accuracySum = 1;
        int criticalSum = 1;
        int evasionSum = 1;
        int speedSum = 1;
        int maxHpSum = 1;
        // The loop covers slot indices 0 to equipment.size() - 1 and asks getSlot for each. An
        // empty slot returns null and adds nothing, so removing an item lowers every sum by that
        // item's fields on the next call.
        for (int i = 0; i < Game.panel.equipment.size(); i++) {
            if (Game.panel.getSlot(i) != null) {
                // Each sum reads a stats field whose name differs from its target. tierLevel feeds
                // jumpPower, timer attack, critBonus hitPoints, lifetime defense, hpBonus maxMp,
                // mpBonus stamina, accuracyBonus deathThreshold, dodgeBonus accuracy, blockBonus
                // critical, setId evasion, reqStrength speed and price maxHp. Editing the
                // setupItemStats table changes these character stats.
                jumpPowerSum += Game.panel.getSlot(i).stats.tierLevel;
                attackSum += Game.panel.getSlot(i).stats.timer;
                hitPointsSum += Game.panel.getSlot(i).stats.critBonus;
                defenseSum += Game.panel.getSlot(i).stats.lifetime;
                maxMp += Game.panel.getSlot(i).stats.hpBonus;
                stamina += Game.panel.getSlot(i).stats.mpBonus;
                deathThresholdSum += Game.panel.getSlot(i).stats.accuracyBonus;
                accuracySum += Game.panel.getSlot(i).stats.dodgeBonus;
                criticalSum += Game.panel.getSlot(i).stats.blockBonus;
                evasionSum += Game.panel.getSlot(i).stats.setId;
                speedSum += Game.panel.getSlot(i).stats.reqStrength;
                maxHpSum += Game.panel.getSlot(i).stats.price;
            }
        }
        // attackLow and projectileDamage always get the same value here. For example, 700 / 100 + 1 with
        // no gear gives 8.
        m.attackLow = baseAttack / 100 + attackSum;
        m.projectileDamage = baseAttack / 100 + attackSum;
        // hitPoints gets no global base added, unlike attack, defense and maxHp, so it comes only
        // from the critBonus sum.
        m.hitPoints = hitPointsSum;
        m.defense = baseDefense / 100 + defenseSum;
        // A flat 1000 is added only to maxMp. The hpBonus sum moves it above 1001, for example to
        // 1191 with ids 166 and 172 worn.
        m.maxMp = maxMp + 1000;
        m.stamina = stamina;
        m.evasion = bonusPoints + evasionSum;
        m.deathThreshold = deathThresholdSum;
        m.accuracy = accuracySum;
        m.critical = criticalSum;
        // speed is a fresh Game.randUpTo roll on every call, bounded by 5 plus the reqStrength
        // sum, so repeated calls can give different speeds with the same gear. Later lines replace
        // it for slot 5 id 197 or phase 1, and initCharacter case 99 replaces it again after this
        // method returns.
        m.speed = Game.randUpTo(5 + speedSum);
        // jumpPower is 35 plus the tierLevel sum. initCharacter case 99 sets the same 35 just
        // before calling here, and this line overwrites it with the gear-adjusted figure.
        m.jumpPower = 35 + jumpPowerSum;
        m.maxHp = baseMaxHp / 100 + maxHpSum;
        // dropChance is set to 100 on every call, whatever is worn.
        m.dropChance = 100;
        // If any running buff has kind 2, 4 or 5, deathThreshold is overwritten with 127 and the
        // gear-based value is ignored. More than one such buff gives the same result.
        for (int i = 0; i < Game.items.length; i++) {
            if (Game.items[i] != null) {
                switch (Game.items[i].kind) {
                    default:
                        break;
                    case 2:
                    case 4:
                    case 5:
                        m.deathThreshold = 127;
                        break;
                }
            }
        }
        // The clamp runs only after maxHp has been recomputed. An hp above it is cut down, and an
        // hp below is left alone, so removing gear can lower hp but adding gear never raises it.
        if (m.hp > m.maxHp)
            m.hp = m.maxHp;
        // All renderer and weapon handling depends on slot 5 being filled. With it empty,
        // applyState is not called and blocked keeps its previous value.
        if (Game.panel.getSlot(5) != null) {
            // Phase 0 picks the look from the slot 5 item. Phase 1 forces the stun look whatever
            // is worn. Any other phase leaves renderer, weaponId and speed as set above, but still
            // runs applyState and the blocked update.
            switch (Game.phase) {
                case 0:
                    // Id 197 is matched by id, not by stats, so it takes the hurt renderer even
                    // though its stats match id 125. It also clears weaponId and replaces the
                    // gear-based speed roll with Game.randUpTo(10).
                    if (Game.panel.getSlot(5).id == 197) {
                        m.setRenderer(Game.hurtRenderer);
                        m.weaponId = 0;
                        m.speed = Game.randUpTo(10);
                    } else {
                        // Both sheet arrays are indexed with the same spriteIndex, so the
                        // character sheet and the effect sheet change together. For ids 113 to 125
                        // and 197 to 201 that index is 0 to 3.
                        m.setRenderer(Game.playerSheets[Game.panel.getSlot(5).stats.spriteIndex]);
                        Game.effectPlayer.setSheet(Game.weaponSheets[Game.panel.getSlot(5).stats.spriteIndex]);
                        // A weaponState of 0 leaves the character unarmed. Any other value gives
                        // Game.defaultWeapon, the same default initCharacter assigns to many enemy
                        // types.
                        if (Game.weaponState == 0)
                            m.weaponId = 0;
                        else
                            m.weaponId = Game.defaultWeapon;
                    }
                    break;
                case 1:
                    // Phase 1 ignores the slot 5 item's sprite, clears weaponId and rolls speed
                    // from Game.randUpTo(12), the same bound initCharacter case 99 uses after this
                    // call.
                    m.setRenderer(Game.stunRenderer);
                    m.weaponId = 0;
                    m.speed = Game.randUpTo(12);
                    break;
            }
            // applyState runs after renderer and weaponId are chosen and before blocked is set, so
            // blocked reflects weaponId as it stands when applyState returns.
            m.applyState();
            // blocked is true exactly when weaponId is 0. Phase 1 and id 197 both set weaponId to
            // 0 just above, so they leave the character blocked unless applyState changes
            // weaponId.
            if (m.weaponId == 0)
                m.blocked = true;
            else
                m.blocked = false;
        }
    }

    /**
     * Scales stats by playerCount, working in 1/128 fixed point.
     */
    private static void applyLevelScaling(Monster m) {
        // Values are multiplied by 128 before the growth loop and divided by 128 after it, so
        // fractional growth carries from step to step. For example, weight 1 at playerCount 6
        // grows from 128 to 147, 169, 194, 223 and 256 over five steps, and 256 >> 7 gives 2.
        // Plain integer steps would keep 1 forever.
        byte shift = 7;
        m.maxHp <<= shift;
        m.attackLow <<= shift;
        m.hitPoints <<= shift;
        m.defense <<= shift;
        m.maxMp <<= shift;
        m.stamina <<= shift;
        m.deathThreshold <<= shift;
        m.accuracy <<= shift;
        m.critical <<= shift;
        // attackReach, hitTop, hitRight and waitCounter are shifted out and back with no growth
        // step, so they return unchanged as long as the shifted value fits in the field.
        m.attackReach <<= shift;
        m.hitTop <<= shift;
        m.hitRight <<= shift;
        m.waitCounter <<= shift;
        m.weight <<= shift;
        // Only the listed types grow. Any other type, including 92, which calls this method, goes
        // through the shifts unchanged. The loop changes only maxHp, attackLow, defense and
        // weight, so hitPoints, maxMp and the rest come back as they went in.
        switch (m.type) {
            default:
                break;
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 1010:
            case 1011:
            case 1012:
            case 1019:
                // The loop runs playerCount - 1 times, so a playerCount of 1 or below applies no
                // growth. Each step multiplies maxHp by 1.05, attackLow by 1.16, and defense and
                // weight by 1.15, dropping the fraction of the scaled value. For example,
                // attackLow 24 at playerCount 3 becomes 3072, 3563, 4133, then 4133 >> 7 = 32.
                for (byte step = 1; step < m.playerCount; step++) {
                    m.maxHp = m.maxHp * 1050 / 1000;
                    m.attackLow = m.attackLow * 1160 / 1000;
                    m.defense = m.defense * 1150 / 1000;
                    m.weight = m.weight * 1150 / 1000;
                }
                break;
            case 11:
            case 18:
            case 21:
            case 1013:
            case 1014:
            case 1020:
                // This group applies the same four factors as the one above, and editing one
                // group's factors changes only that group's types. For maxHp 54 at playerCount 2,
                // 6912 becomes 7257, and 7257 >> 7 = 56.
                for (byte step = 1; step < m.playerCount; step++) {
                    m.maxHp = m.maxHp * 1050 / 1000;
                    m.attackLow = m.attackLow * 1160 / 1000;
                    m.defense = m.defense * 1150 / 1000;
                    m.weight = m.weight * 1150 / 1000;
                }
                break;
            case 12:
            case 1015:
            case 1021:
                // This third group again uses the same factors. For defense 20 at playerCount 2,
                // 2560 grows to 2944, and 2944 >> 7 = 23.
                for (byte step = 1; step < m.playerCount; step++) {
                    m.maxHp = m.maxHp * 1050 / 1000;
                    m.attackLow = m.attackLow * 1160 / 1000;
                    m.defense = m.defense * 1150 / 1000;
                    m.weight = m.weight * 1150 / 1000;
                }
                break;
        }
        // The right shift drops the fraction, so a scaled positive result is never rounded up:
        // 3563 >> 7 is 27, although 3563 / 128 is about 27.8.
        m.maxHp >>= shift;
        m.attackLow >>= shift;
        m.hitPoints >>= shift;
        m.defense >>= shift;
        m.maxMp >>= shift;
        m.stamina >>= shift;
        m.deathThreshold >>= shift;
        m.accuracy >>= shift;
        m.critical >>= shift;
        m.attackReach >>= shift;
        m.hitTop >>= shift;
        m.hitRight >>= shift;
        m.waitCounter >>= shift;
        m.weight >>= shift;
    }

    /**
     * Base stats, sprite and hit data for a character by its type id.
     */
    public static void initCharacter(Monster m) {
        // Each enemy case sets base stats, calls applyLevelScaling, and only then sets hp to the
        // scaled maxHp, so a new character starts at full health for its level. Types 91, 93 and
        // 1001 to 1009 skip scaling, and type 99 is built through applyStats. Fields a case does
        // not assign keep what the object held.
        switch (m.type) {
            default:
                break;
            case 10: {
                // Type 10 rolls speed and jumpPower with the same bound, 3. Types 11 to 16 and
                // 1021 do the same with their own bounds, while 17, 18, 21, 92 and 1010 to 1020
                // fix jumpPower instead.
                m.speed = Game.randUpTo(3);
                m.jumpPower = Game.randUpTo(3);
                m.maxHp = 27;
                m.attackLow = 24;
                // hitPoints, maxMp and stamina pass through scaling with no growth, so type 10
                // keeps 300, 1000 and 0 at any playerCount.
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                // weight 1 grows in the fixed-point loop and is then doubled at the end of the
                // method. It ends as 2 at playerCount 1 to 5, 4 at 6 to 8, and 6 at 9, where 388
                // >> 7 gives 3.
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 15;
                // applyLevelScaling must run after every stat above is set and before hp copies
                // maxHp. It reads m.playerCount, which this case does not assign, so the level
                // comes from whatever set that field earlier.
                applyLevelScaling(m);
                m.blocked = true;
                // hp is copied after scaling. For type 10 it is 27 at playerCount 1, and at
                // playerCount 3 the loop first raises maxHp to 29 (3456, 3628, 3809, then 3809 >>
                // 7).
                m.hp = m.maxHp;
                m.weaponId = 0;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(40)}, {Game.randUpTo(40)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                // pathCosts gets two one-element rows, each a fresh roll. Every case that sets it
                // uses this two-row shape, with bounds that vary by type.
                m.pathCosts = new int[][]{{Game.randUpTo(30)}, {Game.randUpTo(20)}};
                // The renderer index follows the type for 10 to 15 (0 to 5), but type 16 uses 7
                // and type 91 uses 6, so when adding a type, check the index case by case.
                m.setRenderer(Game.renderers[0]);
                m.halfHeight = 6;
                m.halfWidth = 8;
                m.layer = 4;
                break;
            }
            case 11: {
                // Type 11 doubles type 10's maxHp to 54 and adds stamina 100 and weight 3. Its
                // weight ends as 6 at playerCount 1 after the doubling at the end of the method.
                m.speed = Game.randUpTo(4);
                m.jumpPower = Game.randUpTo(4);
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 10;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = 0;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(40)}, {Game.randUpTo(10)}};
                m.setRenderer(Game.renderers[1]);
                m.halfHeight = 20;
                m.halfWidth = 8;
                m.layer = 4;
                break;
            }
            // Type 12 shares its stat block with 1015 and 1021: attackLow 48, hitPoints 400,
            // stamina 200, weight 7, and 2 for deathThreshold, accuracy and critical. Those last
            // three are outside the growth loop, so they stay 2 at any playerCount.
            case 12: {
                m.speed = Game.randUpTo(6);
                m.jumpPower = Game.randUpTo(6);
                m.maxHp = 54;
                m.attackLow = 48;
                m.hitPoints = 400;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 200;
                m.weight = 7;
                m.deathThreshold = 2;
                m.accuracy = 2;
                m.critical = 2;
                m.attackReach = 15;
                m.hitTop = 10;
                m.hitRight = 22;
                m.waitCounter = 5;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                // Type 12 starts armed with Game.defaultWeapon while blocked was set to true just
                // before. Unlike applyStats, this method sets blocked per case and does not derive
                // it from weaponId.
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.setRenderer(Game.renderers[2]);
                m.halfHeight = 15;
                m.halfWidth = 7;
                m.layer = 4;
                break;
            }
            // Type 13 rolls each pathCosts bound itself. The first row's bound comes from
            // Game.randRange(50, 60) and the second from Game.randRange(10, 20), so two random
            // calls feed each entry.
            case 13: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = Game.randUpTo(4);
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                // waitCounter is set per type and passes through scaling unchanged: 5 here, 15 for
                // type 10, 30 for type 17 and 0 for 1010.
                m.waitCounter = 5;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(Game.randRange(50, 60))}, {Game.randUpTo(Game.randRange(10, 20))}};
                m.setRenderer(Game.renderers[3]);
                m.halfHeight = 10;
                m.halfWidth = 5;
                m.layer = 4;
                break;
            }
            // Type 14 has the smallest roll bounds, 2 for both speed and jumpPower, and shares its
            // 8 by 3 half size with type 1012.
            case 14: {
                m.speed = Game.randUpTo(2);
                m.jumpPower = Game.randUpTo(2);
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 5;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.setRenderer(Game.renderers[4]);
                m.halfHeight = 8;
                m.halfWidth = 3;
                m.layer = 4;
                break;
            }
            // Type 15 has the smallest collision half size in the method, 4 by 2. Its second
            // pathCosts bound of 5 is also the lowest set in any case.
            case 15: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = Game.randUpTo(4);
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 5;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(25)}, {Game.randUpTo(5)}};
                m.setRenderer(Game.renderers[5]);
                m.halfHeight = 4;
                m.halfWidth = 2;
                m.layer = 4;
                break;
            }
            // Type 16 keeps weaponId 0 like types 10 and 11, and uses equal pathCosts bounds of 60
            // for both rows.
            case 16: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = Game.randUpTo(4);
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = 0;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(80)}, {Game.randUpTo(80)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(60)}, {Game.randUpTo(60)}};
                m.setRenderer(Game.renderers[7]);
                m.halfHeight = 10;
                m.halfWidth = 4;
                m.layer = 4;
                break;
            }
            // Type 17 is the first type with blocked false and a fixed jumpPower of 35. Its
            // baseWidth of 25 is the only one in this method above 15.
            case 17: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 35;
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                // waitCounter 30 is the largest value any case sets. It passes through scaling
                // unchanged.
                m.waitCounter = 30;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 25;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(80)}, {Game.randUpTo(20)}};
                m.setRenderer(Game.renderers[8]);
                m.halfHeight = 10;
                m.halfWidth = 13;
                m.layer = 4;
                break;
            }
            // Types 18 and 21 share every number except waitCounter (3 against 15), the pathCosts
            // bounds and the renderer index.
            case 18: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = 35;
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 3;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(45)}, {Game.randUpTo(30)}};
                m.setRenderer(Game.renderers[9]);
                m.halfHeight = 20;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            }
            // Type 91 takes no level scaling, so its numbers stay as written, though weight 86
            // still doubles to 172 at the end of the method. It also resets GameState.moveState
            // and rangeNear, which are static, so creating a second type 91 resets that shared
            // state for the first.
            case 91:
                m.attackLow = 285;
                m.hitPoints = 500;
                m.defense = 142;
                m.maxMp = 1500;
                m.stamina = 300;
                m.weight = 86;
                m.attackReach = 17;
                m.hitTop = 12;
                m.hitRight = 24;
                GameState.moveState = 0;
                GameState.rangeNear = 0;
                m.blocked = true;
                m.setRenderer(Game.renderers[6]);
                // maxHp is set here and hp copies it at once, giving 620. waitCounter, weaponId
                // and animFlags are not assigned, so they keep earlier values.
                m.maxHp = 620;
                m.hp = m.maxHp;
                m.speed = 0;
                m.velocityY = 0;
                m.jumpPower = Game.randUpTo(15);
                m.halfHeight = 23;
                m.halfWidth = 7;
                // 127 is the same value applyStats forces for certain enemy kinds.
                m.deathThreshold = 127;
                m.accuracy = 5;
                m.critical = 5;
                m.pathCosts = new int[][]{{Game.randUpTo(48)}, {Game.randUpTo(18)}};
                // Type 91 gets four rows of four entries each, while type 92 gets two shorter rows
                // of one and two entries, so code reading these rows cannot assume a fixed length.
                m.attackTimers = new short[][]{{0, 0, 30, 30}, {0, 0, 26, 26}, {0, 0, 0, 0}, {0, 0, 80, 80}};
                m.hitStates = new boolean[]{false};
                m.layer = 4;
                break;
            case 21: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = 35;
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(80)}, {Game.randUpTo(50)}};
                m.setRenderer(Game.renderers[10]);
                m.halfHeight = 20;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            }
            // Type 92 has large base values and calls applyLevelScaling, but it is in none of the
            // growth groups, so only the shift round trip applies. At any playerCount its maxHp
            // stays 3765, and weight 742 ends as 1484 after the doubling at the end.
            case 92: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 35;
                m.maxHp = 3765;
                m.attackLow = 2276;
                m.hitPoints = 500;
                m.defense = 1152;
                m.maxMp = 1500;
                m.stamina = 500;
                m.weight = 742;
                m.deathThreshold = 5;
                // attackTimers is set before scaling, and applyLevelScaling does not touch it.
                m.attackTimers = new short[][]{{10}, {0, 60}};
                m.accuracy = 5;
                m.critical = 5;
                m.attackReach = 17;
                m.hitTop = 12;
                m.hitRight = 24;
                m.waitCounter = 11;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(80)}, {Game.randUpTo(50)}};
                m.setRenderer(Game.renderers[21]);
                m.halfHeight = 20;
                // halfWidth 52 is by far the widest collision half size in the method. The next
                // widest is 22, for type 1021.
                m.halfWidth = 52;
                m.layer = 4;
                break;
            }
            // Type 93, like 91, skips scaling and resets static GameState fields, here patrolState
            // and patrolTimer, every time one is created.
            case 93:
                m.attackLow = 1458;
                m.hitPoints = 500;
                m.defense = 694;
                m.maxMp = 1500;
                m.stamina = 400;
                m.weight = 713;
                m.attackReach = 17;
                m.hitTop = 12;
                m.hitRight = 24;
                GameState.patrolState = 0;
                GameState.patrolTimer = 0;
                m.blocked = true;
                m.setRenderer(Game.renderers[20]);
                m.maxHp = 1285;
                m.hp = m.maxHp;
                m.speed = 0;
                m.velocityY = 0;
                m.jumpPower = Game.randUpTo(15);
                m.halfHeight = 20;
                m.halfWidth = 20;
                m.deathThreshold = 127;
                m.accuracy = 5;
                m.critical = 5;
                // Ten rows of four entries. Rows 1 and 2 put their non-zero values in the first
                // two places and the others in the last two, so the rows are read by position.
                m.attackTimers = new short[][]{{0, 0, 20, 20}, {395, 300, 0, 0}, {48, 300, 0, 0}, {0, 0, 40, 40},
                        {0, 0, 50, 50}, {0, 0, 40, 40}, {0, 0, 0, 0}, {0, 0, 50, 50}, {0, 0, 0, 0}, {0, 0, 50, 50}};
                m.hitStates = new boolean[]{false};
                m.layer = 4;
                break;
            // The renderer set here can be replaced inside applyStats when slot 5 is filled.
            // applyStats also needs Game.panel and Game.items to be ready.
            case 99:
                m.facing = 2;
                // playerSheets[0] is the same sheet applyStats picks for a slot 5 item with
                // spriteIndex 0, such as ids 113 to 115.
                m.setRenderer(Game.playerSheets[0]);
                m.setState((byte) 1);
                m.weaponId = 0;
                // weaponId was just set to 0, so this always sets blocked to true. applyStats
                // may change both again.
                if (m.weaponId == 0)
                    m.blocked = true;
                else
                    m.blocked = false;
                m.velocityY = 0;
                m.jumpPower = 35;
                applyStats(m);
                // This speed roll comes after applyStats, so it replaces any speed that
                // applyStats chose.
                m.speed = Game.randUpTo(12);
                // hp is filled only after applyStats has set maxHp. applyStats only
                // lowers currentHp, so it would not fill it.
                m.hp = m.maxHp;
                // dropChance is always 100 after applyStats, so restValue starts at 100.
                m.restValue = m.dropChance;
                m.halfHeight = 10;
                m.halfWidth = 8;
                // neighbourIds holds 13 rows of varying length, from two to eight entries. Each
                // value is a byte, so entries must stay within -128 to 127.
                m.neighbourIds = new byte[][]{{0, 5, 6, 11}, {4, 15}, {3, 7}, {2, 6}, {3, 7}, {6, 15, 17, 20, 25, 34,
                        35}, {5, 11, 12, 15, 21, 29, 30}, {3, 7, 13, 14, 17, 23, 33, 34},
                        {3, 8, 11, 18, 23}, {4, 5, 23, 11, 17}, {25, 4, 18}, {8, 16, 23}, {6, 16, 5, 6}};
                // sightRange, attackRange and chaseRange are set only for type 99, and grow
                // outward in that order: 9, 11, 12.
                m.sightRange = 9;
                m.attackRange = 11;
                m.chaseRange = 12;
                m.baseWidth = 15;
                break;
            // Types 1019 to 1021 use renderer indices 17 to 19 and types 1010 to 1015 use 11 to
            // 16, so the 1000-range types fill renderers 11 to 19 and 25 to 33.
            case 1019: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 35;
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 22;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(90)}, {Game.randUpTo(20)}};
                m.setRenderer(Game.renderers[17]);
                m.halfHeight = 10;
                m.halfWidth = 15;
                m.layer = 4;
                break;
            }
            // Type 1020 has the lowest fixed jumpPower in the method, 20, while keeping type 18's
            // other figures for maxHp, stamina and weight.
            case 1020: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 20;
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 10;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(80)}, {Game.randUpTo(50)}};
                m.setRenderer(Game.renderers[18]);
                m.halfHeight = 15;
                m.halfWidth = 12;
                m.layer = 4;
                break;
            }
            case 1021: {
                // Type 1021 is type 12's stat block with speed and jumpPower rolled to 8,
                // waitCounter 3, and weaponId 0 in place of Game.defaultWeapon.
                m.speed = Game.randUpTo(8);
                m.jumpPower = Game.randUpTo(8);
                m.maxHp = 54;
                m.attackLow = 48;
                m.hitPoints = 400;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 200;
                m.weight = 7;
                m.deathThreshold = 2;
                m.accuracy = 2;
                m.critical = 2;
                m.attackReach = 15;
                m.hitTop = 10;
                m.hitRight = 22;
                m.waitCounter = 3;
                applyLevelScaling(m);
                m.blocked = true;
                m.hp = m.maxHp;
                m.weaponId = 0;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(20)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(25)}, {Game.randUpTo(10)}};
                m.setRenderer(Game.renderers[19]);
                m.halfHeight = 10;
                m.halfWidth = 22;
                m.layer = 4;
                break;
            }
            // Types 1001 to 1009 set only blocked, a renderer, a maxHp of 100 copied into hp, and
            // a 12 by 17 half size. Speed, attack and weight keep what the object held, and the
            // weight is still doubled at the end.
            case 1001:
                m.blocked = true;
                m.setRenderer(Game.renderers[25]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1002:
                m.blocked = true;
                m.setRenderer(Game.renderers[26]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1003:
                m.blocked = true;
                m.setRenderer(Game.renderers[27]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1004:
                m.blocked = true;
                m.setRenderer(Game.renderers[28]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1005:
                m.blocked = true;
                m.setRenderer(Game.renderers[29]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1006:
                m.blocked = true;
                m.setRenderer(Game.renderers[30]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1007:
                m.blocked = true;
                m.setRenderer(Game.renderers[31]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1008:
                m.blocked = true;
                m.setRenderer(Game.renderers[32]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            case 1009:
                m.blocked = true;
                m.setRenderer(Game.renderers[33]);
                m.maxHp = 100;
                m.hp = m.maxHp;
                m.halfHeight = 12;
                m.halfWidth = 17;
                m.layer = 4;
                break;
            // Type 1010 has waitCounter 0 and a fixed jumpPower of 30, and its first pathCosts
            // bound, 100, is the largest in the method.
            case 1010: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 30;
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 0;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(100)}, {Game.randUpTo(30)}};
                m.setRenderer(Game.renderers[11]);
                m.halfHeight = 10;
                m.halfWidth = 6;
                m.layer = 4;
                break;
            }
            case 1011: {
                m.speed = Game.randUpTo(4);
                m.jumpPower = 35;
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 20;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(40)}, {Game.randUpTo(20)}};
                m.setRenderer(Game.renderers[12]);
                m.halfHeight = 10;
                m.halfWidth = 7;
                m.layer = 4;
                break;
            }
            case 1012: {
                m.speed = Game.randUpTo(8);
                m.jumpPower = 35;
                m.maxHp = 27;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 0;
                m.weight = 1;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 11;
                m.hitTop = 6;
                m.hitRight = 19;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(80)}, {Game.randUpTo(50)}};
                m.setRenderer(Game.renderers[13]);
                m.halfHeight = 8;
                m.halfWidth = 3;
                m.layer = 4;
                break;
            }
            case 1013: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 35;
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(40)}, {Game.randUpTo(30)}};
                m.setRenderer(Game.renderers[14]);
                m.halfHeight = 15;
                m.halfWidth = 8;
                m.layer = 4;
                break;
            }
            case 1014: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 35;
                m.maxHp = 54;
                m.attackLow = 24;
                m.hitPoints = 300;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 100;
                m.weight = 3;
                m.deathThreshold = 0;
                m.accuracy = 0;
                m.critical = 0;
                m.attackReach = 13;
                m.hitTop = 8;
                m.hitRight = 21;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(50)}, {Game.randUpTo(30)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(50)}, {Game.randUpTo(30)}};
                m.setRenderer(Game.renderers[15]);
                m.halfHeight = 12;
                m.halfWidth = 12;
                m.layer = 4;
                break;
            }
            // Type 1015 is the only type with jumpPower 38. Otherwise it shares type 12's stat
            // block, with blocked false and weaponId set to Game.defaultWeapon.
            case 1015: {
                m.speed = Game.randUpTo(5);
                m.jumpPower = 38;
                m.maxHp = 54;
                m.attackLow = 48;
                m.hitPoints = 400;
                m.defense = 20;
                m.maxMp = 1000;
                m.stamina = 200;
                m.weight = 7;
                m.deathThreshold = 2;
                m.accuracy = 2;
                m.critical = 2;
                m.attackReach = 15;
                m.hitTop = 10;
                m.hitRight = 22;
                m.waitCounter = 15;
                applyLevelScaling(m);
                m.blocked = false;
                m.hp = m.maxHp;
                m.weaponId = Game.defaultWeapon;
                m.velocityY = 0;
                m.baseWidth = 15;
                int[][] altPathCosts = {{Game.randUpTo(20)}, {Game.randUpTo(50)}};
                m.hitStates = new boolean[]{false};
                m.animFlags = new byte[]{0};
                m.pathCosts = new int[][]{{Game.randUpTo(75)}, {Game.randUpTo(30)}};
                m.setRenderer(Game.renderers[16]);
                m.halfHeight = 17;
                m.halfWidth = 9;
                m.layer = 4;
                break;
            }
        }
        // This runs after the switch for every type, including types with no case. For types that
        // assign weight, it doubles the fresh value. For 99, 1001 to 1009 and unhandled types,
        // which do not assign it, each call doubles whatever weight the object held, so two calls
        // on them multiply it by four.
        m.weight <<= 1;
    }
}
