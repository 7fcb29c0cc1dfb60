/*
 * STAND-IN for the IDL-generated ContentStoreFactory interface of the content store, whose IDL
 * cannot be had here. It has no operations: the RM only checks that a factory is bound.
 */
package com.twc.isa.ContentModule;

public interface ContentStoreFactory extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
