package com.google.zxing;

/**
 * Thrown when a barcode cannot be located or decoded in an image.
 */
public final class ReaderException extends Exception {

  /**
   * The message is passed to Exception unchanged and is returned by getMessage().
   */
  public ReaderException(String message) {
	  super(message);
  }

}
