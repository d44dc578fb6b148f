package com.google.zxing;

/**
 * Results will often have certain subsets of metadata associated with them,
 * though those types can vary across formats and types.
 * This enumeration captures this compile-time type set for results, and can be used
 * to determine what type of metadata a result is likely to return. This is not
 * guaranteed to be exhaustive.
 */
public final class ResultMetadataType {

  /**
   * Unspecified, application-specific metadata.
   */
  public static final ResultMetadataType OTHER = new ResultMetadataType();

  /**
   * Image orientation.
   */
  public static final ResultMetadataType ORIENTATION = new ResultMetadataType();

  /**
   * The constructor is private so OTHER and ORIENTATION stay the only instances, and they can be
   * compared with ==.
   */
  private ResultMetadataType() {}

}
