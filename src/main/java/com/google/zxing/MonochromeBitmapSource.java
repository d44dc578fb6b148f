package com.google.zxing;

import com.google.zxing.common.BitArray;

/**
 * Encapsulates information from a scanned one-bit-per-pixel monochrome image.
 * Although the object represents an image, the pixels may not correspond exactly
 * to the pixels of the Image and Graphics used or provided by MIDP. The only requirement
 * is that the implementation support random access to image pixels, and be capable of answering
 * the other questions listed below.
 *
 * @see Reader
 */
public interface MonochromeBitmapSource {

  /**
   * @return the width of the image, in pixels
   */
  int getWidth();

  /**
   * @return the height of the image, in pixels
   */
  int getHeight();

  /**
   * @return true if requesting a rotated image with {@link #rotateCounterClockwise()}
   *  will be meaningful. If not, this is pointless.
   */
  boolean isRotateSupported();

  /**
   * Creates a new {@link MonochromeBitmapSource} which contains the same image data,
   * but rotated 90 degrees counterclockwise. This has no effect on the original image.
   * The implementation must support this via {@link #isRotateSupported()}.
   *
   * @return a {@link MonochromeBitmapSource} representing a 90 degree counterclockwise rotation of this object
   */
  MonochromeBitmapSource rotateCounterClockwise();

  /**
   * @param x pixel x coordinate (0-based)
   * @param y pixel y coordinate (0-based)
   * @return whether the pixel at the given coordinates is "black"
   */
  boolean isBlack(int x, int y);

  /**
   * @param y row to fetch
   * @param row an existing {@link BitArray} that may be reused for the result
   * @param startX first column of the row to fetch
   * @param width number of columns to fetch
   * @return a {@link com.google.zxing.common.BitArray} representing one row of
   *  pixels from this object
   */
  BitArray getBlackRow(int y, BitArray row, int startX, int width);

  /**
   * @return the method used by the most recent call to
   *  {@link #estimateBlackPoint(BlackPointEstimationMethod, int)}
   */
  BlackPointEstimationMethod getLastEstimationMethod();

  /**
   * Computes the "black cutoff", the value between black and white pixels, that this image
   * will use, with the given estimation method.
   *
   * @param _method the estimation method to use
   * @param _argument an argument for the estimation method
   * @throws ReaderException if the black point cannot be estimated
   */
  void estimateBlackPoint(BlackPointEstimationMethod _method, int _argument) throws ReaderException;

}
