/*
 * Runs a CORBA ORB on its own thread and uses it to find objects in a remote naming service. The
 * constructor initialises the ORB, start() must follow so run() activates the root POA, and the
 * ORB serves until destroy(). getFactoryObject first ensures the context path exists through
 * createNamingContext, and both use the root context cached by getNamingContext.
 */
package com.sysavio.rtc;

import com.sysavio.util.RMWebUtil;
import com.sysavio.util.SystemConfig;
import com.twc.isa.ContentModule.ContentStoreFactory;
import com.twc.isa.ContentModule.ContentStoreFactoryHelper;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;

public class ORBClient extends Thread {

	private static final Log LOG = LogFactory.getLog(ORBClient.class);
	private ORB orb = null;
	private NamingContext namingContext = null;

	public ORBClient(String[] args) {

		// System.getProperties returns the live JVM properties, so these entries select the JacORB
		// classes for every later ORB.init in the process.
		Properties props = System.getProperties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");

		this.orb = ORB.init(args, props);
	}

	@Override
	public void run() {
		try {

			POA poa = POAHelper.narrow(this.orb.resolve_initial_references("RootPOA"));
			POAManager manager = poa.the_POAManager();
			manager.activate();
			this.orb.run();
		}
		catch (Exception ex) {
			// A failure ends only this thread and never reaches the caller of start().
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Shutting the ORB down makes orb.run() in run() return, so the thread ends.
	 */
	public void destroy(){
		if ( orb != null ){
			this.orb.destroy();
		}
	}

	public boolean checkIfExtendedContentStoreFactoryExists(String contentStoreFactoryName) throws Exception{
		String[] strFullPath = new String[2];
		// The path is the configured context name, or "Factories" when unset, followed by the
		// factory name.
		strFullPath[0] = SystemConfig.getInstance().getProperty("EXTENDED_CONTENT_STORE_FACTORY_NAMING_CONTEXT", "Factories");
		strFullPath[1] = contentStoreFactoryName;
		org.omg.CORBA.Object obj = getFactoryObject(strFullPath);
		ContentStoreFactory contentStoreFactory = ContentStoreFactoryHelper.narrow(obj);
		// narrow gives null for a null reference; a reference of another type makes it throw
		// rather than return false.
		if ( contentStoreFactory != null ) {
			return true;
		}else{
			return false;
		}						

	}


	public NamingContext getNamingContext() throws Exception{
		// The root context is resolved once and then reused. Exceptions thrown inside this try are
		// caught by its own catch and rethrown with the ORBClient.8 text.
		if (this.namingContext == null){
			org.omg.CORBA.Object namingObject = null;
			try{
				namingObject = this.orb.resolve_initial_references("NameService");
				if (namingObject == null){
					String errorMessage = RMWebUtil.getMessage("ORBClient.6") ;
					throw new Exception(errorMessage);
				}
				this.namingContext = NamingContextHelper.narrow(namingObject);
				if (this.namingContext == null){
					String errorMessage =  RMWebUtil.getMessage("ORBClient.7"); 
					throw new Exception(errorMessage);
				}
			} catch (Exception exp){
				String errorMessage =  RMWebUtil.getMessage("ORBClient.8") + exp.getLocalizedMessage(); 
				LOG.fatal(RMWebUtil.getMessageUS("ORBClient.8") + exp.getMessage(), exp);
				throw new Exception(errorMessage, exp);
			}

		}
		return this.namingContext;
	}

	public org.omg.CORBA.Object getFactoryObject(String[] strFullPath) throws Exception {

		NamingContext ctx = null;
		org.omg.CORBA.Object obj = null;
		try {
			// E.g. the path {"Factories","X"} ensures the context "Factories" (kind "Context")
			// exists, then resolves "X" with kind "Factory" inside it.
			ctx = createNamingContext(strFullPath,strFullPath.length -1);
			NameComponent[] PackageFactory_NameComp = new NameComponent[1];
			PackageFactory_NameComp[0] = new NameComponent(strFullPath[strFullPath.length-1], "Factory");
			if (ctx != null)
			{
				obj = ctx.resolve(PackageFactory_NameComp);
			} else {
				throw new Exception(RMWebUtil.getMessage("ORBClient.10"));
			}

		}
		catch (NotFound nfExp) {
			// NotFound is rethrown unchanged, apart from other failures. The ORBClient.10
			// exception above instead falls to the generic clause.
			LOG.fatal(RMWebUtil.getMessageUS("ORBClient.11") + nfExp.getMessage(), nfExp );				
			throw nfExp;
		}
		catch(InvalidName ex){
			String errorMessage =  RMWebUtil.getMessage("ORBClient.12") + ex.getLocalizedMessage(); 
			LOG.fatal(RMWebUtil.getMessageUS("ORBClient.12") + ex.getMessage(), ex); 
			throw new Exception(errorMessage, ex);
		}
		catch(CannotProceed ex){
			String errorMessage =  RMWebUtil.getMessage("ORBClient.13") + ex.getLocalizedMessage(); 
			LOG.fatal(RMWebUtil.getMessageUS("ORBClient.13") + ex.getMessage(), ex);
			throw new Exception(errorMessage, ex);
		}catch (Exception ex){
			String errorMessage =  RMWebUtil.getMessage("ORBClient.14") + ex.getLocalizedMessage(); 
			LOG.fatal(RMWebUtil.getMessageUS("ORBClient.14") + ex.getMessage(), ex);
			throw new Exception(errorMessage, ex);
		}
		{

			return obj;
		}

	}


	public NamingContext createNamingContext(String[] strContextFullPath, int iLen) throws Exception {

		org.omg.CORBA.Object Naming_ctx = null;

		// Creates each shorter prefix first, lengths 1 to iLen-1, so every parent context exists
		// before the full name is bound.
		for (int index = 1; index < iLen ; index++){
			createNamingContext(strContextFullPath, index);
		}
		try {	
			// A failure here skips the inner try and is wrapped only once, with ORBClient.19.
			NamingContext ctx = this.getNamingContext();				
			try {
				NameComponent[] nameComponent = new NameComponent[iLen];								
				for (int index = 0; index < iLen; index++){
					nameComponent[index] = new NameComponent(strContextFullPath[index], "Context");
				}		
				try {
					Naming_ctx = ctx.resolve(nameComponent);
				} 
				catch (NotFound ex) {
					try	{
						// bind_new_context creates an empty context at the full name; it is then
						// resolved again.
						ctx.bind_new_context(nameComponent);
						Naming_ctx = ctx.resolve(nameComponent);
					}catch (Exception exp){
						String errorMessage =  RMWebUtil.getMessage("ORBClient.16") + exp.getLocalizedMessage(); 
						LOG.fatal(RMWebUtil.getMessageUS("ORBClient.16") + exp.getMessage(), exp);
						throw new Exception(errorMessage, exp);	
					}

				}catch (Exception ex){
					String errorMessage =  RMWebUtil.getMessage("ORBClient.17") + ex.getLocalizedMessage(); 
					LOG.fatal(RMWebUtil.getMessageUS("ORBClient.17") + ex.getMessage(), ex);
					throw new Exception(errorMessage, ex);
				}

			}
			catch (Exception ex){
				String errorMessage =  RMWebUtil.getMessage("ORBClient.18") + ex.getLocalizedMessage(); 
				LOG.fatal(RMWebUtil.getMessageUS("ORBClient.18") + ex.getMessage(), ex);
				throw new Exception(errorMessage, ex);
			}


		}
		catch (Exception ex){
			String errMsg=  RMWebUtil.getMessage("ORBClient.19") + ex.getLocalizedMessage(); 
			LOG.fatal(RMWebUtil.getMessageUS("ORBClient.19") + ex.getMessage(), ex);
			throw new Exception(errMsg, ex);
		}		
		return NamingContextHelper.narrow(Naming_ctx);


	}
}
