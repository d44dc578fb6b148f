/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

/** Translation T, orientation R, scale S and a general matrix M; the composite is T R S M. */
public abstract class Transformable extends Object3D {

	private float[] m_translation = { 0, 0, 0 };
	private float[] m_scale = { 1, 1, 1 };
	private Transform m_orientation = new Transform();
	private Transform m_transform = new Transform();

	public void setTranslation(float _tx, float _ty, float _tz) {
		m_translation = new float[] { _tx, _ty, _tz };
	}

	public void setScale(float _sx, float _sy, float _sz) {
		m_scale = new float[] { _sx, _sy, _sz };
	}

	public void scale(float _sx, float _sy, float _sz) {
		m_scale = new float[] { m_scale[0] * _sx, m_scale[1] * _sy, m_scale[2] * _sz };
	}

	public void setOrientation(float _angle, float _ax, float _ay, float _az) {
		m_orientation = new Transform();
		m_orientation.postRotate(_angle, _ax, _ay, _az);
	}

	public void postRotate(float _angle, float _ax, float _ay, float _az) {
		m_orientation = new Transform(m_orientation);
		m_orientation.postRotate(_angle, _ax, _ay, _az);
	}

	public void getTransform(Transform _transform) {
		_transform.set(m_transform);
	}

	public void setTransform(Transform _transform) {
		// Any matrix is kept, while M3G refuses a bottom row other than 0 0 0 1 on nodes.
		m_transform = (_transform == null) ? new Transform() : new Transform(_transform);
	}

	public void getCompositeTransform(Transform _transform) {
		_transform.setIdentity();
		_transform.postTranslate(m_translation[0], m_translation[1], m_translation[2]);
		_transform.postMultiply(m_orientation);
		_transform.postScale(m_scale[0], m_scale[1], m_scale[2]);
		_transform.postMultiply(m_transform);
	}
}
