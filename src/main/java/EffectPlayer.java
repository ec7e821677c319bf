import javax.microedition.lcdui.Graphics;

/**
 * Dialog box with the pages of a text file, and the rich-text layout of the help and tip texts.
 */
public final class EffectPlayer {
	public static Sprite frameImage = null;

	public EffectPlayer() {
	}

	public EffectPlayer(String file, int speed, boolean center, Sprite face, boolean faceRight, boolean skipKeys) {
	}

	public final MenuItem[] layoutText(String text, int width) {
		return null;
	}

	public final void paint(Graphics g) {
	}

	public final boolean advance() {
		return true;
	}
}
