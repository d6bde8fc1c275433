/*
 * Checks that FileuploadConf keeps a value given as an init-param and fills only the params left
 * unset from its bundled defaults.
 */
package org.tortador.fileupload.conf;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

public class FileuploadConfTest {

  /**
   * A minimal FilterConfig over the map, with a null servlet context, so FileuploadConf can be
   * built without a container. The names are copied into a Hashtable to supply the Enumeration.
   */
  static FilterConfig filterConfig(final Map<String, String> params) {
    return new FilterConfig() {
      public String getFilterName() { return "tortador"; }
      public ServletContext getServletContext() { return null; }
      public String getInitParameter(String name) { return params.get(name); }
      public Enumeration<String> getInitParameterNames() { return new Hashtable<String, String>(params).keys(); }
    };
  }

  @Test
  public void bundledValuesFillOnlyUnsetParams() {
    Map<String, String> params = Collections.singletonMap(Constraints.MAX_FILE_SIZE, "1024");
    FileuploadConf conf = new FileuploadConf(filterConfig(params));

    assertEquals("1024", conf.getParam(Constraints.MAX_FILE_SIZE));
    // MAX_MEMORY_SIZE was not passed, so its value must be the string form of
    // MAX_MEMORY_SIZE_DEFAULT.
    assertEquals(String.valueOf(Constraints.MAX_MEMORY_SIZE_DEFAULT), conf.getParam(Constraints.MAX_MEMORY_SIZE));
  }
}
