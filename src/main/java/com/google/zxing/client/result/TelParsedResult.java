package com.google.zxing.client.result;

import com.google.zxing.Result;

/**
 * This class represents the result of parsing a barcode which encodes a telephone number.
 */
public final class TelParsedResult extends ParsedReaderResult {

  private final String num;

  private TelParsedResult(String num) {
    super(ParsedReaderResultType.TEL);
    this.num = num;
  }

  /**
   * Returns null when the text lacks the exact lowercase "tel:" prefix, so callers can try other
   * parsers.
   */
  public static TelParsedResult parse(Result result) {
    String rawText = result.getText();
    if (!rawText.startsWith("tel:")) {
      return null;
    }

    // Strip the "tel:" prefix and any query part
    int queryStart = rawText.indexOf('?', 4);
    // The search for '?' starts at 4, past the prefix, so only a query after it is cut off.
    String number;
    if (queryStart < 0) {
      number = rawText.substring(4);
    } else {
      // For "tel:555?x=1" this keeps "555"; an empty number is returned as is.
      number = rawText.substring(4, queryStart);
    }
    return new TelParsedResult(number);    
  }

  public String getNumber() {
    return num; 
  }

  public String getDisplayResult() {
    return num;
  }

}
