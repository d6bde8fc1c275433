/*
 * Wraps a multipart/form-data request so that form fields and uploaded files appear as ordinary
 * parameters, and selected parameters also appear as headers. setWrapperMetadata must be called
 * before the getters are used. It parses the body with Commons FileUpload, writes each uploaded
 * file, or the first entry of a zip upload, into the configured directory and records the saved
 * paths under UPLOAD_FILE_NAMES. It then builds the header map from the original headers plus
 * listed parameters and finally appends the container's own parameters. Until then reqParam and
 * tortaDorHeader are empty, so the getters give null, -1 or empty results.
 */
package org.tortador.fileupload.wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.tortador.encoding.EncodingException;
import org.tortador.fileupload.FileUploadException;
import org.tortador.fileupload.FileUtil;
import org.tortador.fileupload.conf.Constraints;
import org.tortador.filter.conf.RequestDateConvertor;
import org.tortador.filter.wrapper.RequestWrapper;
import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.util.IteratorEnumeration;

public class FileuploadRequestWrapper extends HttpServletRequestWrapper implements RequestWrapper {
	private String typeDesc;

	private String wrappingDesc;
	
	/**
	 * Maps each parameter name to a String[]; filled from body fields and saved paths first, then
	 * from the container's parameters.
	 */
	private Map reqParam;
	private String sourceEncoding="ISO-8859-1";
	/**
	 * Maps each header name to a String[]; the header getters read only this map, not the wrapped
	 * request.
	 */
	private Map tortaDorHeader;
	/**
	 * Parameters copied into the header map, with their values lowercased.
	 */
	private String parsingHeader[]={
			"tortaDor-Version",
			"res-protocol", 
			"res-type", 
			"req-charset", 
			"res-charset"};
	
	public FileuploadRequestWrapper(HttpServletRequest request, String typeDesc,
			String wrapingDesc,String sourceEncoding) {
		super(request);
		this.typeDesc = typeDesc;
		this.wrappingDesc = wrapingDesc;
		this.reqParam=new HashMap();
		this.tortaDorHeader=new HashMap();
		this.sourceEncoding=sourceEncoding;
		// The encoding is set before anything reads the body, so the container decodes its
		// parameters with sourceEncoding; an unknown name fails construction with
		// EncodingException.
		try {
			super.setCharacterEncoding(sourceEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.tortador.filter.wrapper.Wrapper#getTypeDesc()
	 */
	public String getTypeDesc() {
		return this.typeDesc;
	}

	/* (non-Javadoc)
	 * @see org.tortador.filter.wrapper.Wrapper#getWrappingDesc()
	 */
	public String getWrappingDesc() {
		return this.wrappingDesc;
	}

	/**
	 * 复制请求原有的header,并从提交参数区获取应由header携带的eXria-Header。   <br/>
	 * 但只做一般eXria协议定义的键参数(请参见parsingHeader列表)         <br/>
	 * 
	 */
	protected void setHeaderFromParam() {
		HttpServletRequest request=(HttpServletRequest)super.getRequest();
		Enumeration<String> headerNames=request.getHeaderNames();
		// Copies every original header with all its values, keeping repeated values in order.
		while(headerNames.hasMoreElements()){
			String key=headerNames.nextElement();
			Enumeration values=request.getHeaders(key);
			List<Object> valArray=new ArrayList<Object>();
			while(values.hasMoreElements()){
				valArray.add(values.nextElement());
			}
			tortaDorHeader.put(key, valArray.toArray(new String[0]));
		}

		// Runs after processMultipart, so it sees body fields; a listed parameter replaces an
		// original header of the same name.
		for(int i=0;i<parsingHeader.length;i++){
			if(reqParam.containsKey(parsingHeader[i])){
				String[] temp=(String[])reqParam.get(parsingHeader[i]);
				// Lowercases in place, so the array held in reqParam changes too: res-type=XML
				// becomes xml for both getParameter and getHeader.
				for(int t=0;t<temp.length;t++){
					temp[t]=temp[t]==null?null:temp[t].toLowerCase();
				}
				tortaDorHeader.put(parsingHeader[i], temp);
			}
		}
	}
	
	public void setWrapperMetadata(WrapperMetadata wrapperMetadata) {
		// Order matters: headers are built from body fields, so the body must be parsed first, and
		// for a repeated name the body values precede the container's.
		processMultipart(wrapperMetadata);
		setHeaderFromParam();
		for(Enumeration paramNames=super.getParameterNames();paramNames.hasMoreElements();){
			String name=(String)paramNames.nextElement();
			
			this.setParameter(name, super.getParameterValues(name));
		}
	}

	private void processMultipart(WrapperMetadata wrapperMetadata){
		int maxMemorySize=0;
		long maxFileSize=0;
		
		// All three keys must be present; a null path makes new File throw NullPointerException,
		// and a missing or non-numeric size makes parseInt or parseLong throw
		// NumberFormatException.
		String uploadPathStr=(String)wrapperMetadata.getParameter(Constraints.UPLOAD_PATH_PARAM);
		String maxMemSizeStr=(String)wrapperMetadata.getParameter(Constraints.MAX_MEMORY_SIZE);
		String maxFileSizeStr=(String)wrapperMetadata.getParameter(Constraints.MAX_FILE_SIZE);
		
		File repository=null;
		DiskFileItemFactory factory=null;
		ServletFileUpload handler=null;

		/*
		 * uploadPathStr为上传文件的保存目录,同时作为临时文件目录<br/>
		 * maxMemSizeStr为每个文件使用内存缓存的最大size<br/>
		 * maxFileSizeStr定义了请求的最大size <br/> 
		 */
		repository=new File(uploadPathStr);
		maxMemorySize=Integer.parseInt(maxMemSizeStr);
		maxFileSize=Long.parseLong(maxFileSizeStr);

		factory=new DiskFileItemFactory();
		// Items up to maxMemorySize bytes stay in memory; larger ones are spooled to the upload
		// directory, which so also holds temporary files.
		factory.setSizeThreshold(maxMemorySize);
		factory.setRepository(repository);
		
		handler=new ServletFileUpload(factory);
		// This limits the whole request, not each file; Commons FileUpload treats -1 as no limit.
		handler.setSizeMax(maxFileSize);
		
		// Reads the original request's req-type header; the header map is filled only after the
		// body is parsed.
		String wrapType=super.getHeader("req-type");
		// Any req-type containing zip switches every file item in the request to extraction.
		boolean isZip=(wrapType!=null && wrapType.indexOf("zip")>-1);
		
		List fileItems=null;
		try {
			// This wrapper is passed, so the parser reads through it; a parse or size-limit
			// failure is rethrown as the project's FileUploadException.
			fileItems=handler.parseRequest(this);
		} catch (org.apache.commons.fileupload.FileUploadException e) {
			throw new FileUploadException(e.getMessage(),e);
		}
		Iterator itr = fileItems.iterator();
		FileItem item = null;
		String fileName = null;
		File file=null;
		
		FileUtil fileUtil=FileUtil.getInstance();
		try {
			while (itr.hasNext()) {
				item = (FileItem) itr.next();
				
				if (item.isFormField()) {
					// Repeated field names accumulate in arrival order; values are decoded with
					// the request's sourceEncoding.
					this.setParameter(item.getFieldName(), item.getString(this.sourceEncoding));
				} else {
					fileName = item.getName();
					// Items with a null or blank name are skipped and yield no file and no
					// recorded path.
					if (fileName != null && !"".equals(fileName.trim())) {
						// Strip the client-side directory path
						if (fileName.indexOf("/") > -1) {
							// Keeps the part after the last separator: /tmp/a.txt and
							// C:\docs\a.txt both become a.txt. Forward slashes are checked first.
							fileName = fileName.substring(fileName.lastIndexOf("/")
									+ "/".length(), fileName.length());
						} else if (fileName.indexOf("\\") > -1) {
							fileName = fileName.substring(fileName.lastIndexOf("\\")
									+ "\\".length(), fileName.length());
						}
						if(isZip){
							ZipInputStream zipin=new ZipInputStream(item.getInputStream());
							String destFullFileName=null;
							FileOutputStream out=null;
							try{
								//只接收zip的第一个条目
								String fileNameInZip=zipin.getNextEntry().getName();
								// On this branch the entry's own name, not the uploaded file's
								// name, decides the saved name.
								String destFileName=fileUtil.getSafeFileName(uploadPathStr, fileNameInZip);
								destFullFileName=uploadPathStr+File.separator+destFileName;
								
								out=new FileOutputStream(destFullFileName);
								byte[] tmpBuff=new byte[64];
								// The extracted entry is held to the same size limit as the request.
								long extracted=0;
								// Copies 64 bytes per read until read returns -1.
								for(int r=zipin.read(tmpBuff);r>-1;r=zipin.read(tmpBuff)){
									extracted+=r;
									// Counts decompressed bytes, so a small archive whose entry
									// expands past maxFileSize fails once the running total passes
									// it; with -1 there is no limit.
									if(maxFileSize>-1 && extracted>maxFileSize){
										throw new FileUploadException("Zip entry exceeds "+maxFileSize+" bytes");
									}
									out.write(tmpBuff, 0, r);
								}
								// Closing and nulling out tells the finally block the copy
								// finished, so the file is kept.
								out.close();
								out=null;
							}finally{
								zipin.close();
								// A failed extraction leaves no partial file behind.
								if(out!=null){
									out.close();
									new File(destFullFileName).delete();
								}
							}
	
							// Each file item adds one more value under UPLOAD_FILE_NAMES, here the
							// full path of the extracted file.
							this.setParameter(Constraints.UPLOAD_FILE_NAMES, destFullFileName);
						}else{
							fileName=fileUtil.getSafeFileName(uploadPathStr, fileName);
							file=new File(uploadPathStr+File.separator+fileName);
							
							// Writes the item's content to the target file; the path recorded next
							// is the file just written.
							item.write(file);
							this.setParameter(Constraints.UPLOAD_FILE_NAMES, file.getPath());
						}
					}
				}
			}
			} catch (UnsupportedEncodingException e) {
				throw new FileUploadException("Convert FormField Fail. "+e.getMessage(),e);
			}catch(Exception e){
				e.printStackTrace();
				throw new FileUploadException("File Write Fail",e);
			}
			
	}
	
	/**
	 * Builds a new array one slot longer each time, so a name seen three times ends with three
	 * values in arrival order.
	 */
	private void setParameter(String name,String paramValue){
		String[] value=null;
		if(this.reqParam.containsKey(name)){
			String[] currentValue=this.getParameterValues(name);
			value=new String[currentValue.length+1];

			System.arraycopy(currentValue, 0, value, 0, currentValue.length);
			value[value.length-1]=paramValue;
		}else{
			value=new String[1];
			value[0]=paramValue;
		}
		this.reqParam.put(name, value);
	}
	
	private void setParameter(String name,String[] paramValues){
		// Null or empty input adds nothing, so no key is created with an empty array.
		if(paramValues==null || paramValues.length==0){
			return;
		}
		
		String[] value=null;
		if(this.reqParam.containsKey(name)){
			String[] currentValue=this.getParameterValues(name);
			// Existing {a} plus incoming {b,c} gives {a,b,c}.
			value=new String[currentValue.length+paramValues.length];

			System.arraycopy(currentValue, 0, value, 0, currentValue.length);
			System.arraycopy(paramValues, 0, value, currentValue.length, paramValues.length);
		}else{
			// A new name stores the caller's array itself, without a copy.
			value=paramValues;
		}
		this.reqParam.put(name, value);
	}
	
	public String getParameter(String name) {
		String[] value=(String[])this.reqParam.get(name);

		// Returns only the first value; an unknown name gives null.
		if(value==null){
			return null;
		}else if(value.length>0){
			return value[0];
		}

		return null;	
	}

	public Map getParameterMap() {
		// Callers cannot change the map, but the String[] values inside it are the live arrays.
		return Collections.unmodifiableMap(this.reqParam);
	}

	public Enumeration getParameterNames() {
		return new IteratorEnumeration(this.reqParam.keySet().iterator());
	}

	public String[] getParameterValues(String name) {
		return (String[])this.reqParam.get(name);
	}

	public long getDateHeader(String name) {
		// Parses only the first value; a missing header gives -1, and a value the convertor cannot
		// parse throws IllegalArgumentException carrying the raw text.
		String[] value=(String[])this.tortaDorHeader.get(name);
		
		if(value==null){
			return -1;
		}
		
		String headerValue=value[0];
		
		long result=RequestDateConvertor.parseDate(headerValue);
		if(result!=-1){
			return result;
		}
		
		throw new IllegalArgumentException(headerValue);
	}

	/**
	 * 从eXriaHeader中查找header项(包括请求原有的header及parsingHeader中的参数), <br/>
	 * 有多个值时只返回第一个值
	 */
	public String getHeader(String name) {
		Object value=this.tortaDorHeader.get(name);
		
		if(value==null){
			return null;
		}
		
		// Values stored by this class are String arrays, so the first element is returned; other
		// value types fall back to toString.
		if(value.getClass().isArray()){
			return ((Object[])value)[0].toString();
		}else{
			return value.toString();
		}
	}

	public Enumeration getHeaders(String name) {
		// An unknown name yields an empty enumeration rather than null, because ArrayEnumeration
		// treats a null array as size zero.
		Object[] headers=(Object[])this.tortaDorHeader.get(name);
		
		return new ArrayEnumeration(headers);
	}

	public Enumeration getHeaderNames() {
		return new IteratorEnumeration(this.tortaDorHeader.keySet().iterator());
	}

	public int getIntHeader(String name) {
		String[] value=(String[])this.tortaDorHeader.get(name);

		if(value==null){
			return -1;
		}
		
		// Only the first value is parsed; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(value[0]);
	}

	protected void setHeaderFromParam(String headerName){
		// Reads from reqParam, so it sees only values already collected; a null or empty value
		// leaves the map unchanged, otherwise the lowercased value replaces any entry.
		String value=this.getParameter(headerName);
		
		if(value!=null && !"".equals(value)){
			this.tortaDorHeader.put(headerName, new String[]{value.toLowerCase()});
		}
	}

	/**
	 * Walks an array by index; current starts at -1 and advances before each read, so the first
	 * nextElement returns element 0.
	 */
	protected class ArrayEnumeration implements Enumeration{
		private Object[] array;
		private int current;
		private int size;
		
		public ArrayEnumeration(Object[] array){
			this.array=array;
			this.current=-1;
			if(array==null){
				this.size=0;
			}else{
				this.size=array.length;
			}
		}
		
		public boolean hasMoreElements() {
			if(current+1<this.size){
				return true;
			}
			
			return false;
		}

		public Object nextElement() {
			try{
				return this.array[++current];
			}catch(ArrayIndexOutOfBoundsException oe){
				// Reading past the end becomes NoSuchElementException, as the Enumeration contract
				// requires.
				throw new NoSuchElementException("no more elements exist.");
			}
		}
		
	}
}
