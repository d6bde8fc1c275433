package org.tortador.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Collector
 * <pre>자원 해제</pre>
 */
public class Collector {

  /**
   * Closes the stream quietly; null is allowed.
   */
  public static void release(InputStream in) {
    // Lets callers release in a finally block without checking whether the stream was ever opened.
    if(in == null) return;
    try {
      in.close();
    } catch (IOException e) {
      // nothing more can be done with a stream that fails to close
    }
  }

}
