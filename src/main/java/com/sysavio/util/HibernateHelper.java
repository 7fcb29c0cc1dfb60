/*
 * Thin facade over the Hibernate session that HibernateSessionFactory hands out. Every method
 * fetches that session again and runs a named query, a Criteria lookup, a get by id, a save or a
 * delete on it. None of them begins, commits or closes a transaction, so transaction boundaries
 * and closeSession are left to the caller. Varargs overloads bind positional parameters starting
 * at index 0, while map overloads bind named parameters. The request-based getPage methods read
 * paging parameters from the HTTP request, run a bounded query, and put the list, next start, page
 * size and a has-more flag back as request attributes.
 */
package com.sysavio.util;

import com.sysavio.model.HibernateSessionFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;

public class HibernateHelper {

    /**
     * The volatile field lets the double-checked locking in getInstance publish a fully built
     * object. The class holds no state, so the lock only guarantees a single instance.
     */
    private static volatile HibernateHelper instance;

    private HibernateHelper() {
    }

    public static HibernateHelper getInstance() {
        if (instance == null) {
            synchronized (HibernateHelper.class) {
                if (instance == null) {
                    instance = new HibernateHelper();
                }
            }
        }
        return instance;
    }

    public void save(Object liveObject) {
        Session session = HibernateSessionFactory.getSession();
        session.save(liveObject);
    }

    public void closeSession() {
        HibernateSessionFactory.closeSession();
    }

    /**
     * The counter starts at -1 and is incremented before use, so the first vararg goes to
     * positional parameter 0, the second to 1, and so on. With no args the named query runs
     * unbound.
     */
    public List getQueryResult(String queryName, Object... args) {
    	Session session = HibernateSessionFactory.getSession();
    	Query query = session.getNamedQuery(queryName);
    	int count = -1;
    	for (Object arg : args) {
            count++;
    		query.setParameter(count, arg);
    	}
    	return query.list();
    }
    
    /**
     * uniqueResult returns null when no row matches, and Hibernate throws if more than one row
     * does.
     */
    public Object getUniqueResult(String queryName, Object... args) {
    	Session session = HibernateSessionFactory.getSession();
    	Query query = session.getNamedQuery(queryName);
    	int count = -1;
    	for (Object arg : args) {
            count++;
    		query.setParameter(count, arg);
    	}
    	return query.uniqueResult();
    }

    /**
     * Each map key is bound as a named parameter of the query, and the map's values may be null.
     */
    public Object getUniqueResult(String queryName, Map<String, Object> map) {
    	Session session = HibernateSessionFactory.getSession();
		Query query = session.getNamedQuery(queryName);
		Iterator<String> itr = map.keySet().iterator();

		while (itr.hasNext()) {
			String key = itr.next();
			Object val = map.get(key);
			query.setParameter(key, val);
		}
		return query.uniqueResult();
	}

    public List getAll(Class clazz) {
        Session session = HibernateSessionFactory.getSession();
        return session.createCriteria(clazz).list();
    }

    /**
     * A missing or non-numeric pageSize gives 25, and a missing start gives 0. For example,
     * start=50 with pageSize=25 fetches rows 50 to 74 and sets the start attribute to 75. hasMore
     * is true whenever a full page came back, so an exactly full last page still reports more, and
     * the following request returns an empty list.
     */
    public List getPage(HttpServletRequest request, Class clazz) {
        String pageParam = request.getParameter("pageSize");
        String startParam = request.getParameter("start");
        int pageSize = NumberUtils.toInt(pageParam, 25);
        int start = NumberUtils.toInt(startParam, 0);
        Order order = getOrder(request);
        List list = getPage(clazz, order, start, pageSize);
        request.setAttribute("list", list);
        request.setAttribute("start", start + pageSize);
        request.setAttribute("pageSize", pageSize);
        boolean hasMore = list.size() >= pageSize;
        request.setAttribute("hasMore", hasMore);
        return list;
    }

    /**
     * Sorting applies only when an order parameter is present. Any desc parameter, whatever its
     * value (even empty), switches to descending order.
     */
    private Order getOrder(HttpServletRequest request) {
		String propertyName = request.getParameter("order");
		String desc = request.getParameter("desc");
		Order order = null;
		if (propertyName != null){
			if (desc == null){
				order = Order.asc(propertyName);
			}
			else{
				order = Order.desc(propertyName);
			}
		}
		return order;
	}

    /**
     * Same paging contract as the Criteria version, except that row order comes from the named
     * query itself and the args are bound positionally from 0.
     */
    public List getPage(HttpServletRequest request, String queryName, Object... args) {
    	String pageParam = request.getParameter("pageSize");
    	String startParam = request.getParameter("start");
    	int pageSize = NumberUtils.toInt(pageParam, 25);
    	int start = NumberUtils.toInt(startParam, 0);
    	List list = getPage(queryName, start, pageSize, args);
    	request.setAttribute("list", list);
    	request.setAttribute("start", start + pageSize);
    	request.setAttribute("pageSize", pageSize);
    	boolean hasMore = list.size() >= pageSize;
    	request.setAttribute("hasMore", hasMore);
    	return list;
    }

    /**
     * setFirstResult and setMaxResults are pushed into the SQL by Hibernate, so only the requested
     * slice is loaded.
     */
    private List getPage(Class clazz, Order order, int start, int pageSize) {
		Session session = HibernateSessionFactory.getSession();
		Criteria criteria = session.createCriteria(clazz);
		if (order != null){
			criteria.addOrder(order);
		}
		criteria.setFirstResult(start);
		criteria.setMaxResults(pageSize);
		return criteria.list();
	}

	private List getPage(String queryName, int start, int pageSize,	Object... args) {
		Session session = HibernateSessionFactory.getSession();
		Query query = session.getNamedQuery(queryName);
		int count = -1;
		for (Object arg : args) {
            count++;
			query.setParameter(count, arg);
		}
		query.setFirstResult(start);
		query.setMaxResults(pageSize);
		return query.list();
	}

	/**
	 * The int and long overloads box the id as Integer or Long, which must match the entity's id
	 * type. session.get returns null when no row exists.
	 */
	public Object getOne(Class clazz, int id) {
		Session session = HibernateSessionFactory.getSession();
		return session.get(clazz, id);
	}

	public Object getOne(Class clazz, long id) {
		Session session = HibernateSessionFactory.getSession();
		return session.get(clazz, id);
	}

	public Object getOne(Class clazz, Serializable id) {
		Session session = HibernateSessionFactory.getSession();
		return session.get(clazz, id);
	}

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

    /**
     * The entity is loaded first because session.delete needs an instance, and a missing id
     * deletes nothing and raises no error.
     */
    public void delete(Class clazz, int id) {
        Session session = HibernateSessionFactory.getSession();
        Object obj = getOne(clazz, id);
        if (obj != null){
        	session.delete(obj);
        }
    }

    public void delete(Class clazz, long id) {
        Session session = HibernateSessionFactory.getSession();
        Object obj = getOne(clazz, id);
        if (obj != null){
        	session.delete(obj);
        }
    }

    /**
     * Deletes the single entity returned by the named query with the map's named parameters, or
     * does nothing when the query finds none.
     */
    public void delete(String queryName, Map<String, Object> map) {
		Session session = HibernateSessionFactory.getSession();
		Object obj = getUniqueResult(queryName, map);
		if (obj != null) {
			session.delete(obj);
		}
	}
	
	/**
	 * Runs a named bulk update or delete, binding positional parameters from 0, and returns the
	 * number of affected rows.
	 */
	public int executeUpdate(String queryName, Object... args) {
    	Session session = HibernateSessionFactory.getSession();
		Query query = session.getNamedQuery(queryName);
		int count = -1;
		for (Object arg : args) {
            count++;
			query.setParameter(count, arg);
		}
		return query.executeUpdate();
	}
	
	public int executeUpdate(String queryName, Map<String, Object> map) {
		Session session = HibernateSessionFactory.getSession();
		Query query = session.getNamedQuery(queryName);
		Iterator<String> itr = map.keySet().iterator();

		while (itr.hasNext()) {
			String key = itr.next();
			Object val = map.get(key);
			query.setParameter(key, val);
		}
		return query.executeUpdate();
	}
	
	public SessionFactory getSessionFactory() {
		return HibernateSessionFactory.getSessionFactory();
	}
	

	
	public List getQueryResult(String queryName, Map<String, Object> mapArgs) {
    	Session session = HibernateSessionFactory.getSession();
		Query query = session.getNamedQuery(queryName);
		for(String key: mapArgs.keySet()) {
			Object value = mapArgs.get(key);
			query.setParameter(key, value);
		}
		return query.list();
	}

	
}
