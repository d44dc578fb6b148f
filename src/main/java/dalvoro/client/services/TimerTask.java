/*
 * Holds one TimerService entry: target dispatcher, message type, remaining fire count and interval
 * in milliseconds, with the first interval counted from construction.
 */
package dalvoro.client.services;

import dalvoro.client.message.MessageDispatcher;

public class TimerTask {
	
	/**
	 * Count value for a timer that fires without end; TimerService neither decrements nor removes
	 * it.
	 */
	public static final short FOREVER = -99;

	public MessageDispatcher m_dispatcher;
	public int m_messageType;
	public short m_count;
	public long m_interval;
	
	public long m_lastFireTime;
	
	
	public TimerTask(MessageDispatcher _dispatcher, int _messageType, short _count, long _interval) {
		m_dispatcher = _dispatcher;
		m_messageType = _messageType;
		m_count = _count;
		m_interval = _interval;
		
		m_lastFireTime = System.currentTimeMillis();
	}

}
