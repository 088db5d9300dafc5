/*
 * STAND-IN, not product code. The Peldaria controller (the server that runs scenarios on test
 * nodes) is not part of this project; this small embedded Jetty 9.4 takes its place on a loopback
 * port so that PeldariaRestClient and the Ant tasks that use it can run. It answers the calls the
 * client makes under /PeldariaServer/rest/ from what it was sent and what was uploaded:
 *   user/logIn                  UserService       (users from the setting peldaria.controller.users)
 *   execution/*, reports/*      ExecutionService  (start/status of a scenario, JUnit reports, resource entries)
 *   blueprint/*                 BlueprintService  (a blueprint scan crawls the template's url)
 *   scripts/*                   ScriptService     (script generation from uploaded logs)
 *   file/*                      the project's own FileManager through ServiceController, on an
 *                               ExplorerManager (the host's part, see start); the other services
 *                               name files as the explorer does, for the logged-in user
 * Every call but logIn and addResourcesEntries needs the session that logIn opens.
 *
 * Settings (system properties): peldaria.controller.port (default 18082),
 * peldaria.controller.users ("name:password,name2:password2"), peldaria.controller.repositories
 * (optional JSON file of the users' Git/SVN repositories), peldaria.repositories (where the
 * explorer keeps them and each user's REPOSITORY/HOME; default ./repositories).
 */
package com.peldaria.stubs.controller;

import com.peldaria.enterprise.console.misc.PeldariaPropertiesInterface;
import com.peldaria.enterprise.repository.ExplorerManager;
import com.peldaria.enterprise.repository.RepositoryConfiguration;
import com.peldaria.enterprise.rest.FileManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;

public class ControllerStandIn {

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("peldaria.controller.port", 18082);
		Server server = start(port, parseUsers(System.getProperty("peldaria.controller.users", "")));
		System.out.println("Controller stand-in listening on http://127.0.0.1:" + port + "/PeldariaServer/rest/");
		server.join();
	}

	static Map<String, String> parseUsers(String setting) {
		Map<String, String> users = new HashMap<>();
		for (String entry : setting.split(",")) {
			int colon = entry.indexOf(':');
			if (colon > 0) {
				users.put(entry.substring(0, colon).trim(), entry.substring(colon + 1));
			}
		}
		return users;
	}

	private static ExplorerManager explorer;

	/**
	 * The repositories the host hands to the explorer: the JSON array (objects with the fields of
	 * RepositoryConfiguration) in the file the setting peldaria.controller.repositories names, if any.
	 */
	static class Repositories implements PeldariaPropertiesInterface {
		@Override
		public ArrayList<RepositoryConfiguration> getRepositories() {
			ArrayList<RepositoryConfiguration> repositories = new ArrayList<>();
			String setting = System.getProperty("peldaria.controller.repositories");
			try {
				JSONArray list = new JSONArray(setting == null ? "[]" : Files.readString(Paths.get(setting)));
				for (int i = 0; i < list.length(); i++) {
					RepositoryConfiguration config = new RepositoryConfiguration();
					for (Field field : RepositoryConfiguration.class.getFields()) {
						field.set(config, list.getJSONObject(i).optString(field.getName(), null));
					}
					repositories.add(config);
				}
			} catch (IOException | IllegalAccessException e) {
				throw new IllegalStateException("Cannot read the repositories in " + setting, e);
			}
			return repositories;
		}

		@Override
		public void addScenario(String scenario) {
		}
	}

	public static Server start(int port, Map<String, String> users) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/PeldariaServer");
		context.addFilter(new FilterHolder(new SessionFilter()), "/rest/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new UserService(users)), "/rest/user/*");
		ServletHolder execution = new ServletHolder(new ExecutionService());
		context.addServlet(execution, "/rest/execution/*");
		context.addServlet(execution, "/rest/reports/*");
		context.addServlet(new ServletHolder(new BlueprintService()), "/rest/blueprint/*");
		context.addServlet(new ServletHolder(new ScriptService()), "/rest/scripts/*");

		// The host's part for the real file service: the explorer, handed the repositories, behind FileManager.
		explorer = new ExplorerManager();
		explorer.setPeldariaProperties(new Repositories());
		FileManager fileManager = new FileManager();
		fileManager.setExplorerManager(explorer);
		ServletHolder files = new ServletHolder(fileManager);
		files.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(files, "/rest/file/*");

		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * A path as the file explorer names it for the logged-in user: "SERVER/x" is "/x",
	 * "REPOSITORY/..." is in the user's repositories, others are taken as they are.
	 */
	static File file(HttpServletRequest request, String path) {
		return explorer.getFile((String) request.getSession().getAttribute("username"), path);
	}

	static String lastSegment(HttpServletRequest request) {
		String uri = request.getRequestURI();
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	static void write(HttpServletResponse response, String contentType, String body) throws IOException {
		response.setContentType(contentType + ";charset=UTF-8");
		response.getWriter().write(body);
	}

	static void fail(HttpServletResponse response, int status, String message) throws IOException {
		response.setStatus(status);
		write(response, "text/plain", message);
	}

	/**
	 * Refuses every call without a logged-in session, except logIn and the test nodes'
	 * addResourcesEntries.
	 */
	static class SessionFilter implements Filter {
		@Override
		public void init(FilterConfig config) {
		}

		@Override
		public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
			HttpServletRequest request = (HttpServletRequest) req;
			String call = request.getRequestURI();
			boolean open = call.endsWith("/user/logIn") || call.endsWith("/execution/addResourcesEntries");
			if (!open && (request.getSession(false) == null || request.getSession().getAttribute("username") == null)) {
				fail((HttpServletResponse) resp, HttpServletResponse.SC_UNAUTHORIZED, "Not logged in");
				return;
			}
			chain.doFilter(req, resp);
		}

		@Override
		public void destroy() {
		}
	}

	static class UserService extends HttpServlet {
		private static final long serialVersionUID = 1L;
		private final Map<String, String> users;

		UserService(Map<String, String> users) {
			this.users = users;
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String username = request.getParameter("username");
			String password = users.get(username);
			boolean logged = password != null && password.equals(request.getParameter("password"));
			if (logged) {
				request.getSession(true).setAttribute("username", username);
			}
			write(response, "text/plain", "" + logged);
		}
	}
}
