package org.tortador.event;

/**
 * Handler
 * <pre>사건 처리기</pre>
 */
public interface Handler {

  /**
   * SimpleSAXParser calls this with each finished SimpleTag that matches the registered tag.
   */
  public void action(Event event);

}
