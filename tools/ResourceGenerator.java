/*
 * Builds every resource file the game loads into one directory: solid-colour PNGs, binary sprite
 * sheets, tile and collision maps, one fixed MIDI byte array under several names, and UTF-16BE
 * text tables. main creates the directory and then runs the five groups in a fixed order. Sheets,
 * maps and texts are assembled in memory through DataOutputStream, so their multi-byte fields are
 * big-endian and their order of writes is the file layout. Every file goes through write(), which
 * replaces any existing file of that name.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resources of the game into src/main/resources/res/: blank PNG images,
 * sprite sheets (.spk), plain walkable maps (.map), minimal MIDI files, res.txt and the dialog
 * texts. JDK only; run from the project root:
 *   java tools/ResourceGenerator.java
 * The art, sheets, maps and music are placeholders, not the game's real content.
 */
public class ResourceGenerator {
    /**
     * A relative path, so files land in the project only when the tool is run from the project
     * root.
     */
    static final File DIR = new File("src/main/resources/res");

    public static void main(String[] args) throws IOException {
        // The boolean result of mkdirs is ignored, so a directory that cannot be created only
        // shows up as an IOException at the first file write.
        DIR.mkdirs();
        images();
        sheets();
        maps();
        music();
        texts();
    }

    // ---------------------------------------------------------------- PNG images

    static void png(String name, int w, int h, int argb) throws IOException {
        // Every pixel gets the same ARGB value, so an argb of 0 gives a fully transparent image.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.setRGB(x, y, argb);
        ImageIO.write(image, "png", new File(DIR, name + ".png"));
    }

    static void blank(String name) throws IOException {
        png(name, 1, 1, 0);
    }

    static void images() throws IOException {
        // An alpha byte of 0x40 makes this black image translucent.
        png("black", 60, 80, 0x40000000);
        String[] plain = { "levelup", "combo", "ok", "cancel", "miss", "invincibility", "last",
                "byesnoback", "bwordshi", "bwordfou", "bback", "bsystemsoundback", "bsystemwordda",
                "bsystemwordxiao", "bsystemwordyinliang", "stageIn", "sdupframe", "sddownframe",
                "sddownframeback", "sdjinhuabar", "sdwordqueding", "sdwordquxiao", "sdwordcaidan",
                "sdnumberdownstar",
                "sdnumberdownpound", "water1", "water2", "water3", "large_m2_80", "large_m2_81" };
        for (int i = 0; i < plain.length; i++)
            png(plain[i], 8, 8, 0);
        // i runs from 0 to 10. The num and numgreen images get eleven files (0..10), while every
        // other digit set gets only ten (0..9).
        for (int i = 0; i <= 10; i++) {
            if (i < 10)
                png("sdnumberdown" + i, 8, 8, 0);
            png("num" + i, 8, 10, 0);
            png("numgreen" + i, 8, 10, 0);
            if (i < 10) {
                png("numnormal" + i, 8, 10, 0);
                png("numbig" + i, 10, 14, 0);
                png("numcombo" + i, 10, 14, 0);
                png("sdnumberlv" + i, 6, 8, 0);
                png("sdlvnum" + i, 6, 8, 0);
            }
        }
        png("dialogframe", 240, 80, 0xC0102040);
        png("menu", 240, 320, 0xFF203040);
        for (int i = 0; i < 7; i++)
            png("menuword" + i, 100, 20, 0);
        png("menuarrow", 15, 23, 0);
        png("bselect", 75, 24, 0);
        png("bsystemsound", 60, 10, 0xFF40C040);
        png("sdlifebar", 60, 6, 0xFFC04040);
        png("sdexpbar", 37, 4, 0xFF4040C0);
        for (int w = 0; w < 3; w++) {
            png("binfoface" + w, 40, 40, 0);
            png("bjinhuaicon" + w, 16, 16, 0);
        }
        png("sdface0", 33, 120, 0);
        png("sdface1", 36, 120, 0);
        png("sdface2", 45, 135, 0);
        String[] layers = { "backmap_m0_0", "backmap_m0_1", "backmap_m0_2", "backmap_m0_3",
                "backmap_m0_4", "frontmap_m0_0", "backmap_m1_0", "backmap_m1_1", "backmap_m1_2",
                "frontmap_m1_0", "backmap_m2_0", "backmap_m2_1", "backmap_m2_2", "frontmap_m2_0",
                "frontmap_m2_1", "frontmap_m2_2", "backmap_m2x_0", "backmap_m2x_2", "backmap_m3_0",
                "backmap_m3_1", "backmap_m3_2" };
        for (int i = 0; i < layers.length; i++)
            png(layers[i], 240, 320, 0);
        // tile code 1 is the only tile the maps use: floors and walls
        for (int w = 0; w < 4; w++)
            png("m" + w + "_1", 24, 24, 0xFF806040);
    }

    // ---------------------------------------------------------------- sprite sheets

    /** The packed 1x1 transparent image of GameUtil.readPngData. */
    static final int[] PACKED = { 0x00, 0x00, 0x00, 0x44, 0x00, 0x30, 0x31, 0x31, 0x30, 0x08, 0x06,
            0x00, 0x00, 0x00, 0x0F, 0x78, 0x9C, 0x63, 0x60, 0x00, 0x02, 0x00, 0x00, 0x05, 0x00, 0x01,
            0x7A, 0x5E, 0xAB, 0x3F };

    static void spk(String name, int rects, int partSlot, int actions, int frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte('s');
        out.writeByte('p');
        out.writeByte('k');
        out.writeByte(0);
        // A rect count, then four shorts per rect (0, 0, 1, 1) for every rect.
        out.writeShort(rects);
        for (int i = 0; i < rects; i++) {
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(1);
        }
        out.writeShort(1); // one frame
        out.writeByte(1);  // parts
        out.writeByte(3);  // boxes
        out.writeByte(8);  // points
        // The single part refers to partSlot, followed by two zero shorts and a zero byte.
        out.writeShort(partSlot);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        // The three boxes and eight points hold the same values in every sheet; only the counts
        // and partSlot differ from caller to caller.
        for (int i = 0; i < 3; i++) {
            out.writeShort(-8);
            out.writeShort(-32);
            out.writeShort(16);
            out.writeShort(32);
        }
        for (int i = 0; i < 8; i++) {
            out.writeShort(0);
            out.writeShort(-16);
        }
        out.writeShort(actions);
        // Each action is a frame-count byte, a zero byte and one zero short per frame. writeByte
        // keeps only the low 8 bits, so frames must stay within 0..255. Worked example: 140
        // actions of 16 frames take 140 * (2 + 32) = 4760 bytes.
        for (int a = 0; a < actions; a++) {
            out.writeByte(frames);
            out.writeByte(0);
            for (int f = 0; f < frames; f++)
                out.writeShort(0);
        }
        out.writeBoolean(false); // no colour table
        out.writeShort(1);       // one image
        for (int i = 0; i < PACKED.length; i++)
            out.writeByte(PACKED[i]);
        // The whole sheet is built in memory and written in one go.
        write(name + ".spk", bytes.toByteArray());
    }

    static void sheets() throws IOException {
        for (int i = 0; i < 4; i++) {
            // Player sheets get 256 rects with part slot 255, the last rect index. Every other
            // sheet gets one rect with slot 0, again the last index.
            spk("player" + i, 256, 255, 140, 16);
            spk("weapon" + i, 1, 0, 140, 16);
        }
        spk("player4", 256, 255, 140, 16); // the special form (item 197)
        String[] plain = { "shadow", "itemicon", "special", "xbox", "hurteff", "blast0", "door",
                "evolve", "npc1", "npc2", "npc3", "npcball", "arrow", "button", "special0",
                "special1", "special2", "paopao", "ball" };
        for (int i = 0; i < plain.length; i++)
            spk(plain[i], 1, 0, 140, 16);
        // Boss and enemy sheets get 50 frames per action; all other sheets get 16.
        for (int i = 1; i <= 3; i++)
            spk("boss" + i, 1, 0, 140, 50);
        for (int i = 0; i < 35; i++)
            spk("enemy" + i, 1, 0, 140, 50);
        for (int i = 0; i < 20; i++)
            spk("bullet" + i, 1, 0, 140, 16);
        for (int i = 0; i < 15; i++)
            spk("effect" + i, 1, 0, 140, 16);
    }

    // ---------------------------------------------------------------- maps

    /** Entry markers 0..3 of each world. */
    static final int[][] ENTRIES = { { 76, 77, 86, 87 }, { 96, 97, 98, 99 }, { 92, 93, 94, 95 },
            { 66, 67, 68, 69 } };

    /**
     * Spawn marker of each stage, for a monster id that GameScreen3.spawnTypeFor knows on that
     * stage, and the rows it sits above the floor; 0 where the stage places no monsters.
     */
    static final int[][] SPAWNS = { { 0, 0 }, { 80, 1 }, { 0, 0 }, { 80, 1 }, { 80, 1 }, { 84, 1 },
            { 91, 6 }, { 85, 1 }, { 82, 1 }, { 80, 1 }, { 93, 6 }, { 80, 1 }, { 0, 0 }, { 80, 1 },
            { 80, 1 }, { 83, 1 }, { 72, 1 }, { 85, 1 }, { 71, 1 }, { 70, 1 }, { 72, 1 }, { 83, 1 },
            { 0, 0 }, { 61, 1 }, { 62, 1 }, { 60, 1 }, { 63, 1 }, { 65, 1 }, { 60, 1 }, { 73, 1 },
            { 62, 1 }, { 74, 1 }, { 0, 0 } };

    /** Ground of each town: pairs of (first column, top row), in column order. */
    static final int[][] TOWN_GROUND = { { 1, 17, 21, 18, 23, 17, 33, 16, 35, 15 },
            { 1, 15, 12, 16, 13, 17, 15, 15, 16, 13, 17, 12, 19, 13, 20, 14, 21, 15 },
            { 1, 8, 10, 9, 11, 10, 12, 12, 13, 14, 15, 12, 16, 10, 20, 9, 21, 8, 31, 9,
                    32, 10, 33, 11 } };

    /**
     * Stages not listed fall to world 2: that means 2, 16, 18..20, 22..27 and 99. map() calls this
     * only for stages below 97, so the town cases are never reached from there.
     */
    static int worldOf(int stage) {
        switch (stage) {
            case 0: case 3: case 4: case 5: case 7: case 8: case 9: case 11: case 12: case 97:
                return 0;
            case 1: case 6: case 10: case 13: case 14: case 15: case 17: case 21: case 98:
                return 1;
            case 28: case 29: case 30: case 31: case 32:
                return 3;
            default:
                return 2;
        }
    }

    static void map(int stage) throws IOException {
        // Stages from 97 up are towns and are 60 columns wide instead of 40. Every map is 24 rows
        // high, with the floor starting at row 21.
        boolean town = stage >= 97;
        int w = town ? 60 : 40, h = 24, floor = 21;
        byte[][] tiles = new byte[h][w], collision = new byte[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // Rows 21..23 and the outermost columns are solid in both layers.
                boolean solid = r >= floor || c == 0 || c == w - 1;
                // 11 is plain solid; 6 and 7 are conveyor belts (Monster.resolveCollision)
                collision[r][c] = (byte) (solid ? 11 : 0);
                tiles[r][c] = (byte) (solid ? 1 : 0);
            }
        }
        // the left wall above the floor is climbable
        for (int r = 4; r < floor; r++)
            collision[r][0] = 9;
        if (!town) {
            int world = worldOf(stage);
            // Entry markers sit on the row just above the floor (row 20). World 1 is the
            // exception: stages 6 and 10 put them at row 21 - 6 = 15, and the other world-1 stages
            // at row 16.
            int entryRow = floor - 1;
            if (world == 1)
                entryRow = (stage == 6 || stage == 10) ? floor - 6 : floor - 5;
            int[] m = ENTRIES[world];
            // stage 0 has no entry-0 marker, whose gate would lead back to stage -1: a new game
            // starts there where GameCanvas.resetGame puts the player
            if (stage != 0)
                tiles[entryRow][3] = (byte) m[0];
            // Markers 1 and 3 go near the right wall, at columns w - 4 and w - 3 (36 and 37 on a
            // 40-wide map). Markers 0 and 2 go near the left wall, at columns 3 and 5.
            tiles[entryRow][w - 4] = (byte) m[1];
            tiles[entryRow][5] = (byte) m[2];
            tiles[entryRow][w - 3] = (byte) m[3];
            // SPAWNS is indexed directly by stage, so it needs one row for each of stages 0..32. A
            // zero id means the stage gets no spawn cells.
            if (SPAWNS[stage][0] != 0) {
                // spawnAt puts the body centre at the cell's bottom edge, so one row higher lets
                // the landing test set the feet on the floor row
                tiles[floor - 1 - SPAWNS[stage][1]][14] = (byte) SPAWNS[stage][0];
                tiles[floor - 1 - SPAWNS[stage][1]][24] = (byte) SPAWNS[stage][0];
            }
            // the prologue script zones of stages 0..2 (ScriptRunner.scriptTable keys 98, 103)
            if (stage <= 2)
                tiles[floor - 1][5] = (byte) (stage == 0 ? 98 : 103);
        }
        // towns: ground at the heights of the NPCs GameScreen3.loadMap places (a talk needs their
        // boxes to meet the player's), lower under the fixed start, in steps a jump (one row) or a
        // double jump (two rows) clears
        if (town) {
            // Town 97 uses entry 0, 98 uses entry 1 and 99 uses entry 2.
            int[] ground = TOWN_GROUND[stage - 97];
            for (int c = 1; c < w - 1; c++) {
                int top = floor;
                // Each later pair with a first column at or before c overwrites top, so the pairs
                // must stay in column order. For town 97, column 22 ends with top 18 (from pair
                // 21,18), which fills rows 18..20; column 34 ends with top 16.
                for (int i = 0; i < ground.length; i += 2)
                    if (c >= ground[i])
                        top = ground[i + 1];
                for (int r = top; r < floor; r++) {
                    collision[r][c] = 11;
                    tiles[r][c] = 1;
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Width and height as shorts and a false flag, then every tile row followed by every
        // collision row, one byte per cell. A town map comes to 4 + 1 + 2 * 60 * 24 = 2885 bytes.
        out.writeShort(w);
        out.writeShort(h);
        out.writeBoolean(false);
        for (int r = 0; r < h; r++)
            out.write(tiles[r]);
        for (int r = 0; r < h; r++)
            out.write(collision[r]);
        write("map" + stage + ".map", bytes.toByteArray());
    }

    static void maps() throws IOException {
        // Stages 0..32 match the rows of SPAWNS, and towns 97..99 match the three TOWN_GROUND
        // entries.
        for (int s = 0; s <= 32; s++)
            map(s);
        for (int s = 97; s <= 99; s++)
            map(s);
    }

    // ---------------------------------------------------------------- music

    static void music() throws IOException {
        byte[] mid = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60, 'M', 'T', 'r', 'k', 0, 0,
                0, 4, 0, (byte) 0xFF, 0x2F, 0 };
        String[] names = { "soundlogo", "backmenu", "back", "backtown", "backboss" };
        // The same byte array is written under each of the five names.
        for (int i = 0; i < names.length; i++)
            write(names[i] + ".mid", mid);
    }

    // ---------------------------------------------------------------- texts

    /** UTF-16BE with a byte-order mark, one entry per CRLF line (GameUtil.readLine). */
    static void text(String name, String[] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeChar and writeChars emit big-endian UTF-16, so the file starts with the bytes FE
        // FF. An entry that itself contained CR LF would read back as two entries.
        out.writeChar(0xFEFF);
        for (int i = 0; i < entries.length; i++) {
            out.writeChars(entries[i]);
            out.writeChars("\r\n");
        }
        write(name, bytes.toByteArray());
    }

    static void texts() throws IOException {
        // All 100 slots start as the ellipsis so that every index from 0 to 99 has a line; the
        // assignments below each replace a single slot.
        String[] res = new String[100];
        for (int i = 0; i < res.length; i++)
            res[i] = "……";
        res[12] = "确定";
        res[13] = "返回";
        // The doubled backslashes in the source leave single backslashes in the file. \n is
        // therefore stored as two characters rather than a line break, which keeps the whole entry
        // on one CRLF line.
        res[17] = "\\RGB(255\\255\\0)操作说明\\RGB(255\\255\\255)\\n4/6：左右移动，按住可奔跑\\n2：跳跃，空中再按一次二段跳\\n1/3：斜向跳跃\\n8：冲刺\\n5：攻击，连按出连招\\n0：更换武器优先级\\n*/#：使用快捷道具\\n左软键：菜单\\n9：必杀技\\n7：夺取攻击\\n右软键：返回";
        res[29] = "这是一款动作角色扮演游戏。\\n在三个世界中冒险，击败首领，收集装备，培养宠物，不断进化吧！\\n\\n版本：1.0.0\\n开发：游戏工作室\\n发行：游戏频道\\n客服邮箱：\\nservice@games.example\\n访问：wap.games.example";
        res[91] = "村里最近不太平，出门要小心。";
        res[92] = "听说森林深处住着可怕的首领。";
        res[93] = "多带些药水总没有坏处。";
        res[94] = "要买点东西吗？";
        res[95] = "好的装备能让你走得更远。";
        res[96] = "锻造可以让武器变得更强。";
        res[97] = "欢迎来到小镇！";
        res[98] = "传送门可以带你去去过的地方。";
        res[99] = "累了就回小镇休息吧。";
        text("res.txt", res);

        // Files 0..6 and 50..62 get two entries each. For 100..115, even numbers get the first
        // pair and odd numbers the second; for example, 101.txt gets the second pair.
        for (int i = 0; i <= 6; i++)
            text(i + ".txt", new String[] { "第" + (i + 1) + "段旅程开始了。", "按确认键继续。" });
        for (int i = 50; i <= 62; i++)
            text(i + ".txt", new String[] { "前方的路越来越难走了。", "小心行事，继续前进吧。" });
        for (int i = 100; i <= 115; i++)
            text(i + ".txt", (i % 2 == 0)
                    ? new String[] { "强大的敌人就在前面！", "做好准备再上吧。" }
                    : new String[] { "首领被打倒了！", "新的道路打开了。" });
        text("dialog10.txt", new String[] { "这个世界的冒险结束了。", "新的世界在等着你。" });
        text("dialog22.txt", new String[] { "你又变强了。", "前往下一个世界吧。" });
        text("dialog30.txt", new String[] { "所有的首领都被打倒了。", "冒险到此结束，谢谢游玩！" });
    }

    /**
     * Creates the file or truncates an existing one, then writes exactly the given bytes.
     */
    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(DIR, name));
        out.write(data);
        out.close();
    }
}
