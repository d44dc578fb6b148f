package dalvoro.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import dalvoro.client.message.Message;
import dalvoro.client.services.ServiceProvider;

/**
 * Test helper: runs a MIDlet in the headless emulator inside the test JVM and waits for what it
 * shows.
 */
public class Emulator {

	/**
	 * Starts the MIDlet and returns once its startApp has run: the emulator makes the MIDlet's
	 * display lazily, and a test asking for it while startApp runs could get a second one.
	 */
	public static void start(final String _midletClass) throws InterruptedException {
		Thread headless = new Thread() {
			public void run() {
				// The MIDlet runs in the test JVM, so the test reaches the same ServiceProvider
				// instance the MIDlet uses.
				Headless.main(new String[] { "--usesystemclassloader", _midletClass });
			}
		};
		headless.start();
		// If Headless.main has not returned within 30 s, start returns anyway and the test goes
		// on.
		headless.join(30000);
	}

	public static Displayable current() {
		// This stays null until the MIDlet is known to the service provider, so waits can poll
		// before startup.
		if (ServiceProvider.getInstance().getMidlet() == null) {
			return null;
		}
		return Display.getDisplay(ServiceProvider.getInstance().getMidlet()).getCurrent();
	}

	/** Waits until the condition holds, failing after the timeout. */
	public static void waitUntil(String _what, Callable<Boolean> _condition, long _timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + _timeoutMs;
		// Boolean.TRUE.equals treats a null result as false. An exception from the condition ends
		// the wait at once.
		while (!Boolean.TRUE.equals(_condition.call())) {
			// The condition is checked at least once even with a zero timeout, then again every 50
			// ms.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + _what + "; current: " + current());
			}
			Thread.sleep(50);
		}
	}

	/** Waits until a displayable of that class is current and returns it. */
	public static <T> T waitForScreen(final Class<T> _screen, long _timeoutMs) throws Exception {
		waitUntil(_screen.getSimpleName(), () -> _screen.isInstance(current()), _timeoutMs);
		// current() is read again here. If the screen was replaced after the check, the cast
		// throws ClassCastException.
		return _screen.cast(current());
	}

	/** Waits until an alert with exactly that text is current. */
	public static void waitForAlert(final String _text, long _timeoutMs) throws Exception {
		waitUntil("the alert \"" + _text + "\"", () -> current() instanceof Alert && _text.equals(((Alert) current()).getString()), _timeoutMs);
	}

	/** Sends a screen message to the screen manager and waits for the new screen it opens. */
	public static <T> T openScreen(int _type, Object _parameter, final Class<T> _screen, long _timeoutMs) throws Exception {
		// Keeping the earlier screen means a screen of the same class counts only when it is a new
		// instance.
		final Object before = current();
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), _type, _parameter);
		waitUntil("a new " + _screen.getSimpleName(), () -> _screen.isInstance(current()) && current() != before, _timeoutMs);
		return _screen.cast(current());
	}

	/** Reads a field of an object, whatever its access. */
	public static Object field(Object _owner, String _name) throws Exception {
		// getDeclaredField sees only one class's own fields, so superclasses are searched too. The
		// field nearest the runtime class wins.
		for (Class<?> c = _owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(_name);
				f.setAccessible(true);
				return f.get(_owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(_name);
	}

	/** Gives the command held in the screen's field to the screen's command listener. */
	public static void command(Displayable _screen, String _commandField) throws Exception {
		((CommandListener) _screen).commandAction((Command) field(_screen, _commandField), _screen);
	}

	/** Presses (and releases) a key on a canvas, as the device does. */
	public static void key(Object _canvas, int _keyCode) throws Exception {
		call(_canvas, "keyPressed", _keyCode);
		call(_canvas, "keyReleased", _keyCode);
	}

	/**
	 * If no class declares the method, the key does nothing and no error is raised.
	 */
	private static void call(Object _canvas, String _method, int _keyCode) throws Exception {
		for (Class<?> c = _canvas.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(_method, int.class);
				m.setAccessible(true);
				m.invoke(_canvas, _keyCode);
				return;
			} catch (NoSuchMethodException e) {
			}
		}
	}

	/** Whether the screen currently offers the command held in its field. */
	public static boolean hasCommand(Displayable _screen, String _commandField) throws Exception {
		// MIDP offers no public way to list a displayable's commands, so the emulator's
		// Displayable method is called reflectively. It must return a Vector.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return ((java.util.Vector) m.invoke(_screen)).contains(field(_screen, _commandField));
	}
}
