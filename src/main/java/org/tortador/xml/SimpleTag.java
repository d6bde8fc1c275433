package org.tortador.xml;

import java.util.ArrayList;
import java.util.List;

import org.tortador.event.Event;

/**
 * SimpleTag
 * <pre>SimpleSAXParser 가 읽으며 만드는 요소: 이름, 자식 요소와 텍스트</pre>
 */
public class SimpleTag implements Event {

  private String namespace;

  private String name;

  /**
   * Direct children only, in document order.
   */
  private List<SimpleTag> childs = new ArrayList<SimpleTag>();

  /**
   * Only this element's own text; text inside children goes to them, and text around children runs
   * together.
   */
  private StringBuilder text = new StringBuilder();

  public SimpleTag(String namespace, String name) {
    this.namespace = namespace;
    this.name = name;
  }

  /**
   * @return the direct children of that name
   */
  public SimpleTag[] getChilds(String name) {
    List<SimpleTag> found = new ArrayList<SimpleTag>();
    for(SimpleTag child : childs) {
      // Matches on local name only, whatever the namespace; no match gives an empty array.
      if(child.name.equals(name))
        found.add(child);
    }
    return found.toArray(new SimpleTag[0]);
  }

  /**
   * @return the element's text, trimmed
   */
  public String getValue() {
    // Whitespace-only text gives an empty string.
    return text.toString().trim();
  }

  /**
   * Same name, and the same namespace unless this tag's namespace is null.
   */
  boolean matches(SimpleTag tag) {
    // A null namespace here is a wildcard; a null namespace in the other tag matches only that
    // wildcard.
    return name.equals(tag.name) && (namespace == null || namespace.equals(tag.namespace));
  }

  void addChild(SimpleTag child) {
    childs.add(child);
  }

  void appendText(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

}
