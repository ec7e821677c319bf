import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music through MMAPI. The player is made on the first play from the resource stream
 * (createPlayer(String) gives no player in MicroEmulator). Every call swallows its errors, so a
 * missing sound device or file only leaves the game silent.
 */
public final class MidiPlayer {
	/**
	 * Volume 0..100 of every player, kept here so the next screen's music starts at the level set
	 * in the menu.
	 */
	public static int volume = GameUtil.volumeLevel * 10;

	public String path = null;
	public Player player = null;
	/**
	 * Set once making the player failed (no sound device, no file): later calls do nothing.
	 */
	public boolean failed = false;

	public MidiPlayer(String path) {
		this.path = path;
	}

	public final void play(boolean loop) {
		if (this.failed) {
			return;
		}
		try {
			if (this.player == null) {
				this.failed = true;
				InputStream in = getClass().getResourceAsStream(this.path);
				if (in == null) {
					return;
				}
				this.player = Manager.createPlayer(in, "audio/midi");
				this.player.realize();
				this.player.prefetch();
				this.failed = false;
			}
			if (this.player.getState() == Player.STARTED) {
				this.player.stop();
			}
			this.player.setLoopCount(loop ? -1 : 1);
			applyVolume();
			this.player.start();
		} catch (Throwable t) {
		}
	}

	public final void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
			}
		} catch (Throwable t) {
		}
	}

	public final void setVolume(int level) {
		volume = level;
		try {
			applyVolume();
		} catch (Throwable t) {
		}
	}

	private void applyVolume() {
		if (this.player != null) {
			VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}
}
