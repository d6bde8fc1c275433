package org.tortador.filter.wrapper;

/**
 * RequestWrapper
 * <pre>요청 래퍼의 종류와 설명</pre>
 */
public interface RequestWrapper {

  /**
   * @return the type of request the wrapper handles, e.g. multipart/form-data
   */
  public String getTypeDesc();

  /**
   * Says how the wrapper changes the request, beside getTypeDesc.
   */
  public String getWrappingDesc();

}
