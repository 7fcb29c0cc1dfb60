package com.sysavio.filter;

import com.sysavio.util.HibernateHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Servlet filter that wraps each request in one Hibernate session and transaction, committing on a
 * normal return and rolling back on any Throwable.
 */
public class OpenHibernateSessionInViewFilter implements Filter {
	
	private static final Log LOG = LogFactory.getLog(OpenHibernateSessionInViewFilter.class);
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}
	
	@Override
	public void destroy() {
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		Session hibernateSession = HibernateHelper.getInstance().getSession();
		// The transaction is begun before the chain runs, so all downstream work on this session
		// shares it.
		hibernateSession.beginTransaction();
		
		try {
			filterChain.doFilter(request, response);
			
			if (hibernateSession.isOpen()) {
				Transaction transaction = hibernateSession.getTransaction();
				if (transaction.isActive()) {
					transaction.commit();
					hibernateSession.flush();
				}
				HibernateHelper.getInstance().closeSession();
				// Nulling the reference tells the catch and finally blocks that commit and close
				// already happened.
				hibernateSession = null;
			}
			
		} catch (Throwable exp) {
			// Any Throwable from the chain or the commit is logged, rolled back and passed on to the
			// container, which answers an error status unless the answer was already sent.
			LOG.fatal("Error while committing transaction", exp);
			// there was an error so roll back
			if (hibernateSession != null) {
				Transaction transaction = hibernateSession.getTransaction();
				if (transaction.isActive()) {
					hibernateSession.getTransaction().rollback();
				}
				HibernateHelper.getInstance().closeSession();
			}
			
			if (exp instanceof IOException) {
				throw (IOException) exp;
			}
			throw (exp instanceof ServletException) ? (ServletException) exp : new ServletException(exp);
		} finally {
			// Runs on every exit, including the catch's throw; acts only on a session that is
			// still open.
			if (hibernateSession != null && hibernateSession.isOpen()) {
				Transaction transaction = hibernateSession.getTransaction();
				
				if (transaction.isActive()) {
					transaction.rollback();
				}
				
				HibernateHelper.getInstance().closeSession();
			}
		}
	}
}
