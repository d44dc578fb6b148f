package dalvoro.client.game3d;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvoro.client.Emulator;
import dalvoro.client.gameobjects.GameObject;

public class Test3dMIDletTest {

	@Test
	public void scriptedSceneRunsOnTheEngine() throws Exception {
		// This starts the 3D test MIDlet, not the game client, in the same JVM.
		Emulator.start("dalvoro.client.game3d.Test3dMIDlet");
		final Game3dCanvas canvas = Emulator.waitForScreen(Game3dCanvas.class, 10000);
		// the attackers spawn, start walking after 4 s and advance one slot a second from 7 s on
		// the canvas is current before initStage2 has created its units
		Emulator.waitUntil("the knight to advance", () -> Emulator.field(canvas, "m_knight") != null
				&& ((GameObject) Emulator.field(canvas, "m_knight")).m_position >= 6, 15000);
		// an exception in the render loop would have put an error alert in front of the canvas
		assertTrue(Emulator.current() == canvas);
		// After advancing to slot 6, the knight must still be moving, neither fighting nor dead.
		assertTrue(((GameObject) Emulator.field(canvas, "m_knight")).m_state == GameObject.STATE_MOVING);
	}
}
