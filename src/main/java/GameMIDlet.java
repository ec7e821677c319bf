import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet{
    public Display display = null;
    public GameCanvas gameScreen = null;

    public final void startApp()
    {
        this.display = Display.getDisplay(this);

        try{
            // startApp runs again after each pauseApp, so the canvas is created only on the first
            // start and reused on resume, keeping its state.
            if (this.gameScreen == null){
                this.gameScreen = new GameCanvas(this);
            }

            // Called by hand before setCurrent so the canvas resumes even if the platform does not
            // call showNotify itself.
            this.gameScreen.showNotify();
            // Setting the canvas that is already current again makes MicroEmulator hide it (and
            // stop the loop) right after showing it, so it is set only when another is shown.
            if (this.display.getCurrent() != this.gameScreen)
            this.display.setCurrent(this.gameScreen);
        } catch (final Exception exception){
        }
    }

    public final void pauseApp(){
        this.gameScreen.hideNotify();
    }

    public final void destroyApp(boolean unconditional){
        this.exit();
    }

    public final void exit(){
        this.notifyDestroyed();
    }
}
