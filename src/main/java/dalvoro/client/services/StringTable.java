/*
 * Loads two key=value resource files from the classpath into hashtables when constructed, one for
 * display text and one for configuration, and exposes them through static getters that reach the
 * instance via ServiceProvider. Parsing reads bytes one line at a time: lines starting with '#'
 * are comments, blank lines are skipped, and backslash followed by n in a value becomes a newline.
 * An IOException is reported through Log.error and leaves that table with whatever entries were
 * read before it.
 */
package dalvoro.client.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import dalvoro.client.DalvoRoClientMIDlet;

public class StringTable {

	private static final String RES_STRING_FILE = "/def_text.txt";
	private static final String RES_CONFIG_FILE = "/def_config.txt";

	private Hashtable m_textTable;
	private Hashtable m_configTable;
	
	
	public StringTable() {
		Class clazz = getClass();

		InputStream is = clazz.getResourceAsStream(RES_STRING_FILE);
		m_textTable = new Hashtable();
		try {
			loadTable(is, m_textTable);
		} catch (IOException e) {
			Log.error(this, "Error while loading string file: " + e.getMessage());
		}

		is = clazz.getResourceAsStream(RES_CONFIG_FILE);
		m_configTable = new Hashtable();
		try {
			loadTable(is, m_configTable);
		} catch (IOException e) {
			Log.error(this, "Error while loading config file: " + e.getMessage());
		}
	}
	
	
	private void loadTable(InputStream _is, Hashtable _table) throws IOException {
		// One buffer is reused for key and value, so each must fit in 256 bytes.
		byte[] buffer = new byte[256];
		boolean isEOS = false;

		try {
			do {
				// readLine returns true only at end of stream and false after each handled line.
				isEOS = readLine(_is, _table, buffer);
			} while (!isEOS);
		} finally {
			_is.close();
		}
	}
	
	
	/**
	 * Bytes become Strings through the platform default encoding.
	 */
	private boolean readLine(InputStream _is, Hashtable _table, byte[] _buffer) throws IOException {
		// skip blank lines and comments
		int ch = _is.read();
		int idx = 0;

		// A line break as the first byte counts as a blank line; with CRLF endings the \n after a
		// \r is read as its own blank line.
		if (ch == '\n' || ch == '\r') {
			return false;
		} else if (ch == '#') {
			// skip comment
			do {
				ch = _is.read();
				if (ch == -1) {
					return true;
				}
			} while (ch != '\n');
			return false;
		}

		// read key
		while (ch != '=') {
			// Line breaks are not checked while reading the key, so every non-comment line needs
			// an '='.
			if (ch == -1) {
				return true;
			}
			_buffer[idx++] = (byte) ch;
			ch = _is.read();
		}
		String key = new String(_buffer, 0, idx);

		idx = 0;
		ch = _is.read();
		while (ch != '\n' && ch != '\r') {
			// A final line must end with a line break, because reaching end of stream here returns
			// before the entry is stored.
			if (ch == -1) {
				return true;
			}

			// The backslash already in the buffer is overwritten and idx does not advance; e.g.
			// bytes a, backslash, n, b are stored as a, newline, b.
			if (ch == 'n' && idx > 0 && _buffer[idx - 1] == '\\') { // newline
				_buffer[idx - 1] = '\n';
			} else {
				_buffer[idx++] = (byte) ch;
			}
			ch = _is.read();
		}
		String value = new String(_buffer, 0, idx);
		_table.put(key, value);

		return false;
	}
	
	
	private String getTextByKey(String _key) {
		String value = (String) m_textTable.get(_key);
		if (value == null) {
			// A missing text key comes back wrapped in question marks, e.g. title gives ?title?,
			// so the gap shows on screen instead of a null.
			return "?" + _key + "?";
		} else {
			return value;			
		}
	}

	
	private String getConfigByKey(String _key) {
		// Returns null for a missing key.
		return (String) m_configTable.get(_key);
	}
	
	
	////////////////////////////////////////////////////
	// Static methods :-)
	
	public static String getText(String _key) {
		return ServiceProvider.getInstance().getStringTable().getTextByKey(_key);
	}
	

	public static String getConfig(String _key) {
		return ServiceProvider.getInstance().getStringTable().getConfigByKey(_key);
	}
	

	public static int getConfigInt(String _key) {
		try {
			return Integer.parseInt(getConfig(_key));
		} catch (NumberFormatException nfe) {
			// On a bad value the error alert is shown, the thread waits three seconds so it can be
			// seen, then the app quits; MIN_VALUE is returned only if quit returns.
			Log.error("StringTable.getConfigInt", "NumberFormatException while retrieving key " + _key + ": " + nfe.getMessage() + " (length: " + nfe.getMessage().length() + ")");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {}
			((DalvoRoClientMIDlet) ServiceProvider.getInstance().getMidlet()).quit();
			return Integer.MIN_VALUE;
		}
	}
}
