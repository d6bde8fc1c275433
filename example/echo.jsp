<%@ page contentType="text/plain; charset=UTF-8" import="java.util.*" %><%
response.setCharacterEncoding("UTF-8");
%>encoding: <%= request.getCharacterEncoding() %>
<% for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
  String name = names.nextElement(); %><%= name %>: <%= Arrays.toString(request.getParameterValues(name)) %>
<% } %>req-charset header: <%= request.getHeader("req-charset") %>
