package com.google.zxing;

import java.util.Hashtable;

/**
 * Implementations of this interface can decode images (or, implementations of the MonochromeBitmapSource interface, anyway)
 * into Results. 
 * 
 * @see MonochromeBitmapSource
 * @see Result
 */
public interface Reader {

  /**
   * Locates and decodes a barcode within an image.
   *
   * @param image image to decode
   * @return {@link Result} containing various information about the decoded barcode
   * @throws ReaderException if no decodable barcode is found
   */
  Result decode(MonochromeBitmapSource image) throws ReaderException;

  /**
   * Like {@link #decode(MonochromeBitmapSource)} but takes additional hints for the decoding.
   *
   * @param image image to decode
   * @param hints decoding hints
   * @return {@link Result} containing various information about the decoded barcode
   * @throws ReaderException if no decodable barcode is found
   */
  Result decode(MonochromeBitmapSource image, Hashtable hints) throws ReaderException;

}
