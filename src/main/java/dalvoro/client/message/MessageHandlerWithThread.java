package dalvoro.client.message;

import java.util.Vector;

import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;

/**
 * Delivers posted messages one at a time, in the order posted, on its own thread.
 */
public class MessageHandlerWithThread implements MessageHandler, Runnable {

	private Vector m_queue;

	public MessageHandlerWithThread() {
		m_queue = new Vector(20, 10);
		// The delivery thread loops forever once it is started.
		new Thread(this).start();
	}

	public void postMessage(Message _msg) {
		synchronized (m_queue) {
			m_queue.addElement(_msg);
			m_queue.notify();
		}
	}

	public void run() {
		while (true) {
			Message msg;
			synchronized (m_queue) {
				// The loop re-checks after every wake-up. Interrupts are ignored, and the thread
				// keeps waiting.
				while (m_queue.isEmpty()) {
					try {
						m_queue.wait();
					} catch (InterruptedException e) {
					}
				}
				msg = (Message) m_queue.elementAt(0);
				m_queue.removeElementAt(0);
			}

			// Dispatch runs outside the queue lock, so a dispatcher can post messages without
			// blocking the queue.
			try {
				// message 9 asks the application to quit
				if (msg.m_type == 9) {
					ServiceProvider.getInstance().quitApp();
				} else {
					msg.m_dispatcher.dispatch(msg);
				}
			} catch (Throwable t) {
				Log.error(this, "Message " + msg.m_type + " failed: " + t);
			}
		}
	}
}
