/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {

	public static final int CONSTANT = 192;
	public static final int LOOP = 193;
	public static final int LINEAR = 176;
	public static final int SLERP = 177;
	public static final int SPLINE = 178;

	private int m_interpolation;
	private int m_repeatMode = CONSTANT;
	private int m_duration;
	private int[] m_times;
	private float[][] m_values;

	public KeyframeSequence(int _numKeyframes, int _numComponents, int _interpolation) {
		m_interpolation = _interpolation;
		m_times = new int[_numKeyframes];
		m_values = new float[_numKeyframes][_numComponents];
	}

	public void setKeyframe(int _index, int _time, float[] _value) {
		m_times[_index] = _time;
		System.arraycopy(_value, 0, m_values[_index], 0, m_values[_index].length);
	}

	public void setRepeatMode(int _mode) { m_repeatMode = _mode; }

	/**
	 * M3G rejects a duration of zero or less with IllegalArgumentException, but this stub stores
	 * any value.
	 */
	public void setDuration(int _duration) { m_duration = _duration; }
}
