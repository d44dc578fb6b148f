/* Stand-in for the zxing QRCodeReader the project uses with the vendored MonochromeBitmapSource API
 * (no served zxing version has it). It hands the decoding on to zxing core 3.5.3, relocated to the
 * package zxing3 by stubs/zxing/pom.xml. */
package com.google.zxing.qrcode;

import java.util.Hashtable;

import com.google.zxing.BlackPointEstimationMethod;
import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import zxing3.common.BitMatrix;
import zxing3.qrcode.decoder.Decoder;
import zxing3.qrcode.detector.Detector;

public class QRCodeReader implements Reader {

  public Result decode(MonochromeBitmapSource image) throws ReaderException {
    return decode(image, null);
  }

  /**
   * This stub ignores hints, unlike zxing's QRCodeReader, which passes them on to decoding.
   */
  public Result decode(MonochromeBitmapSource image, Hashtable hints) throws ReaderException {
    image.estimateBlackPoint(BlackPointEstimationMethod.TWO_D_SAMPLING, 0);
    int width = image.getWidth();
    int height = image.getHeight();
    BitMatrix bits = new BitMatrix(width, height);
    BitArray row = null;
    for (int y = 0; y < height; y++) {
      row = image.getBlackRow(y, row, 0, width);
      for (int x = 0; x < width; x++) {
        if (row.get(x)) {
          bits.set(x, y);
        }
      }
    }
    try {
      return new Result(new Decoder().decode(new Detector(bits).detect().getBits()).getText());
    } catch (zxing3.ReaderException e) {
      throw new ReaderException("No QR code found: " + e);
    }
  }
}
