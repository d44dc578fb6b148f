/* Stand-in for the zxing ParsedReaderResultType the vendored TelParsedResult uses (no served zxing
 * version has this old API): the kind of a parsed result. */
package com.google.zxing.client.result;

public final class ParsedReaderResultType {

  public static final ParsedReaderResultType TEL = new ParsedReaderResultType();

  private ParsedReaderResultType() {
  }
}
