/*
 * Loads init-param name/value pairs from an XML resource, found through the context class loader,
 * into the configuration inherited from AbstractConfiguration. The constructor lets the superclass
 * take the filter config first and then parses the resource. Each init-param element triggers
 * InitParamHandler, which stores a value only when no parameter of that name is set yet, so values
 * already present when parsing starts take precedence over the resource.
 */
package org.tortador.fileupload.conf;

import java.io.InputStream;

import javax.servlet.FilterConfig;

import org.tortador.config.AbstractConfiguration;
import org.tortador.event.Event;
import org.tortador.event.Handler;
import org.tortador.util.Collector;
import org.tortador.xml.SimpleSAXParser;
import org.tortador.xml.SimpleTag;

public class FileuploadConf extends AbstractConfiguration {
	private static final String CONF_PATH="org/tortador/fileupload/conf/tortador.xml";
	
	public FileuploadConf(FilterConfig filterConfig) {
		super(filterConfig);
		init();
	}
	
	private void init(){
		ClassLoader loader=Thread.currentThread().getContextClassLoader();
		
		InputStream in=null;
		try {
			in=loader.getResourceAsStream(CONF_PATH);
			SimpleSAXParser parser=new SimpleSAXParser();
			parser.addListener(
					new SimpleTag(null,"init-param"), 
					new InitParamHandler());
			parser.parse(in);
		}finally{
			// Runs even when parsing throws, so the resource stream is released either way.
			Collector.release(in);
		}
	}
	
	class InitParamHandler implements Handler{
		static final String TAG_NAME="init-param";
		/**
		 * Format:<br/>
		 * <init-param><br/>
		 * 	<name/><br/>
		 * 	<value/><br/>
		 * </init-param><br/>
		 */
		public void action(Event event) {
			SimpleTag tag=(SimpleTag)event;
			SimpleTag[] names=tag.getChilds("name");
			SimpleTag[] values=tag.getChilds("value");
			if(names!=null && names.length>0){
				String name=names[0].getValue();
				Object obj=getParam(name);
				if(obj!=null){//this param was already set, so remain it unchanged 
					return;
				}
				// An init-param with a name but no value element is still stored, with a null
				// value.
				String value=null;
				if(values!=null && values.length>0){
					value=values[0].getValue();
				}
				setParam(name, value);
			}
		}
		
	}
}
