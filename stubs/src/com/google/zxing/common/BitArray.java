/* Stand-in for the zxing BitArray the vendored zxing files use (no served zxing version has this
 * old API): a fixed-size row of bits. */
package com.google.zxing.common;

public final class BitArray {

  private final boolean[] bits;

  public BitArray(int size) {
    bits = new boolean[size];
  }

  public int getSize() {
    return bits.length;
  }

  public boolean get(int i) {
    return bits[i];
  }

  public void set(int i) {
    bits[i] = true;
  }

  public void clear() {
    for (int i = 0; i < bits.length; i++) {
      bits[i] = false;
    }
  }
}
