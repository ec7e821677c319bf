import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One laid-out line of rich text, made by EffectPlayer.layoutText: a row of text runs. A run
 * with colour -1 is drawn in the colour the caller set; a run from a \RGB(r\g\b) markup has its
 * own colour (0xRRGGBB).
 */
public final class MenuItem
{
	//runs
	public String[] texts = new String[0];
	public int[] colors = new int[0];

	public MenuItem()
	{
	}

	/**
	 * Appends a run; colour -1 uses the colour set on the Graphics when drawn.
	 */
	public void addRun(String text, int color)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		int n = texts.length;
		String[] newTexts = new String[n + 1];
		int[] newColors = new int[n + 1];
		System.arraycopy(texts, 0, newTexts, 0, n);
		System.arraycopy(colors, 0, newColors, 0, n);
		newTexts[n] = text;
		newColors[n] = color;
		texts = newTexts;
		colors = newColors;
	}

	/**
	 * Draws the runs left to right from x,y (TOP|LEFT).
	 */
	public void draw(Graphics g, int x, int y)
	{
		Font font = g.getFont();
		int baseColor = g.getColor();
		int drawX = x;
		for (int i = 0; i < texts.length; i++)
		{
			if (colors[i] == -1)
			{
				g.setColor(baseColor);
			}
			else
			{
				g.setColor(colors[i]);
			}
			g.drawString(texts[i], drawX, y, Graphics.TOP | Graphics.LEFT);
			drawX += font.stringWidth(texts[i]);
		}
		g.setColor(baseColor);
	}

	/**
	 * Pixel width of the line in the current small font.
	 */
	public int width()
	{
		int w = 0;
		for (int i = 0; i < texts.length; i++)
		{
			w += GameCanvas.smallFont.stringWidth(texts[i]);
		}
		return w;
	}
}
