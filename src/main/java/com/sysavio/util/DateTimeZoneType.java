package com.sysavio.util;

import com.sysavio.tstv.rcsrminterface.model.util.CalendarUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.TIMESTAMPTZ;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;
import org.jboss.resource.adapter.jdbc.WrappedConnection;
import org.jboss.resource.adapter.jdbc.WrappedPreparedStatement;

/**
 * Custom data type allows Calendar type attributes persisted in database using
 * TIMESTAMPTZ data type with timezone info. The Calendar has the UTC value plus
 * the timezone info.
 *
 */
public class DateTimeZoneType implements UserType {

	private static final Log log = LogFactory.getLog(DateTimeZoneType.class);

	/**
	 * Reconstruct an object from the
	 * cacheable representation. At the very least this method should
     * perform a deep copy if the type is mutable. (optional operation)
	 */
	public Object assemble(Serializable cached, Object owner)
			throws HibernateException {
		return cached;
	}

	/**
	 * Return a deep copy of the persistent state, stopping at entities and at collections.
	 */
	public Object deepCopy(Object value) throws HibernateException {
		if (value == null)
			return null;

		Calendar cal = (Calendar) value;
		Calendar out = Calendar.getInstance();
		out.setTimeZone(cal.getTimeZone());
		out.setTimeInMillis(cal.getTimeInMillis());
		return out;
	}

	/**
	 * Transform the object into its cacheable representation. At the very least this method should perform a deep copy if
     * the type is mutable. That may not be enough for some implementations, however; for example, associations must be        
     * cached as identifier values. (optional operation)
     * 
	 * @return cacheable representation of the given value.
	 */
	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		Calendar cal1 = (Calendar) x;
		Calendar cal2 = (Calendar) y;
		if (cal1 == null && cal2 == null) {
			return true;
		} else if (cal1 == null || cal2 == null) {
			return false;
		} else {
			return cal1.equals(cal2);
		}
	}

	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}

	public boolean isMutable() {
		return true;
	}

	/**
	 * Retrieve an instance of the mapped class from a JDBC resultset. 
	 *
	 */
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		String str = rs.getString(names[0]);
		Timestamp tsmp = rs.getTimestamp(names[0]);
		return RMWebUtil.getCalendarWithTimezone(tsmp, str);
	}

	/** 
	 * Write an instance of the mapped class to a prepared
     * statement. Implementors should handle possibility of
     * null values. A multi-column type should be written
     * to parameters starting from <tt>index</tt>.
	 */
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {

		Connection con = st.getConnection();
		try {
			OracleConnection oracleConnection = null;
			OraclePreparedStatement oracleSt = null;

			if (con instanceof WrappedConnection) {
				oracleConnection = (OracleConnection) ((WrappedConnection) con)
						.getUnderlyingConnection();
				oracleSt = (OraclePreparedStatement) ((WrappedPreparedStatement) st)
						.getUnderlyingStatement();
			} else {
				try {
					oracleConnection = (OracleConnection) con;
					oracleSt = (OraclePreparedStatement) st;
				} catch (Exception e) {
					// a value can't be written without the vendor classes
					if (value != null)
						throw e;
				}
			}
			TIMESTAMPTZ ttz = null;
			// TODO probably we will have to do this for all properties of Calendar i.e. if value is not null and then
			// match all properties
			if (value != null && oracleConnection != null) {
				Calendar cal = (Calendar) value;
				Date dt = new Date(cal.getTimeInMillis());
				String sourceString = CalendarUtil.getTimestampFormatFromDate(dt,cal.getTimeZone().getID());
				ttz = new TIMESTAMPTZ(oracleConnection, sourceString, cal);
			}
			if (oracleSt != null) {
				oracleSt.setTIMESTAMPTZ(index, ttz);
			} else {
				st.setObject(index, null);
			}
		} catch (Throwable t) {
			log.error("Error in nullSafeSet:", t);
			throw new HibernateException("Error in nullSafeSet:", t);
		}
	}

	/**
	 * During merge, replace the existing (target) value in the entity we are    
     * merging to with a new (original) value from the detached entity we are     
     * merging. For immutable objects, or null values, it is safe to simply      
     * return the first parameter. For mutable objects, it is safe to return a    
     * copy of the first parameter. However, since composite user types often     
     * define component types, it might make sense to recursively replace       
     * component values here.
	 */
	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return original;
	}

	public Class returnedClass() {
		return Calendar.class;
	}

	/**
	 * SQL type for a calendar column.
	 * Oracle type code for TIMESTAMPTZ is -101
	 */
	public int[] sqlTypes() {
		return new int[] { OracleTypes.TIMESTAMPTZ };
	}
}
