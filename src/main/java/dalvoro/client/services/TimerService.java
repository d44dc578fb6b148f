/*
 * Keeps a list of countdown timers that post a message to a dispatcher each time their interval
 * passes; tick must be called regularly, as nothing here runs on its own. A timer fires at most
 * once per tick however late the tick comes, and its message parameter carries the remaining count
 * as an Integer.
 */
package dalvoro.client.services;

import java.util.Vector;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;

public class TimerService {
	
	Vector m_timerTasks;
	
	public TimerService() {
		m_timerTasks = new Vector(10, 5);
	}
	
	
	public void addTimer(MessageDispatcher _dispatcher, int _messageType, short _count, long _interval) {
		TimerTask tt = new TimerTask(_dispatcher, _messageType, _count, _interval);
		m_timerTasks.addElement(tt);
	}
	
	
	public void tick() {
		long currentTime = System.currentTimeMillis();
		// size is re-read on each pass because entries are removed inside the loop.
		for (int i = 0; i < m_timerTasks.size(); i++) {
			TimerTask tt = (TimerTask) m_timerTasks.elementAt(i);
			if (tt.m_lastFireTime + tt.m_interval <= currentTime) {
				// endless timers keep their count
				if (tt.m_count != TimerTask.FOREVER) {
					tt.m_count--;
				}
				Message.sendMsg(tt.m_dispatcher, tt.m_messageType, new Integer(tt.m_count));
				
				// remove task
				if (tt.m_count <= 0 && tt.m_count != TimerTask.FOREVER) {
					m_timerTasks.removeElementAt(i);
					// Stepping back keeps the element that shifted into slot i from being skipped.
					i--;
				}
				
				// The next firing is measured from this tick, not from the scheduled time, so late
				// ticks push later firings back.
				tt.m_lastFireTime = currentTime;
			}
		}
	}
	
	
	public void clearAll() {
		m_timerTasks.removeAllElements();
	}

}
