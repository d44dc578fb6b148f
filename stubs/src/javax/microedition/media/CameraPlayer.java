/* Stand-in for a device camera: a Player that is also its own VideoControl. It shows no preview;
 * each snapshot is the content of the image file named by the system property camera.snapshot,
 * read anew at every call. */
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl {

	private int m_state = UNREALIZED;

	/**
	 * _imageType is ignored; JSR 135 throws MediaException for an unsupported format.
	 */
	public byte[] getSnapshot(String _imageType) throws MediaException {
		String file = System.getProperty("camera.snapshot");
		if (file == null || file.length() == 0) {
			throw new MediaException("camera.snapshot is not set");
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new MediaException("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Gives this for any type or state; JSR 135 returns null for unsupported types and throws
	 * IllegalStateException when unrealized or closed.
	 */
	public Control getControl(String _type) {
		return this;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Object initDisplayMode(int _mode, Object _arg) { return null; }
	public void setDisplayLocation(int _x, int _y) {}
	public void setDisplaySize(int _width, int _height) {}
	public void setVisible(boolean _visible) {}

	public void realize() { m_state = REALIZED; }
	public void prefetch() { m_state = PREFETCHED; }
	public void start() { m_state = STARTED; }
	public void stop() { m_state = PREFETCHED; }
	public void deallocate() { m_state = REALIZED; }
	public void close() { m_state = CLOSED; }
	public int getState() { return m_state; }
	public long setMediaTime(long _now) { return 0; }
	public long getMediaTime() { return 0; }
	public long getDuration() { return TIME_UNKNOWN; }
	public String getContentType() { return "image/png"; }
	public void setLoopCount(int _count) {}
	public void addPlayerListener(PlayerListener _listener) {}
	public void removePlayerListener(PlayerListener _listener) {}
}
