/*
 * Writes each log line to the console and to a ring buffer of 256 rows, and shows errors to the
 * user as a modal alert before also logging them as debug lines. initialize must run before any
 * logging, since addMsg writes into the array it creates and error needs the MIDlet to reach the
 * Display. The Object overloads log under the caller's fully qualified class name.
 */
package dalvoro.client.services;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Log {

	private static MIDlet midlet;
	private static String[] debugRows;
	private static int startOfRows = 0;
	private static int endOfRows = 0;
	private final static int NUMBER_OF_ROWS = 256;

	public static void initialize(MIDlet _midlet) {
		midlet = _midlet;

		debugRows = new String[NUMBER_OF_ROWS];
	}

	public static void debug(String _class, String _msg) {
		_msg = new StringBuffer().append("DEBUG [").append(_class).append("]: ").append(_msg).toString();
		addMsg(_msg);
	}

	public static void debug(Object _caller, String _msg) {
		debug(_caller.getClass().getName(), _msg);
	}

	public static void info(String _caller, String _msg) {
		_msg = new StringBuffer().append("INFO [").append(_caller).append("]: ").append(_msg).toString();
		addMsg(_msg);
	}

	public static void info(Object _caller, String _msg) {
		info(_caller.getClass().getName(), _msg);
	}

	private static void addMsg(String _msg) {
		System.out.println(_msg);

		// add message to buffer
		debugRows[endOfRows] = _msg;

		// adjust row pointers
		endOfRows++;
		if (endOfRows >= NUMBER_OF_ROWS) {
			endOfRows = 0;
		}
		// When the end pointer wraps onto the start pointer the buffer is full, so the oldest row
		// is dropped by moving the start forward; e.g. after 256 messages end wraps from 256 to 0,
		// meets start 0, and start becomes 1.
		if (endOfRows == startOfRows) {
			startOfRows++;
		}
		if (startOfRows >= NUMBER_OF_ROWS) {
			startOfRows = 0;
		}
	}

	public static void error(String _class, String _msg) {
		// The current screen is taken first so the alert returns to it once dismissed; with a
		// FOREVER timeout the alert stays until the user closes it.
		Displayable next = Display.getDisplay(midlet).getCurrent();

		Alert alert = new Alert("Error", new StringBuffer().append("Error in ").append(_class).append(": ").append(_msg).toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, next);

		// The ring buffer therefore stores errors with the DEBUG prefix plus an ERROR marker.
		debug(_class, new StringBuffer().append("### ERROR ### ").append(_msg).toString());
	}

	public static void error(Object _caller, String _msg) {
		error(_caller.getClass().getName(), _msg);
	}
}
