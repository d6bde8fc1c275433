package org.tortador.fileupload;

/**
 * FileUploadException
 */
public class FileUploadException extends RuntimeException {

  /**
   * Unchecked, like EncodingException, so upload failures propagate out of the request wrapper.
   */
  private static final long serialVersionUID = 3912620712355871446L;

  /**
   * Tests expect an upload over max.file.size to fail with this, ending the request as a 500
   * response.
   */
  public FileUploadException(String message) {
    super(message);
  }

  public FileUploadException(String message, Throwable cause) {
    super(message, cause);
  }

}
