import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's MIDlet. The first start creates the Game and shows it; a start after a pause
 * shows it again and restarts the music, which pausing stopped.
 */
public class GameMIDlet extends MIDlet {
    private Game game;

    protected void startApp() {
        if (game == null)
            game = new Game(this);
        else
            ResourceManager.startMidi(Game.class, Game.MUSIC, -1);
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
        ResourceManager.silence();
    }

    protected void destroyApp(boolean unconditional) {
        ResourceManager.releaseMidi();
    }
}
