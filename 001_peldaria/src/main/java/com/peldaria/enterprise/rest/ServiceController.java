package com.peldaria.enterprise.rest;

import com.peldaria.enterprise.model.Params;
import com.peldaria.enterprise.model.RestMethod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.json.JSONObject;

/**
 * Base servlet of the REST services. The last segment of the request path names a @RestMethod
 * method of the subclass; its arguments are the request values named by its @Params, in order:
 * a String argument takes the request parameter, an InputStream argument the multipart part of
 * that name or, without multipart, the request body. The result is written as HTML (String),
 * JSON (JSONObject), "true"/"false" (boolean), streamed (DynamicData, not found when missingFile)
 * or not at all (void). An exception thrown by the method is answered with an error status and
 * its message.
 */
public class ServiceController extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}

	private Method findMethod(String name) {
		// Only public methods are found, inherited ones included. With overloads of one name,
		// whichever getMethods lists first is used.
		for (Method method : getClass().getMethods()) {
			if (method.getName().equals(name) && method.isAnnotationPresent(RestMethod.class)) {
				return method;
			}
		}
		return null;
	}

	protected void dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getRequestURI();
		// A trailing slash is dropped, so ".../rest/file/createDir/" still names createDir.
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		Method method = findMethod(name);
		if (method == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such method: " + name);
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		String[] names = method.isAnnotationPresent(Params.class) ? method.getAnnotation(Params.class).params() : new String[0];
		Object[] args = new Object[types.length];
		Object result;
		try {
			// Arguments with no name in @Params stay null. A primitive argument left null makes
			// invoke throw, which is answered as an error.
			for (int i = 0; i < types.length && i < names.length; i++) {
				if (InputStream.class.equals(types[i])) {
					args[i] = getStream(request, names[i]);
				} else {
					// A missing request parameter gives null.
					args[i] = request.getParameter(names[i]);
				}
			}
			result = method.invoke(this, args);
		} catch (InvocationTargetException e) {
			writeError(response, e.getCause());
			return;
		} catch (Exception e) {
			writeError(response, e);
			return;
		}
		writeResult(response, result);
	}

	private InputStream getStream(HttpServletRequest request, String name) throws IOException, ServletException {
		String contentType = request.getContentType();
		// Compared in lower case, so "Multipart/form-data" counts too.
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			Part part = request.getPart(name);
			return part == null ? null : part.getInputStream();
		}
		// Without multipart, every InputStream argument gets the same request body.
		return request.getInputStream();
	}

	private void writeError(HttpServletResponse response, Throwable error) throws IOException {
		error.printStackTrace();
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(error.getClass().getName() + ": " + error.getMessage());
	}

	private void writeResult(HttpServletResponse response, Object result) throws IOException {
		// invoke returns null for void methods, so nothing is written and the status stays 200.
		if (result == null) {
			return;
		}
		if (result instanceof DynamicData) {
			DynamicData data = (DynamicData) result;
			if (data.missingFile) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "File not found");
				return;
			}
			response.setContentType("application/octet-stream");
			// The name is put between quotes exactly as given.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + data.name + "\"");
			// The stream is closed once copied, or when copying fails.
			try (InputStream is = data.is) {
				is.transferTo(response.getOutputStream());
			}
		} else if (result instanceof JSONObject) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(result.toString());
		} else if (result instanceof Boolean) {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(result.toString());
		} else {
			// A String, and any other type, is written through toString as HTML.
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write(result.toString());
		}
	}
}
