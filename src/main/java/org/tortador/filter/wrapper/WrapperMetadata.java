/*
 * A mutable map of named settings handed to request wrappers. An unset name reads as null, and
 * setting a name again replaces its value.
 */
package org.tortador.filter.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * WrapperMetadata
 * <pre>래퍼에 넘기는 이름-값 설정</pre>
 */
public class WrapperMetadata {

  private Map<String, Object> parameters = new HashMap<String, Object>();

  public void setParameter(String name, Object value) {
    parameters.put(name, value);
  }

  public Object getParameter(String name) {
    return parameters.get(name);
  }

}
