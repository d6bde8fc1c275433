/*
 * Adapts an Iterator to the older Enumeration interface by forwarding each call. A call past the
 * end fails just as the iterator's next does.
 */
package org.tortador.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * IteratorEnumeration
 * <pre>Iterator 를 Enumeration 으로 감싼다</pre>
 */
public class IteratorEnumeration implements Enumeration {

  private Iterator iterator;

  public IteratorEnumeration(Iterator iterator) {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return iterator.hasNext();
  }

  public Object nextElement() {
    return iterator.next();
  }

}
