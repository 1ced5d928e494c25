package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import engine.base.GameCanvas2;
import engine.base.MyMidlet;

/** Boots MicroEmulator's resizable device at 240x320, the size the game is laid out for, once per JVM without a window, as org.microemu.app.Headless does. */
public final class MicroEmu {
    /**
     * init sets this once, and a non-null value means the emulator is up.
     */
    private static Host common;
    /** The last address a MIDlet handed to platformRequest. */
    public static String requestedUrl;

    /** Common with access to the application properties it answers getAppProperty from. */
    private static final class Host extends Common {
        Host(EmulatorContext ctx) {
            super(ctx);
        }

        /** The keys the MIDlets asked for, in order. */
        final List<String> askedKeys = new ArrayList<String>();

        /**
         * Every key asked for is kept, so a test can learn which one a MIDlet read.
         */
        public String getAppProperty(String key) {
            askedKeys.add(key);
            return super.getAppProperty(key);
        }

        void setAppProperty(String key, String value) {
            if (value == null) {
                jad.getMainAttributes().remove(new Attributes.Name(key));
            } else {
                jad.getMainAttributes().putValue(key, value);
            }
        }
    }

    private MicroEmu() {
    }

    public static synchronized void init() {
        if (common != null) {
            return;
        }
        // This must be set before any AWT class loads, so the J2SE display and fonts work without
        // a screen.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources load through the current MIDlet's class, which is why init and
            // destroyMIDlet make the launcher current.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Answering false tells the MIDlet it need not exit before the request is acted on.
            public boolean platformRequest(String url) {
                requestedUrl = url;
                return false;
            }
        };
        common = new Host(ctx);
        List<String> params = new ArrayList<String>();
        // In-memory record stores, which clearRecordStores can wipe between tests.
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        if (DeviceFactory.getDevice() == null) {
            throw new IllegalStateException("MicroEmulator device not initialised");
        }
        // Image.createImage(String) resolves resources through the current MIDlet's class.
        MIDletBridge.setCurrentMIDlet(common.getLauncher());
    }

    /** The application property key a MIDlet has asked for that ends with suffix, or null. */
    public static String askedKey(String suffix) {
        for (int i = 0; i < common.askedKeys.size(); i++) {
            if (common.askedKeys.get(i).endsWith(suffix)) {
                return common.askedKeys.get(i);
            }
        }
        return null;
    }

    /** Sets (or, with null, removes) an application property as a JAD would give it. */
    public static void setAppProperty(String key, String value) {
        init();
        common.setAppProperty(key, value);
    }

    /** Creates a MIDlet and runs startApp() the way Common.startMidlet() does. */
    public static <T extends MIDlet> T startMIDlet(Class<T> cls) throws Exception {
        init();
        // The MIDlet's constructor and startApp run with a fresh context bound to this thread. It
        // is unbound afterwards, so the next MIDlet gets its own.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            // The class needs a public no-argument constructor.
            T m = cls.newInstance();
            MIDletBridge.getMIDletAccess(m).startApp();
            return m;
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    public static void destroyMIDlet(MIDlet m) throws Exception {
        // A MIDlet that ended itself (notifyDestroyed) has no context left to destroy.
        if (MIDletBridge.getMIDletContext(m) != null) {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
        }
        MIDletBridge.setCurrentMIDlet(common.getLauncher());
    }

    /** A game key held for two frames of the running canvas loop, through the display as a device sends it. */
    public static void press(MyMidlet m, int action) throws Exception {
        pressKey(m, m.gameCanvas.getKeyCode(action));
    }

    /** A key code (a soft key: GameCanvas2.softKeyLeft or softKeyRight) held for two frames. */
    public static void pressKey(MyMidlet m, int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        // A key pressed while a frame samples and clears the keys is lost, so it is pressed well inside a frame's 100 ms.
        for (long t = System.currentTimeMillis() - GameCanvas2.frameStart; (t < 20 || t > 60) && !GameCanvas2.stopped;) {
            Thread.sleep(1);
            t = System.currentTimeMillis() - GameCanvas2.frameStart;
        }
        display.keyPressed(code);
        flushEvents(m);
        // The key stays down for two frame counts.
        for (int frame = GameCanvas2.frameCount; GameCanvas2.frameCount < frame + 2 && !GameCanvas2.stopped;) {
            Thread.sleep(10);
        }
        // A key that left the community ended the MIDlet, and its event thread with it.
        if (!GameCanvas2.stopped) {
            display.keyReleased(code);
            flushEvents(m);
        }
    }

    /** A key held on the game's canvas for at least ms milliseconds and two frames of its loop, then released for as long: on a slow machine the keys wait for the loop. */
    public static void holdKey(MIDlet m, GameScreen game, int code, int ms) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        // A frame takes the key and clears it right after it begins; a key pressed in between is lost.
        Field count = field(game, "frameCount");
        // Waits up to about 100 ms for a new frame, then 5 ms more, so the key lands after that
        // frame has taken its keys.
        for (int frame = count.getInt(game), i = 0; i < 100 && count.getInt(game) == frame; i++) {
            Thread.sleep(1);
        }
        Thread.sleep(5);
        display.keyPressed(code);
        flushEvents(m);
        frames(game, ms);
        display.keyReleased(code);
        flushEvents(m);
        frames(game, ms);
    }

    private static void frames(GameScreen game, int ms) throws Exception {
        Field count = field(game, "frameCount");
        int frame = count.getInt(game);
        Thread.sleep(ms);
        // Waits at least ms, then up to 250 polls of 10 ms until two frames have passed.
        for (int i = 0; i < 250 && count.getInt(game) < frame + 2; i++) {
            Thread.sleep(10);
        }
    }

    /** The most pixels other than black in rows y0 to y1 of three of the game's frames 20 ms apart: a frame caught mid-draw shows less. */
    public static int lit(GameScreen game, int y0, int y1) throws InterruptedException {
        return pixels(game, 0, y0, game.getWidth(), y1 - y0, rgb -> (rgb & 0xffffff) != 0);
    }

    /** The most pixels of colours that pass the test in a w by h area at x, y of three of the game's frames 20 ms apart. */
    public static int pixels(GameScreen game, int x, int y, int w, int h, IntPredicate test) throws InterruptedException {
        // One buffer is reused for each frame.
        int[] area = new int[w * h];
        int most = 0;
        for (int frame = 0; frame < 3; frame++) {
            Image image = Image.createImage(game.getWidth(), game.getHeight());
            // Paints into an offscreen image; the display itself is never read.
            game.paint(image.getGraphics());
            image.getRGB(area, 0, w, x, y, w, h);
            int count = 0;
            for (int i = 0; i < area.length; i++) {
                count += test.test(area[i]) ? 1 : 0;
            }
            most = Math.max(most, count);
            Thread.sleep(20);
        }
        return most;
    }

    /** Record 1 of the named record store, as a MIDlet saved it. */
    public static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // Record IDs start at 1, so this is the first record added.
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** The big-endian int at the offset of a record. */
    public static int readInt(byte[] data, int at) {
        // Each byte is masked so its sign does not spread. For example, 00 01 86 9f gives 99999.
        return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | (data[at + 3] & 0xff);
    }

    /** A field of the object's class, private ones included, made accessible. */
    public static Field field(Object owner, String name) throws Exception {
        // Only the object's own class is searched, so an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits until MicroEmulator's event thread has run everything queued so far. */
    public static void flushEvents(MIDlet m) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the countdown marks them all
        // done.
        Display.getDisplay(m).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // Five seconds keep a blocked event thread from hanging the test.
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("event queue stuck");
        }
    }

    /** Types the text into the TextBox shown and chooses its OK command, as a user does. */
    public static void enterText(MIDlet m, String text) throws Exception {
        flushEvents(m);
        TextBox box = (TextBox) Display.getDisplay(m).getCurrent();
        // The whole text is set at once, with no key-by-key input.
        box.setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector v = (Vector) commands.invoke(box);
        for (int i = 0; i < v.size(); i++) {
            // Every OK command is fired and the others are skipped.
            if (((Command) v.elementAt(i)).getCommandType() == Command.OK) {
                MIDletBridge.getMIDletAccess(m).getDisplayAccess().commandAction((Command) v.elementAt(i), box);
            }
        }
        flushEvents(m);
    }

    /** Forgets every record store; the in-memory store outlives a test in the same JVM. */
    public static void clearRecordStores() {
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
    }
}
