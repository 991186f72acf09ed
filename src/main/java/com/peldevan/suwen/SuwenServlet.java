/*
 * Routes POST requests to handler methods found by reflection. init reads the comma-separated
 * handlers init parameter and maps each method marked with Post to the path /Path value/Post
 * value. doPost fills each argument from the request parameter named by its Param, calls the
 * method on a new instance, and writes the String result as plain text. A result of the form
 * @tpl(order):template is first expanded with the request parameters and run through DB3.query,
 * and the JSON rows are written instead.
 */
package com.peldevan.suwen;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.peldevan.suwen.annotation.Param;
import com.peldevan.suwen.annotation.Path;
import com.peldevan.suwen.annotation.Post;
import com.peldevan.suwen.datatool.DB3;
import com.peldevan.suwen.datatool.Template;

public class SuwenServlet extends HttpServlet {
	private final Map<String,Method> methods=new HashMap<>();

	@Override
	public void init() throws ServletException {
		try{
			for(String name:getInitParameter("handlers").split(",")){
				Class<?> handler=Class.forName(name.trim());
				for(Method method:handler.getMethods()){
					Post post=method.getAnnotation(Post.class);
					// Keys look like /cloud/deployProcess; a later method with the same key
					// replaces the earlier one.
					if(post!=null)methods.put("/"+handler.getAnnotation(Path.class).value()+"/"+post.value(),method);
				}
			}
		}catch(ClassNotFoundException e){
			throw new ServletException(e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		Method method=methods.get(request.getPathInfo());
		if(method==null){
			response.sendError(404);
			return;
		}
		Parameter[] params=method.getParameters();
		Object[] args=new Object[params.length];
		for(int i=0;i<params.length;i++){
			String name=params[i].getAnnotation(Param.class).value();
			// The name @request passes the request itself; any other name passes the parameter
			// text or null.
			args[i]=name.equals("@request")?request:request.getParameter(name);
		}
		String result;
		try{
			result=(String)method.invoke(method.getDeclaringClass().newInstance(),args);
		}catch(ReflectiveOperationException e){
			throw new ServletException(e);
		}
		// For "@tpl(name desc):select * from t", end is the index of "):", so the SQL is the text
		// after it and substring(5,end) gives the sort clause "name desc".
		if(result.startsWith("@tpl(")){
			int end=result.indexOf("):");
			String sql=Template.apply(result.substring(end+2),request::getParameter);
			result=DB3.query(sql+" order by "+result.substring(5,end)).toString();
		}
		response.setContentType("text/plain;charset=utf-8");
		response.getWriter().write(result);
	}
}
