/*
 * Holds one lazily created instance that owns the MIDlet and the client's shared services. Setup
 * is split: stage 1 creates the message handler and screen manager, stage 2 the timer service,
 * string table and connection handler, and the getters return null for services whose stage has
 * not run. setMIDlet must come before any screen switch, because ScreenManager reads the MIDlet
 * from here to reach the Display.
 */
package dalvoro.client.services;

import javax.microedition.midlet.MIDlet;

import dalvoro.client.DalvoRoClientMIDlet;
import dalvoro.client.comm.ConnectionHandler;
import dalvoro.client.comm.messages.BaseMessage;
import dalvoro.client.message.MessageHandler;
import dalvoro.client.message.MessageHandlerWithThread;

public class ServiceProvider {
	
	private static ServiceProvider INSTANCE;

	private MIDlet m_midlet;
	
	private ScreenManager m_screenManager;
	private MessageHandler m_messageHandler;
	private TimerService m_timerService;
	private StringTable m_stringTable;
	
	private ConnectionHandler m_connectionHandler;
	
	
	private ServiceProvider() {
		INSTANCE = this;
	}
	
	
	public static ServiceProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ServiceProvider();
		}
		
		return INSTANCE;
	}
	
	
	public void setMIDlet(MIDlet _midlet) {
		m_midlet = _midlet;
	}
	
	
	public void initializeStage1() {
		m_messageHandler = new MessageHandlerWithThread();
		m_screenManager = new ScreenManager();
	}
	
	
	public void initializeStage2() {
		m_timerService = new TimerService();
		m_stringTable = new StringTable();
		m_connectionHandler = new ConnectionHandler();
	}
	
	
	////////////////////////////////////////////////////
	// Getters
	
	public MIDlet getMidlet() {
		return m_midlet;
	}
	
	
	/**
	 * Assumes the MIDlet set via setMIDlet() is a DalvoRoClientMIDlet; otherwise the cast throws.
	 */
	public void quitApp() {
		((DalvoRoClientMIDlet) m_midlet).quit();
	}
	
	
	/**
	 * Needs stage 2 to have run; before that the connection handler is null and this throws
	 * NullPointerException.
	 */
	public void sendNetworkMessage(BaseMessage _msg) {
		m_connectionHandler.sendMessage(_msg);
	}
	
	public ConnectionHandler getConnectionHandler() {
		return m_connectionHandler;
	}
	
	
	public ScreenManager getScreenManager() {
		return m_screenManager;
	}
	
	
	public MessageHandler getMessageHandler() {
		return m_messageHandler;
	}
	
	
	public TimerService getTimerService() {
		return m_timerService;
	}
	
	
	public StringTable getStringTable() {
		return m_stringTable;
	}
}
