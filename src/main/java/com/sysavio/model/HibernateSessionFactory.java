package com.sysavio.model;

import com.sysavio.util.DateInterceptor;
import com.sysavio.util.SystemConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Configures and provides access to Hibernate sessions, tied to the current thread of execution. Follows the Thread
 * Local Session pattern.
 * 
 */
public class HibernateSessionFactory {
	private static final Log log = LogFactory.getLog(HibernateSessionFactory.class);
	/**
	 * Each thread holds at most one Session here. closeSession empties the slot, so the next
	 * getSession opens a new one.
	 */
	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();
	private static Configuration configuration = new Configuration();
	private static org.hibernate.SessionFactory sessionFactory;
	/** Location of the Hibernate configuration file on the classpath. */
	private static final String configFile = "hibernate.cfg.xml";
	private static org.hibernate.Interceptor interceptor = new DateInterceptor();

	static {
		// If configuration fails, the error is only logged and sessionFactory stays null.
		// getSession then tries the build again on every call.
		try {
			configuration.configure(configFile);
			sessionFactory = configuration.buildSessionFactory();
			// Initialize the first instance of the System configuration
			SystemConfig.getInstance();
		} catch (Exception e) {
			log.error("%%%% Error Creating SessionFactory %%%%", e);
		}
	}

	private HibernateSessionFactory() {
	}

	/**
	 * Returns the ThreadLocal Session instance. Lazy initialize the <code>SessionFactory</code> if needed.
	 * 
	 * @return Session
	 * @throws HibernateException
	 */
	public static Session getSession() throws HibernateException {
		Session session = threadLocal.get();

		if (session == null || !session.isOpen()) {
			if (sessionFactory == null) {
				rebuildSessionFactory();
			}
			// Yields null while the factory cannot be built, so callers must handle a null
			// Session. Every session opened here shares the one DateInterceptor.
			session = (sessionFactory != null) ? sessionFactory.openSession(interceptor) : null;
			threadLocal.set(session);
		}

		return session;
	}

	/**
	 * Rebuild hibernate session factory
	 * 
	 */
	public static void rebuildSessionFactory() {
		try {
			// Reloads hibernate.cfg.xml into a new Configuration, so the mappings of an earlier
			// attempt are not added twice. SystemConfig is rebuilt only when the factory build succeeds.
			configuration = new Configuration();
			configuration.configure(configFile);
			sessionFactory = configuration.buildSessionFactory();
			// Re-build the instance of the System configuration
			SystemConfig.rebuildInstance();
		} catch (Exception e) {
			log.error("%%%% Error Creating SessionFactory %%%%", e);
		}
	}

	/**
	 * Close the single hibernate session instance.
	 * 
	 * @throws HibernateException
	 */
	public static void closeSession() throws HibernateException {
		Session session = threadLocal.get();
		// The slot is cleared before closing, so the thread drops the old session even when close
		// throws.
		threadLocal.set(null);

		if (session != null) {
			session.close();
		}
	}

	/**
	 * return session factory
	 * 
	 */
	public static org.hibernate.SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * return the current configuration
	 * 
	 */
	public static Configuration getConfiguration() {
		return configuration;
	}

}
