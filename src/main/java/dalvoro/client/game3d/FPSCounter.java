package dalvoro.client.game3d;

import javax.microedition.lcdui.Graphics;

public class FPSCounter {

	private static int m_fpsResult;
	private static int m_totalTime;
	private static int m_fpsCounter;
	private static long m_startTime;

	public static void initialize() {
		m_fpsResult = 0;
		m_fpsCounter = 0;
		m_totalTime = 0;
		m_startTime = System.currentTimeMillis();
	}

	public static void update() {
		long curTime = System.currentTimeMillis();
		long frameTime = curTime - m_startTime;
		m_startTime = curTime;

		m_totalTime += frameTime;

		// m_fpsResult counts the frames in the window of at least 1000 ms, including the current
		// one, which the next window does not count again. The whole total is dropped, not
		// carried over.
		if (m_totalTime >= 1000) {
			m_fpsResult = m_fpsCounter + 1;
			m_fpsCounter = 0;
			m_totalTime = 0;
		} else {
			m_fpsCounter++;
		}
	}

	public static void draw(Graphics _g) {
		_g.setColor(0, 0, 255);
		// The readout is drawn at a fixed x of 220, the top-right of a 240-pixel-wide screen.
		_g.drawString("[" + m_fpsResult + "]", 220, 0, Graphics.TOP
				| Graphics.LEFT);
	}
}
