package dalvoro.client;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import dalvoro.client.message.Message;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;

/**
 * The MIDlet that starts the client and drives the start screen through numbered messages to the
 * screen manager.
 */
public class DalvoRoClientMIDlet extends MIDlet {

	/** Singleton instance --> TODO need for midlet? */
	private static DalvoRoClientMIDlet instance;
	
	/**
	 * Empty constructor for midlet
	 */
	public DalvoRoClientMIDlet() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() throws MIDletStateChangeException {
		
		/** create singleton instance */
		instance = this;
		
		/** initializing the log framework */
		Log.initialize(this);
		/** create a single ServiceProvider instance first, immediately after the Midlet is started */
		ServiceProvider.getInstance().setMIDlet(this);
		
		/** creating the main screen */
		ServiceProvider.getInstance().initializeStage1();
		// The main screen must exist before progress values are sent to it, so this follows
		// initializeStage1.
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2002);
		/** update the progress shown on the starting screen */
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 1000, new Short((short)20));
		
		// Stage two runs after the screen is up, so the progress shown moves from 20 to 80 while
		// it works.
		ServiceProvider.getInstance().initializeStage2();
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 1000, new Short((short)80));
		
		try {
			// Keeps the starting screen at 80 for one second before the first screen is activated.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		/** activating the first screen */
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2014);
	}
	
	/**
	 * @return MIDlet instance -TODO remove?
	 */
	public MIDlet getMiDlet(){
		// Returns the static instance, which is null until startApp has run once.
		return instance;
	}
	
	/**
	 * Call this method to quit the MIDlet
	 */
	public void quit(){
		try {
			// The screen manager is told first, then destroyApp runs; any exception from either is
			// ignored.
			Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 10);
			this.destroyApp(true);
		} catch (Exception e) {
			/** ignoring exception --> we do not want to call quit() somewhere else */
		}
		// Called outside the try, so the platform is told the MIDlet is destroyed even when the
		// steps above fail.
		notifyDestroyed();
	}
	
}
