package com.google.zxing;

/**
 * Represents a point of interest in an image.
 * 
 * @see Result
 */
public interface ResultPoint {

  /**
   * @return x coordinate of point of interest in image (pixels)
   */
  public float getX();
  
  /**
   * @return y coordinate of point of interest in image (pixels)
   */
  public float getY();

}
