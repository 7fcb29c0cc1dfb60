package com.sysavio.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

/**
 * Hibernate interceptor that stamps the createDate (when unset) and updateDate properties of the
 * entities that have them, whether they are Date or Calendar properties, on save and on a dirty
 * flush.
 */
public class DateInterceptor extends EmptyInterceptor {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		return stamp(state, propertyNames, types);
	}

	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		return stamp(currentState, propertyNames, types);
	}

	private boolean stamp(Object[] state, String[] propertyNames, Type[] types) {
		boolean modified = false;
		for (int i = 0; i < propertyNames.length; i++) {
			if ("updateDate".equals(propertyNames[i]) || ("createDate".equals(propertyNames[i]) && state[i] == null)) {
				state[i] = Calendar.class.isAssignableFrom(types[i].getReturnedClass()) ? Calendar.getInstance() : new Date();
				modified = true;
			}
		}
		return modified;
	}
}
