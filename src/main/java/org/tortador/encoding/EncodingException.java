/*
 * Unchecked exception carrying an optional message and cause; the encoding handler throws it when
 * a charset name is unsupported, so callers need not declare it.
 */
package org.tortador.encoding;

/**
 * EncodingException
 */
public class EncodingException extends RuntimeException {
  
  private static final long serialVersionUID = 710132447553011514L;

  public EncodingException() {
    super();
  }
  
  public EncodingException(String message) {
    super(message);
  }

  public EncodingException(Throwable cause) {
    super(cause);
  }

  public EncodingException(String message, Throwable cause) {
    super(message, cause);
  }


}
