import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the program's own MIDlet with its own descriptor in MicroEmulator, once a test JVM, as
 * the host does, and can put answers of a test's own in front of the host.
 */
class Host {
    private static MicroEmulator host;

    /**
     * Starts the suite unless it runs already, and waits until the MIDlet shows its screen.
     */
    static GameMIDlet start() throws InterruptedException {
        if (host == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "src/main/jad/Program.jad", "GameMIDlet"});
            host = MIDletBridge.getMicroEmulator();
        }
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() == null; i++)
            Thread.sleep(50);
        return midlet;
    }

    static Game game() throws InterruptedException {
        return (Game) Display.getDisplay(start()).getCurrent();
    }

    /**
     * From now on the host's method of that name answers with answer, and the first argument of
     * each such call is added to the list returned; the other methods, and those that an earlier
     * call answered, go to the host as started.
     */
    static List<Object> answer(final String name, final Object answer) {
        final List<Object> calls = new ArrayList<Object>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (!method.getName().equals(name))
                            return method.invoke(host, args);
                        calls.add(args[0]);
                        return answer;
                    }
                }));
        return calls;
    }
}
