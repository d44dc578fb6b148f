package dalvoro.client.qrscan;

import javax.microedition.lcdui.Image;

import com.google.zxing.BlackPointEstimationMethod;
import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitArray;

/**
 * Monochrome view of an lcdui Image: a pixel is black when its luminance is under the black
 * point estimated from the image.
 */
public class LCDUIImageMonochromeBitmapSource implements MonochromeBitmapSource {

	private int m_width;
	private int m_height;
	/** luminance (0-255) of every pixel, row by row */
	private int[] m_luminances;
	private int m_blackPoint;
	private BlackPointEstimationMethod m_lastMethod;

	public LCDUIImageMonochromeBitmapSource(Image _image) {
		m_width = _image.getWidth();
		m_height = _image.getHeight();
		m_luminances = new int[m_width * m_height];
		_image.getRGB(m_luminances, 0, m_width, 0, 0, m_width, m_height);
		// getRGB filled the array with ARGB ints, and this loop overwrites them in place. White
		// 0xFFFFFF gives (255+510+255)>>2 = 255, pure green gives 510>>2 = 127.
		for (int i = 0; i < m_luminances.length; i++) {
			int rgb = m_luminances[i];
			// green counts twice, as the eye sees it brighter
			m_luminances[i] = (((rgb >> 16) & 0xFF) + 2 * ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) >> 2;
		}
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public boolean isRotateSupported() {
		return false;
	}

	public MonochromeBitmapSource rotateCounterClockwise() {
		throw new IllegalStateException("Rotation is not supported");
	}

	public boolean isBlack(int _x, int _y) {
		// Until estimateBlackPoint succeeds the black point is 0, so no pixel is black. x must be
		// below the width and y below the height.
		return m_luminances[_y * m_width + _x] < m_blackPoint;
	}

	public BitArray getBlackRow(int _y, BitArray _row, int _startX, int _width) {
		// A row that is too short is replaced, any other row is cleared. Either way no bit from an
		// earlier row remains, even past _width.
		if (_row == null || _row.getSize() < _width) {
			_row = new BitArray(_width);
		} else {
			_row.clear();
		}
		for (int x = 0; x < _width; x++) {
			if (isBlack(_startX + x, _y)) {
				_row.set(x);
			}
		}
		return _row;
	}

	public BlackPointEstimationMethod getLastEstimationMethod() {
		return m_lastMethod;
	}

	/**
	 * The black point lies midway between the darkest and the brightest pixel.
	 */
	public void estimateBlackPoint(BlackPointEstimationMethod _method, int _argument) throws ReaderException {
		// An image with no pixels keeps min 255 and max 0, so it fails the contrast check.
		int min = 255;
		int max = 0;
		for (int i = 0; i < m_luminances.length; i++) {
			min = Math.min(min, m_luminances[i]);
			max = Math.max(max, m_luminances[i]);
		}
		// A spread under 16 levels, for example min 100 and max 115, throws and leaves the earlier
		// black point and method in place.
		if (max - min < 16) {
			throw new ReaderException("Image has too little contrast");
		}
		// This rounds up: min 10 and max 201 give 106.
		m_blackPoint = (min + max + 1) / 2;
		m_lastMethod = _method;
	}
}
