package dalvoro.client.game3d;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;

/**
 * MIDlet class for 3D test cases.
 * 
 */
public class Test3dMIDlet extends MIDlet {
	
	/** Returns the singleton. */
	public MIDlet getMiDlet() { return instance; }
	
	/** Startup. */
	protected void startApp() throws MIDletStateChangeException {
		// On a resume after pauseApp the running canvas and services stay.
		if (instance == this) {
			return;
		}
		// Stored first so the singleton is available to anything the later initialisation steps
		// call.
		instance = this;
		Log.initialize(this);
		
		ServiceProvider.getInstance().setMIDlet(this);
		// Stage 1 runs before stage 2, and both run after the MIDlet is registered.
		ServiceProvider.getInstance().initializeStage1();
		ServiceProvider.getInstance().initializeStage2();
		
		Game3dCanvas test = new Game3dCanvas();
		// The canvas is made current before its second initialisation stage runs.
		Display.getDisplay(this).setCurrent(test);
		test.initStage2();
	}

	/** Pause. */
	protected void pauseApp() {}

	/** Destroy. */
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {}
	
	public void quit() {
		try {
			// A failure in destroyApp is ignored so notifyDestroyed is still reached.
			destroyApp(true);
		} catch (Exception ex) {}
		
		notifyDestroyed();
	}
	
	// Private data members
	
	/** Singleton */
	private static Test3dMIDlet instance;
}
