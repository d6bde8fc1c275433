package org.tortador.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.tortador.event.Handler;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SimpleSAXParser
 * <pre>SAX 로 읽으며 요소를 만들고, 등록된 태그와 같은 요소가 닫히면 그 처리기를 부른다</pre>
 */
public class SimpleSAXParser {

  /**
   * Paired by index with handlers: tags.get(i) belongs to handlers.get(i), and a tag may appear
   * more than once.
   */
  private List<SimpleTag> tags = new ArrayList<SimpleTag>();

  private List<Handler> handlers = new ArrayList<Handler>();

  /**
   * The handler is called with each finished element that matches the tag: the same name, and the
   * same namespace unless the tag's namespace is null.
   */
  public void addListener(SimpleTag tag, Handler handler) {
    tags.add(tag);
    handlers.add(handler);
  }

  /**
   * @throws IllegalArgumentException when the stream cannot be read or is not well-formed XML
   */
  public void parse(InputStream in) {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Namespace-aware, so startElement gets the uri and local name SimpleTag matches on.
    factory.setNamespaceAware(true);
    try {
      factory.newSAXParser().parse(in, new TagBuilder());
    } catch (Exception e) {
      // Every failure, IOException included, becomes unchecked, keeping the parser's own message.
      throw new IllegalArgumentException("XML Parse Fail. " + e.getMessage(), e);
    }
  }

  /**
   * Keeps the open elements on a stack; each element is added to its parent as it opens.
   */
  class TagBuilder extends DefaultHandler {
    private LinkedList<SimpleTag> open = new LinkedList<SimpleTag>();

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      SimpleTag tag = new SimpleTag(uri, localName);
      // Only the root has no parent; children are added as they open, so they keep document order.
      if(!open.isEmpty())
        open.getLast().addChild(tag);
      open.addLast(tag);
    }

    public void characters(char[] ch, int start, int length) {
      // Text outside any element is dropped; text split across several callbacks is joined.
      if(!open.isEmpty())
        open.getLast().appendText(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
      // Handlers run when the element closes, so its children and text are complete; inner
      // elements fire before outer ones.
      SimpleTag tag = open.removeLast();
      for(int i=0;i<tags.size();i++) {
        // Every matching listener runs, in the order added.
        if(tags.get(i).matches(tag))
          handlers.get(i).action(tag);
      }
    }
  }

}
