/*
 * Hands out the one java.util.logging logger named org.tortador to all callers.
 */
package org.tortador.log;

import java.util.logging.Logger;

/**
 * TortadorLoggerManager
 */
public class TortadorLoggerManager {

  private static final Logger logger = Logger.getLogger("org.tortador");

  public static Logger getLogger() {
    return logger;
  }

}
