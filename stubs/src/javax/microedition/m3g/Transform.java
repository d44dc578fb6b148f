/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major. */
public class Transform {

	private float[] m_matrix = new float[16];

	public Transform() { setIdentity(); }

	public Transform(Transform _transform) { set(_transform); }

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m_matrix[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void set(Transform _transform) {
		System.arraycopy(_transform.m_matrix, 0, m_matrix, 0, 16);
	}

	/**
	 * M3G throws IllegalArgumentException for an array shorter than 16, whereas here arraycopy
	 * throws IndexOutOfBoundsException instead.
	 */
	public void get(float[] _matrix) {
		System.arraycopy(m_matrix, 0, _matrix, 0, 16);
	}

	public void postMultiply(Transform _transform) {
		float[] a = m_matrix;
		float[] b = _transform.m_matrix;
		float[] r = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += a[row * 4 + k] * b[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		m_matrix = r;
	}

	public void postTranslate(float _tx, float _ty, float _tz) {
		Transform t = new Transform();
		t.m_matrix[3] = _tx;
		t.m_matrix[7] = _ty;
		t.m_matrix[11] = _tz;
		postMultiply(t);
	}

	public void postScale(float _sx, float _sy, float _sz) {
		Transform t = new Transform();
		t.m_matrix[0] = _sx;
		t.m_matrix[5] = _sy;
		t.m_matrix[10] = _sz;
		postMultiply(t);
	}

	/** Rotation by _angle degrees about the axis (_ax, _ay, _az). */
	public void postRotate(float _angle, float _ax, float _ay, float _az) {
		float length = (float) Math.sqrt(_ax * _ax + _ay * _ay + _az * _az);
		// For a zero axis with a nonzero angle, M3G throws IllegalArgumentException, but this stub
		// silently does nothing.
		if (_angle == 0 || length == 0) {
			return;
		}
		float x = _ax / length, y = _ay / length, z = _az / length;
		float c = (float) Math.cos(Math.toRadians(_angle));
		float s = (float) Math.sin(Math.toRadians(_angle));
		float t = 1 - c;
		Transform r = new Transform();
		float[] m = r.m_matrix;
		m[0] = t * x * x + c;     m[1] = t * x * y - s * z; m[2] = t * x * z + s * y;
		m[4] = t * x * y + s * z; m[5] = t * y * y + c;     m[6] = t * y * z - s * x;
		m[8] = t * x * z - s * y; m[9] = t * y * z + s * x; m[10] = t * z * z + c;
		postMultiply(r);
	}
}
