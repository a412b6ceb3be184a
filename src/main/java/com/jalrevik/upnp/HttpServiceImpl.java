/*
 * Implements the OSGi HttpService on an embedded Jetty server with one root context at "/", where
 * each registration becomes a servlet holder plus a path mapping in the same ServletHandler.
 * Registration and unregistration hold the root context's lock while they edit that handler.
 * Callers construct the server, then start it (directly or through the constructor flag) before
 * requests are served. Stop hands shutdown to a one-thread executor that empties the handler and
 * then stops Jetty. When an HttpContext is given, each request must pass its handleSecurity check
 * before it reaches the servlet.
 */
package com.jalrevik.upnp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.http.base.internal.service.ResourceServlet;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.servlet.ServletMapping;
import org.mortbay.thread.QueuedThreadPool;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.service.log.LogService;

public class HttpServiceImpl implements HttpService {

	/**
	 * Read once per instance from a system property, default "2000"; an empty or non-digit value
	 * falls back to 10000. Passed to Jetty's graceful shutdown.
	 */
	private int gracefulShutdownTimout = StandaloneUPnPDriver.getIntSystemProperty(StandaloneUPnPDriver.GRACEFUL_SHUTDOWN_KEY, StandaloneUPnPDriver.DEFAULT_TIMEOUT);
	
	/**
	 * Parsed the same way; applied as the thread pool's max idle time in milliseconds once the
	 * server has started.
	 */
	private int maxIdleTimout = StandaloneUPnPDriver.getIntSystemProperty(StandaloneUPnPDriver.MAX_IDLE_TIMEOUT_KEY, StandaloneUPnPDriver.DEFAULT_TIMEOUT);
	
	private Server server;
	
	private Context rootContext;

	private LogService log;
	
	public HttpServiceImpl(int port, LogService logService, boolean start) throws Exception {
		// setStopAtShutdown makes Jetty also stop this server when the JVM shuts down.
		server = new Server(port);
		server.setGracefulShutdown(gracefulShutdownTimout);
		server.setStopAtShutdown(true);
		rootContext = new Context(server, "/", Context.SESSIONS);
		this.log = logService;
		
		// With start false, the caller must call start before any request is served.
		if (start) {
			start();
		}
	}
	
	public void start() throws Exception {
		
		// Does nothing but log a warning unless Jetty reports the server as stopped, so a repeated
		// call doesn't restart it.
		if (server.isStopped()) {
			log.log(LogService.LOG_DEBUG, "Starting http server");
			server.start();
			// Set only after start, and only when Jetty's pool is a QueuedThreadPool; any other
			// pool keeps its own setting.
			if (server.getThreadPool() instanceof QueuedThreadPool) {
				((QueuedThreadPool)server.getThreadPool()).setMaxIdleTimeMs(maxIdleTimout);
			}
			log.log(LogService.LOG_DEBUG, "Started http server");
		} else {
			log.log(LogService.LOG_WARNING, "Ignoring attempt to start a server which is already running");
		}
	}
	
	public void stop() throws Exception {
		if (server.isRunning()) {
			ExecutorService executor = Executors.newFixedThreadPool(1);
			executor.execute(new StopServerThread());
			executor.shutdown();
			try {
				log.log(LogService.LOG_DEBUG, "Shutting down executor service");
				// Waits at most two seconds for the stop task; if the wait itself is interrupted,
				// shutdownNow interrupts the task's thread.
				executor.awaitTermination(2L, TimeUnit.SECONDS);
				log.log(LogService.LOG_DEBUG, "Shut down the executor service");
			} catch (Exception e) {
				log.log(LogService.LOG_WARNING, "Failed to gracefully shutdown embedded http server within 2 seconds. Shutting down thread.");
			    executor.shutdownNow();
			}
		}
	}

	@Override
	public void registerServlet(String alias, Servlet servlet,
			Dictionary initparams, HttpContext context)
			throws ServletException, NamespaceException {
		
		if (!isAliasValid(alias)) throw new IllegalArgumentException("The alias can not be null and must start with a / and can not end with a /");
		if (servlet == null) throw new IllegalArgumentException("The servlet can not be null!");
		
		synchronized (rootContext) {
			if (!alias.startsWith("/")) alias = "/" + alias;
			
			rootContext.addServlet(new ServletHolder(secured(servlet, context)), alias.equals("/") || alias.endsWith("*") ? alias : alias + "/*");
		}
	}

	@Override
	public void registerResources(String alias, String name, HttpContext context)
			throws NamespaceException {
		if (!isAliasValid(alias)) throw new IllegalArgumentException("The alias can not be null and must start with a / and can not end with a /");

		Servlet servlet = secured(new ResourceServlet(name), context);
		
		synchronized (rootContext) {
			rootContext.addServlet(new ServletHolder(servlet), alias.equals("/") ? alias : alias + "/*");
		}
	}

	@Override
	public void unregister(String alias) {
		if (!isAliasValid(alias)) throw new IllegalArgumentException("The alias can not be null and must start with a / and can not end with a /");

		removeServlet(rootContext, alias);
	}

	/**
	 * Rebuilds the handler's mappings and holders from the mappings whose path specs differ from
	 * the alias and from alias + "/*" (as registerServlet maps it), then installs the new arrays.
	 */
	private void removeServlet(Context context, String alias) {
		synchronized (context) {
			if (context != null) {
				try {
					Set<String> names = new HashSet<String>();
					List<ServletMapping> mappings = new ArrayList<ServletMapping>();
					List<ServletHolder> servlets = new ArrayList<ServletHolder>();
					ServletHandler handler = context.getServletHandler();
					if (handler != null) {
						
						for (ServletMapping mapping : handler.getServletMappings()) {
							String[] pathSpecs = mapping.getPathSpecs();
							for (String regAlias : pathSpecs) {
								if (regAlias.equals(alias) || regAlias.equals(alias + "/*")) {
									continue;
								}
								names.add(mapping.getServletName());
								mappings.add(mapping);
							}
						}
						
						// A holder is kept only if a kept mapping names it, so the removed
						// servlet's holder goes with its mapping.
						ServletHolder[] servletHolders = handler.getServlets();
						for (ServletHolder holder : servletHolders) {
							if (names.contains(holder.getName())) {
								servlets.add(holder);
							}
						}
						
						handler.setServletMappings(mappings.toArray(new ServletMapping[] {}));
						handler.setServlets(servlets.toArray(new ServletHolder[] {}));
					}
				} catch (Exception e) {
					// ignored, but logged as will indicate error in jetty
				    if (!(e instanceof IllegalStateException)) {
				        // An IllegalStateException is swallowed without a log entry; no failure
				        // here reaches unregister's caller.
				        log.log(LogService.LOG_ERROR, "Error removing servlet", e);
				    }
				}
			}
		}
	}

	@Override
	public HttpContext createDefaultHttpContext() {
		// With a null context, secured returns the servlet unwrapped, so no security check runs.
		return null;
	}
	
	/**
	 * The servlet as registered: with a context, each request reaches it only once the context's
	 * handleSecurity allows it; a refused request gets the response that handleSecurity set.
	 */
	private Servlet secured(final Servlet servlet, final HttpContext context) {
		if (context == null) {
			return servlet;
		}
		return new HttpServlet() {
			@Override
			public void init(ServletConfig config) throws ServletException {
				// super.init keeps the config so the wrapper's getServletConfig works; the wrapped
				// servlet is then initialised with the same config.
				super.init(config);
				servlet.init(config);
			}

			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				if (context.handleSecurity(req, resp)) {
					servlet.service(req, resp);
				}
			}

			@Override
			public void destroy() {
				servlet.destroy();
			}
		};
	}
	
	private boolean isAliasValid(String alias) {
		// Examples: "/" and "/a" are valid; "/a/", "a", "" and null are not.
		return alias != null && (alias.equals("/") || (alias.startsWith("/") && !alias.endsWith("/")));
	}
	
	private class StopServerThread extends Thread implements Runnable {
		
		/**
		 * Empties mappings and holders before stopping Jetty; an IllegalStateException there goes
		 * unlogged, other failures are logged, and the stop is attempted either way.
		 */
		public void run() {
			log.log(LogService.LOG_INFO, "Removing servlet handlers");
			ServletHandler handler = rootContext.getServletHandler();
			if (handler != null) {
				try {
					handler.setServletMappings(new ServletMapping [] {});
					handler.setServlets(new ServletHolder [] {});
				} catch (Throwable e) {
			        if (!(e instanceof IllegalStateException)) {
			            log.log(LogService.LOG_ERROR, "Error removing servlet", e);
			        }
				}
			}
			log.log(LogService.LOG_INFO, "Removed servlet handlers");
			log.log(LogService.LOG_INFO, "Stopping the embedded http server");
			try {
				server.stop();
			} catch (Exception e) {
				log.log(LogService.LOG_ERROR, "Error stopping servlet", e);
			}
			log.log(LogService.LOG_INFO, "Stopped the embedded http server");
		}
	}
}
