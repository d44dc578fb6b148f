/*
 * Runs a background loop that waits for a signal, grabs a camera frame, decodes a QR code from it
 * and reports the outcome to the screen manager as a message. Each continueRun call releases one
 * wait and so triggers one scan attempt, while stopThread sets m_done and wakes the thread so the
 * loop ends without scanning again. Decoded text becomes a short tag id sent under the message id
 * given at construction; an undecodable frame or text gives a warning alert plus message 1000 with
 * help text.
 */
package dalvoro.client.qrscan;

import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import dalvoro.client.message.Message;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

public class SnapshotThread extends Thread {

	private final Object m_waitLock = new Object();
	
	private boolean m_done = false;
	private int m_msgIdToSend;
	private VideoControl m_videoControl;
	
	public SnapshotThread(VideoControl _videoControl, int _msgIdToSend) {
		m_videoControl = _videoControl;
		m_msgIdToSend = _msgIdToSend;
	}
	
	//this will continue the run method
	public void continueRun() {
		synchronized (m_waitLock) {
            m_waitLock.notifyAll();
        }
	}
	
	private void waitForSignal() {
		synchronized (m_waitLock) {
            try {
                // a stop that came before this wait is not waited for
                if (!m_done) m_waitLock.wait();
            } catch (InterruptedException ie) {
                // ignore
            }
        }
	}

	
	public void stopThread() {
		m_done = true;
		continueRun();
	}
	
	public void run() {
		
		do {
			waitForSignal();
			// Checked right after waking so a stopThread signal ends the loop before any snapshot
			// is taken; an interrupt also ends the wait, so without m_done set it leads to a scan.
			if(m_done) break;
			
			// taking snapshot and extract code
			try {
				byte[] snapshot = takeSnapshot();
				Image capturedImage = Image.createImage(snapshot, 0, snapshot.length);
				
				MonochromeBitmapSource source = new LCDUIImageMonochromeBitmapSource(capturedImage);
				Reader reader = new QRCodeReader();
				Result result = reader.decode(source);
				
				// tag found!
				onTagFound(result.getText());
				
			} catch (ReaderException re) {
				// no tag found!
				Util.showAlert(null, StringTable.getText("scantag.barcodenotfound"), AlertType.WARNING);
				Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 1000, StringTable.getText("scantag.help"));
			} catch(MediaException me) {
				// Camera failures, including one from the jpeg fallback in takeSnapshot, are only
				// logged, and the loop returns to waiting for the next signal.
				Log.error(this, me.getMessage());
			} catch(RuntimeException re) {
				// unknown error
				Log.error(this, re.getMessage());
			}
			
		} while(!m_done);
		
	}
	
	public void onTagFound(String _tagId) {
		try {
			// Any exception from parsing the text, not just a format error, is caught below and
			// reported as an ill-formatted tag.
			short tagId = Util.getTagIdFromString(_tagId);
		
			Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), m_msgIdToSend, new Short(tagId));
		} catch(Exception e) {
			Util.showAlert(null, StringTable.getText("scantag.illformattedtag"), AlertType.WARNING);
			Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 1000, StringTable.getText("scantag.help"));
		}
	}
	
	private byte[] takeSnapshot() throws MediaException {
        byte[] snapshot = null;
        try {
            // First try the default encoding
            snapshot = m_videoControl.getSnapshot(null);
        } catch (MediaException me) {
        }
        // A MediaException from the default encoding is swallowed above, so both that and a null
        // result fall through to the jpeg attempt, whose MediaException propagates to run.
        if (snapshot == null) {
            // try jpeg if the default encoding isn't supported
            snapshot = m_videoControl.getSnapshot("encoding=jpeg");
            if (snapshot == null) {
                throw new MediaException("Can't obtain a snapshot");
            }
        }
        return snapshot;
	}
	
}
