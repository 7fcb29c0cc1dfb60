/*
 * STAND-IN for the IDL-generated ContentStoreFactoryHelper: narrow only, the way generated
 * helpers narrow (null for null, a ContentStoreFactory for an object of its repository id, else
 * BAD_PARAM).
 */
package com.twc.isa.ContentModule;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.ObjectImpl;

public final class ContentStoreFactoryHelper {

	private static final String ID = "IDL:com/twc/isa/ContentModule/ContentStoreFactory:1.0";

	public static String id() {
		return ID;
	}

	public static ContentStoreFactory narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof ContentStoreFactory) {
			return (ContentStoreFactory) obj;
		}
		if (!obj._is_a(ID)) {
			throw new BAD_PARAM("Narrow failed: not a " + ID);
		}
		Stub stub = new Stub();
		stub._set_delegate(((ObjectImpl) obj)._get_delegate());
		return stub;
	}

	private static class Stub extends ObjectImpl implements ContentStoreFactory {
		public String[] _ids() {
			return new String[] { ID };
		}
	}
}
