package org.tortador.event;

/**
 * Event
 * <pre>Handler 에 전달되는 사건</pre>
 */
public interface Event {

}
