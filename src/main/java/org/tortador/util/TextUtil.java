package org.tortador.util;

/**
 * TextUtil
 */
public class TextUtil {

  /**
   * Keeps only the digits of the value, so "1,048,576" gives "1048576".
   * @return the digits, or null when value is null
   */
  public static String getNumberString(String value) {
    if(value == null) return null;
    // Signs and decimal points go too: "-5" gives "5", "1.5" gives "15".
    return value.replaceAll("[^0-9]", "");
  }

}
