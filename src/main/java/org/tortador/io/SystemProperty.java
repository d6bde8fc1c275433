package org.tortador.io;

import java.nio.charset.Charset;

/**
 * SystemProperty
 * <pre>JVM 기본 인코딩</pre>
 */
public class SystemProperty {

  /**
   * Read once when the class loads.
   */
  private static String defaultEncodingName = System.getProperty("file.encoding");

  /**
   * @return the JVM's file.encoding, or the name set by resetDefaultEncodingName
   */
  public static String getDefaultEncodingName() {
    return defaultEncodingName;
  }

  /**
   * Sets the default encoding name to the JVM's default charset.
   */
  public static void resetDefaultEncodingName() {
    // The two can differ in spelling: file.encoding holds the property as given, this the
    // charset's canonical name.
    defaultEncodingName = Charset.defaultCharset().name();
  }

}
