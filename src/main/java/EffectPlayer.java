import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Dialog box with the pages of a text file, and the rich-text layout used by the help and tip
 * texts. A text file has the res.txt format (UTF-16BE, BOM, CRLF entries, \n and \RGB(r\g\b)
 * markup); each entry is one page, and a page longer than the frame goes on over several
 * screens.
 */
public final class EffectPlayer {
	public static Sprite frameImage = null;

	public int speed = 0;
	public boolean center = false;
	public Sprite face = null;
	public boolean faceRight = false;
	public boolean skipKeys = false;

	/**
	 * Laid-out lines of every page, and the first line of the screen shown.
	 */
	public MenuItem[][] pages = null;
	public int pageIndex = 0;
	public int lineIndex = 0;

	public EffectPlayer() {
	}

	public EffectPlayer(String file, int speed, boolean center, Sprite face, boolean faceRight, boolean skipKeys) {
		this.speed = speed;
		this.center = center;
		this.face = face;
		this.faceRight = faceRight;
		this.skipKeys = skipKeys;
		String[] entries = null;
		try {
			entries = GameUtil.readResourceLines("/res/" + file);
		} catch (Throwable t) {
			GameUtil.log("file: " + file + " load fail.");
		}
		this.pages = new MenuItem[0][];
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i] == null || entries[i].length() == 0) {
				continue;
			}
			MenuItem[] lines = layoutText(entries[i], textWidth());
			MenuItem[][] grown = new MenuItem[this.pages.length + 1][];
			System.arraycopy(this.pages, 0, grown, 0, this.pages.length);
			grown[this.pages.length] = lines;
			this.pages = grown;
		}
	}

	/**
	 * Breaks text into lines no wider than width pixels of the small font. '\n' (or a literal
	 * backslash-n) breaks the line; \RGB(r\g\b) starts a run in that colour, and text before any
	 * markup keeps the colour the caller sets. Null text gives null.
	 */
	public final MenuItem[] layoutText(String text, int width) {
		if (text == null) {
			return null;
		}
		Font font = GameCanvas.smallFont;
		MenuItem[] lines = new MenuItem[0];
		MenuItem line = new MenuItem();
		StringBuffer run = new StringBuffer();
		int color = -1;
		int lineWidth = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c == '\\' && text.startsWith("RGB(", i + 1)) {
				int close = text.indexOf(')', i);
				if (close > 0) {
					line.addRun(run.toString(), color);
					run = new StringBuffer();
					color = parseColor(text.substring(i + 5, close));
					i = close;
					continue;
				}
			}
			boolean breakLine = c == '\n';
			if (c == '\\' && i + 1 < length && text.charAt(i + 1) == 'n') {
				breakLine = true;
				i++;
			}
			if (breakLine) {
				line.addRun(run.toString(), color);
				run = new StringBuffer();
				lines = appendLine(lines, line);
				line = new MenuItem();
				lineWidth = 0;
				continue;
			}
			if (c == '\r') {
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && lineWidth > 0) {
				line.addRun(run.toString(), color);
				run = new StringBuffer();
				lines = appendLine(lines, line);
				line = new MenuItem();
				lineWidth = 0;
				if (c == ' ') {
					continue;
				}
			}
			run.append(c);
			lineWidth += w;
		}
		line.addRun(run.toString(), color);
		if (line.texts.length > 0 || lines.length == 0) {
			lines = appendLine(lines, line);
		}
		return lines;
	}

	/**
	 * "r\g\b" in decimal to 0xRRGGBB.
	 */
	private static int parseColor(String rgb) {
		int color = 0;
		int value = 0;
		for (int i = 0; i < rgb.length(); i++) {
			char c = rgb.charAt(i);
			if (c >= '0' && c <= '9') {
				value = value * 10 + (c - '0');
			} else if (c == '\\') {
				color = (color << 8) | (value & 255);
				value = 0;
			}
		}
		return (color << 8) | (value & 255);
	}

	private static MenuItem[] appendLine(MenuItem[] lines, MenuItem line) {
		MenuItem[] grown = new MenuItem[lines.length + 1];
		System.arraycopy(lines, 0, grown, 0, lines.length);
		grown[lines.length] = line;
		return grown;
	}

	private int textWidth() {
		if (frameImage != null && frameImage.width > 40) {
			return frameImage.width - 20;
		}
		return 220;
	}

	private int frameHeight() {
		if (frameImage != null && frameImage.height > 0) {
			return frameImage.height;
		}
		return 80;
	}

	/**
	 * Lines of one screen of the frame.
	 */
	private int linesPerScreen() {
		int n = (frameHeight() - 16) / GameCanvas.fontHeight;
		return n < 1 ? 1 : n;
	}

	/**
	 * The frame at the bottom of the screen and the lines of the current screen of the page.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int top = 320 - frameHeight();
		if (frameImage != null && frameImage.width > 0) {
			frameImage.drawImage(g, 0, top, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0);
			g.fillRect(0, top, 240, 320 - top);
			g.setColor(16777215);
			g.drawRect(1, top + 1, 237, 317 - top);
		}
		if (this.face != null) {
			this.face.drawImage(g, this.faceRight ? 240 : 0, top, Graphics.BOTTOM | (this.faceRight ? Graphics.RIGHT : Graphics.LEFT));
		}
		if (this.pages == null || this.pageIndex >= this.pages.length) {
			return;
		}
		MenuItem[] lines = this.pages[this.pageIndex];
		int count = linesPerScreen();
		g.setFont(GameCanvas.smallFont);
		for (int i = 0; i < count && this.lineIndex + i < lines.length; i++) {
			MenuItem line = lines[this.lineIndex + i];
			int x = 10;
			if (this.center) {
				x = (240 - line.width()) / 2;
			}
			g.setColor(16777215);
			line.draw(g, x, top + 8 + i * GameCanvas.fontHeight);
		}
		// A small arrow while more text follows.
		if (this.lineIndex + count < lines.length || this.pageIndex + 1 < this.pages.length) {
			if ((GameUtil.frameCount & 4) == 0) {
				g.setColor(16777215);
				g.fillTriangle(226, 312, 234, 312, 230, 317);
			}
		}
	}

	/**
	 * Shows the next screen of the page, or the next page. True once the last page is done.
	 */
	public final boolean advance() {
		if (this.pages == null || this.pageIndex >= this.pages.length) {
			return true;
		}
		this.lineIndex += linesPerScreen();
		if (this.lineIndex < this.pages[this.pageIndex].length) {
			return false;
		}
		this.lineIndex = 0;
		++this.pageIndex;
		return this.pageIndex >= this.pages.length;
	}
}
