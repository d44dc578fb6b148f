/* Stand-in for the zxing Result class the vendored zxing files use (no served zxing version has
 * this old API): it holds the decoded text. */
package com.google.zxing;

public final class Result {

  private final String text;

  public Result(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
