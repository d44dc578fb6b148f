/* Stand-in for the zxing BlackPointEstimationMethod the vendored zxing files use (no served zxing
 * version has this old API): the method a MonochromeBitmapSource estimates its black point with. */
package com.google.zxing;

public final class BlackPointEstimationMethod {

  /** Estimate from samples taken over the whole image. */
  public static final BlackPointEstimationMethod TWO_D_SAMPLING = new BlackPointEstimationMethod();

  private BlackPointEstimationMethod() {
  }
}
