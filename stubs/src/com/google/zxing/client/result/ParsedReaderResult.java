/* Stand-in for the zxing ParsedReaderResult the vendored TelParsedResult extends (no served zxing
 * version has this old API): a decoded text parsed into a result of one type. */
package com.google.zxing.client.result;

public abstract class ParsedReaderResult {

  /**
   * This stub drops the type, unlike zxing, which keeps it for getType().
   */
  protected ParsedReaderResult(ParsedReaderResultType type) {
  }

  public abstract String getDisplayResult();
}
