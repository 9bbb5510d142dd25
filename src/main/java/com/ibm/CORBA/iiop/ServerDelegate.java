package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.ObjectManagerInterface;
import com.ibm.rmi.corba.ServantObjectImpl;
import com.ibm.rmi.corba.SpecialMethod;
import com.ibm.rmi.corba.TransientObjectManager;
import com.ibm.rmi.corba.UserKeyImpl;
import com.ibm.rmi.iiop.CancelRequestException;
import com.ibm.rmi.iiop.ServerRequestImpl;
import com.ibm.rmi.pi.ForwardRequestWrapper;
import com.ibm.rmi.pi.ServerRequestInfoImpl;
import com.ibm.rmi.util.Utility;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * The server delegate is given a servant object and returns an
 * object reference representing that servant.
 * <P>
 * Concrete subclasses MAY overide the
 * createObjref(UserKey, java.lang.Object, Profile) method, and the dispatch
 * method.
 */
public class ServerDelegate implements ServerSubcontract {
	// ---------------------------------------------------------------------
	// instance variables
	// ---------------------------------------------------------------------

	/** Reference to the ORB */
	protected com.ibm.CORBA.iiop.ORB orb;
	
	/** ServerSubcontract addressing id - determined by profile. */
	protected int id;
	
	/** The servant management strategy interface reference */
	protected ObjectManagerInterface objectManager;

	/** PMI plugin used to report object reference lookup times */
	private PMIPlugin pmiServer;
	
	/**
	 * Parameter types used to look up the constructSystemKey(UserKey) method.
	 */
	private static final Class[] cskArgs = new Class[] {UserKey.class};
	
	/**
	 * Set in the constructor depending on the availability of the hook method constructSystemKey
	 */
	private boolean hasNewConstructSystemKey = false;
	
	/**
	 * Map of Profiles to ClientDelegates.  Always accessed within synchronized (profileToClientDelegateCache)
	 */
	private WeakHashMap profileToClientDelegateCache = new WeakHashMap();
	
	/**
	 * Map of ClientDelegates to Profiles.  Always accessed within synchronized (profileToClientDelegateCache)
	 */
	private WeakHashMap clientDelegateToProfileCache = new WeakHashMap();

	// ---------------------------------------------------------------------
	// public methods
	// ---------------------------------------------------------------------

	/**
	 * Constructor for the ServerDelegate class.
	 */
	public ServerDelegate () {
		// remember if the constructSystemKey is there
		try {
			// getDeclaredMethod sees only methods declared by the runtime class itself, not
			// inherited ones. So this is true for a plain ServerDelegate and for a subclass that
			// redeclares constructSystemKey(UserKey), and false for a subclass that does not. Any
			// lookup exception leaves the flag false.
			hasNewConstructSystemKey = null != getClass().getDeclaredMethod("constructSystemKey", cskArgs);
		} catch (Exception e) {
		}
	}

	private void pmiInit() {
		pmiServer = orb.getPMIServer();
	}

	/**
	 * @return ServerSubcontract addressing id - determined by Profile
	 */
	public final int getId() {
		return  (id);
	}

	/**
	 * Initializes this ServerSubcontract's id attribute
	 * to the value obtained from the Profile for this subcontract
	 *
	 * @param id value to set id to
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 *
	 * Returns this ServerSubcontract's associated ORB reference
	 *
	 * @return the associated ORB reference
	 */
	public final ORB getOrb() {
		return  (orb);
	}

	/**
	 * Initializes this ServerSubcontract's ORB reference
	 *
	 * @param orb the ORB reference to initialize the orb to
	 */
	public final void setOrb(com.ibm.CORBA.iiop.ORB orb) {
		this.orb = orb;
		// The orb must be assigned first, because pmiInit reads the PMI server from it.
		pmiInit();
		setObjectManager();
	}

	/**
	 * Factory method to create the objectManager instance.
	 * This method can be overriden by subclasses which
	 * want to provide different ObjectManagers.
	 */
	 protected void setObjectManager() {
	 	// Subclasses override this to supply a different ObjectManagerInterface; it runs on every
	 	// setOrb.
	 	objectManager = new TransientObjectManager();
	 }

	/**
	 * Answers the class of the client subcontract that is used in
	 * conjunction with this server subcontract.
	 * 
	 * @return Class Description of a class that is subclass of com.ibm.rmi.corba.ClientSubcontract
	 */
	public Class getClientSubcontractClass() {
		return ClientDelegate.class;
	} 

	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public IOR locate(ObjectKey objectKey)
		throws org.omg.CORBA.OBJECT_NOT_EXIST {
		// The server id is checked before any lookup. A null return means the object is served
		// here, with no forward.
		if (objectKey.getServerId() != orb.getTransientServerId())
			throw new org.omg.CORBA.OBJECT_NOT_EXIST(
				"BAD_SERVER_ID (1) for " + objectKey,
				0x4942FC02,
				CompletionStatus.COMPLETED_NO);

		if (getServant(objectKey) == null)
			throw new org.omg.CORBA.OBJECT_NOT_EXIST(
				"SERVANT_NOT_FOUND (2) for " + objectKey,
				0x4942FC12,
				CompletionStatus.COMPLETED_NO);
		return  (null);
	}

	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public boolean isServantSupported() {
		return  (true);
	}

	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public Object getServant(ObjectKey objectKey) {
		// Unlike locate and getServantForRequest, this returns null instead of throwing for a
		// foreign server id or an unknown key.
		if (objectKey.getServerId() != orb.getTransientServerId()) {
			return  (null);
		}
		return  (objectManager.lookupServant(objectKey.getUserKeyObject()));
	}

	/**
	 * Returns the servant associated with the object key of the specified request.
	 * 
	 * @param request -- the incoming request
	 * @return java.lang.Object -- servant
	 * @exception org.omg.CORBA.OBJECT_NOT_EXIST -- could not find servant
	 *            for the object key or bad server id given
	 */
	private Object getServantForRequest (Request request) {
		long serviceStart = 0, serviceFinish = 0;
		
		// Timing runs only when a PMI plugin is present. Only successful lookups are reported, in
		// milliseconds.
		if (pmiServer != null) {
			// Note the REQUEST response time has been started
			serviceStart = System.currentTimeMillis();
		}
		
		ObjectKey objectKey = request.getObjectKeyObject();
		
		int objectKeyServerId = objectKey.getServerId();
		int transientServerId = orb.getTransientServerId();
		
		if (objectKeyServerId != transientServerId) {
			if(ORBRas.isTrcLogging)
				ORBRas.orbTrcLogger.exit(4100L, this,
				"getServantForRequest:337" +
				"OBJECT_NOT_EXIST - BAD_SERVER_ID (2)", new Object[] { new Integer(objectKeyServerId),
						new Integer(transientServerId), objectKey });
			
			// The servant was never reached, so the status is COMPLETED_NO.
			throw new org.omg.CORBA.OBJECT_NOT_EXIST(
				"BAD_SERVER_ID (2) for " + objectKey,
				0x4942FC03,
				CompletionStatus.COMPLETED_NO);
		}
	
		Object foundServant = objectManager.lookupServant(objectKey.getUserKeyObject());
		if(foundServant == null) {
			if(ORBRas.isTrcLogging) 
				ORBRas.orbTrcLogger.exit(4100L, this,
				"getServantForRequest:356" +
				" OBJECT_NOT_EXIST - SERVANT_NOT_FOUND (1)", objectKey);
				
			throw new org.omg.CORBA.OBJECT_NOT_EXIST(
				"SERVANT_NOT_FOUND (1) for " + objectKey,
				0x4942FC11,
				CompletionStatus.COMPLETED_NO);
		}
	
		// If we've found the servant, then we can note the time it
		// took to resolve the internal reference.
		if(pmiServer != null) {
			// Note the elapsed time for the object reference lookup.
			serviceFinish = System.currentTimeMillis(); 
			pmiServer.postObjectReferenceLookup((serviceFinish - serviceStart));
		}
	
		return  (foundServant);
	}
	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public ServerResponse dispatch(ServerRequest request) {
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "dispatch:393");
		}
		
		Object servant               = null;
		ServerResponse response      = null;
		String method                = null;
		com.ibm.rmi.corba.ClientSubcontract client = null;
		ServantObjectImpl servantObject = null;

		ServerRequestImpl serverRequest = (ServerRequestImpl) request;
		
		try {
			ServerRequestInfoImpl serverInfo = null;
			
			com.ibm.rmi.pi.InterceptorManager interceptors = orb.getInterceptorManager();
			if ( interceptors.haveServerInterceptors() ) {
				serverInfo = serverRequest.getServerRequestInfo();
				// The thread's request current is installed before any queued interceptor
				// exception is rethrown, so that exception follows the normal exception paths
				// below.
				interceptors.setThreadCurrent( serverInfo.getRequestCurrent() );
				serverRequest.throwInterceptorException();
			}
				
			method = serverRequest.getOperationName();
			
			servant = getServantForRequest(serverRequest);
			client = (com.ibm.rmi.corba.ClientSubcontract)((ObjectImpl)servant)._get_delegate();
			servantObject = client.getServant();
            // The finally block decrements whenever servant, client and servantObject are all set.
            // That includes the case where this check throws, so every increment here is matched
            // by one decrement.
            if (client.incrementRequestCounter() < 0) {
				if(ORBRas.isTrcLogging)
					ORBRas.orbTrcLogger.exit(4100L, this,
					"dispatch:429" +
					" OBJECT_NOT_EXIST - SERVANT_NOT_FOUND (3)", servant.getClass().getName());
                throw new org.omg.CORBA.OBJECT_NOT_EXIST(
					"SERVANT_NOT_FOUND (3) for " + servant.getClass().getName() + "." + method,
					0x4942FC13,
					CompletionStatus.COMPLETED_NO);					
            }

			// Service contexts are consumed and the delegate is attached before preinvoke runs,
			// and the preinvoke cookie is kept on the request.
			serverRequest.consumeServiceContexts();
			serverRequest.setServerDelegate(this);
			Object cookie = doPreinvoke(servant, method);
			serverRequest.setCookie(cookie);
			
			// Special methods are tested first, so the ORB handles them even for servants that
			// implement InvokeHandler.
			if (SpecialMethod.isSpecialMethod(method)) {
				response = dispatchSpecialMethod(
					interceptors,
					serverInfo,
					method,
					servant,
					serverRequest);
			} else if (servant instanceof InvokeHandler) {
				response = dispatchInvokeHandler(
					interceptors,
					serverInfo,
					method,
					servant,
					serverRequest);
			} else {
				// Any servant that is neither an InvokeHandler nor a DynamicImplementation fails
				// the cast inside dispatchDynamic. That failure is caught below and becomes an
				// unknown-exception reply.
				response = dispatchDynamic(interceptors, serverInfo, method, servant, serverRequest);
			}
		} catch (CancelRequestException cre) {
			// CancelRequestExceptions never get an error 
			// response, so just rethrow it here.
			throw  (cre);
		} catch (org.omg.CORBA.portable.UnknownException ue) {
			// Cancel and forward signals wrapped in an UnknownException are unwrapped and rethrown
			// rather than turned into a reply. This catch must stay ahead of the Throwable catch.
			if ( ue.originalEx instanceof CancelRequestException )
				throw  ((CancelRequestException) ue
					.originalEx);
			else if ( ue.originalEx instanceof ForwardRequestWrapper )
				throw  ((ForwardRequestWrapper) ue.originalEx);
			
			ORBRas.orbTrcLogger.trace(
				4104L, this, "dispatch:476",
				method, ue.originalEx);
			
			response = serverRequest.createUnknownExceptionResponse(ue);
		} catch(ThreadDeath e) {
			// always rethrow ThreadDeath.
			throw e;
		} catch (Throwable t) {
			
			ORBRas.orbTrcLogger.trace(
				4104L, this, "dispatch:488",
				method, t);
		
			if (t instanceof org.omg.CORBA.SystemException) {
				response =
					serverRequest.createSystemExceptionResponse(
						(org.omg.CORBA.SystemException) t);
			} else if (t instanceof ForwardRequest) {
				// A PortableInterceptor ForwardRequest becomes a LOCATION_FORWARD reply to the
				// target's IOR.
				org.omg.CORBA.Object object =
					((ForwardRequest) t).forward;
				response =
					serverRequest.createLocationForward(
						orb.objectToIOR(object));
			} else if (t instanceof ForwardRequestWrapper) {
				org.omg.CORBA.Object object =
					((ForwardRequestWrapper) t).forward.forward;
				response =
					serverRequest.createLocationForward(
						orb.objectToIOR(object));
			} else {
				response =
					serverRequest.createUnknownExceptionResponse(
						new org.omg.CORBA.portable.UnknownException(t));
			}
		} finally {
			/*
			 * If an exception occurred, the servant, client or servantObject may be null.
			 * Otherwise call client.decrementRequestCounter(servantObject) to keep track
			 * of the number of requests.
			 */
			if (servant != null && client != null && servantObject != null) {
				client.decrementRequestCounter(servantObject);
			}
			
		}
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "dispatch:519");
		}
		
		return  (response);
	}
	
	// ---------------------------------------------------------------------
	// private dispatch methods
	// ---------------------------------------------------------------------

	private ServerResponse dispatchSpecialMethod(
		com.ibm.rmi.pi.InterceptorManager interceptors,
		ServerRequestInfoImpl serverInfo,
		String method,
		Object servant,
		ServerRequestImpl serverRequest
		) throws Throwable {
		ServerResponse response = null;
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "dispatchSpecialMethod:545",
					method, servant.getClass().getName());
		}
				
		if ( interceptors.haveServerInterceptors() ) {
			// Interceptors see the target and receive_request before the servant is invoked.
			serverInfo.setTarget(servant);
			interceptors.iterateReceiveRequest(serverInfo);
		}
		
		response =	SpecialMethod.getSpecialMethod(method).invoke(servant, serverRequest);
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "dispatchSpecialMethod:562");
		}
		
		return response;
	}

	private ServerResponse dispatchInvokeHandler(
		com.ibm.rmi.pi.InterceptorManager interceptors,
		ServerRequestInfoImpl serverInfo,
		String method,
		Object servant,
		ServerRequestImpl serverRequest
		) throws Throwable {
		
		ServerResponse response = null;
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "dispatchInvokeHandler:587",
					method, servant.getClass().getName());
		}

		if ( interceptors.haveServerInterceptors() ) {
			serverInfo.setTarget(servant);
			interceptors.iterateReceiveRequest(serverInfo);
		}
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.trace(4112L,
					this, "dispatchInvokeHandler:601 _invoke", method, servant.getClass().getName());
		}
		
		// The same request object serves as both the input stream and the ResponseHandler passed
		// to _invoke.
		response =
			(ServerResponse) ((InvokeHandler) servant)._invoke(
				method,
				serverRequest,
				serverRequest);

		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "dispatchInvokeHandler:613");
		}
		
		return  (response);
	}

	private ServerResponse dispatchDynamic(
		com.ibm.rmi.pi.InterceptorManager interceptors,
		ServerRequestInfoImpl serverInfo,
		String method,
		Object servant,
		ServerRequestImpl serverRequest
		) throws Exception {
		
		ServerResponse response = null;

		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "dispatchDynamic:638",
					method, servant.getClass().getName());
		}
		
		com.ibm.rmi.corba.ServerRequestImpl dsr =
			new com.ibm.rmi.corba.ServerRequestImpl(
				serverRequest,
				orb,
				interceptors,
				serverInfo,
				servant);

		DynamicImplementation di = (DynamicImplementation) servant;
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.trace(4112L,
					this, "dispatchDynamic:653 invoke", method, servant.getClass().getName());
		}
		
		di.invoke(dsr);

		// No result Any: marshal the reply parameters.
		Any a = dsr.checkResultCalled();
		// A null result means the implementation set no exception. A normal reply carries the out
		// parameters. Otherwise a system-exception repository id is re-read as a system exception,
		// and anything else is sent as a user exception.
		if (a == null) {
			response = serverRequest.createResponse(null);
			dsr.marshalReplyParams((OutputStream) response);
		} else if (Utility.isSystemException(a.type().id())) {
			response =
				serverRequest.createSystemExceptionResponse(
					Utility.readSystemException(a.create_input_stream()));
		} else {
			// Otherwise the Any holds a user exception.
			response = 
				serverRequest.createUserExceptionResponse();
			a.write_value((OutputStream) response);
		}
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "dispatchDynamic:691");
		}
		
		return  (response);
	}

	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public void destroyObjref(Object self) {
		com.ibm.rmi.corba.ClientSubcontract rmiClient = (com.ibm.rmi.corba.ClientSubcontract)((org.omg.CORBA.portable.ObjectImpl)self)._get_delegate();
		// The key is read from the first profile of the marshalled reference. The servant is
		// deleted from the object manager before the reference is unexported.
		ObjectKey objectKey = rmiClient.marshal().getProfile(0).getObjectKeyObject();
		objectManager.deleteServant(objectKey.getUserKeyObject());
		rmiClient.unexport();
	}

	// ---------------------------------------------------------------------
	// javadoc in interface
	// ---------------------------------------------------------------------
	public Object createObjref(UserKey userKey, Object servant, Profile profile) {
		ObjectKey objectKey;
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "createObjref:747");
		}
		
		ObjectImpl objImpl = (ObjectImpl) servant;
		String implId = getImplId(objImpl);

		// With no key supplied, the object manager registers the servant and issues the key.
		if (userKey == null) {
			userKey = objectManager.storeServant(servant);
		}

		// userKey was previously constructed before this point (either using 
		// constructUserKey() or by the user's plugin directly creating one of
		// its own), does not need to be re-constructed, only re-created
		// constructSystemKey allows ServerDelegate subclasses to create an
		// instance of a subclass of ObjectKey for use as system keys
		if (hasNewConstructSystemKey) {
			objectKey = constructSystemKey(userKey);
		} else {
			// This is the path for subclasses lacking their own constructSystemKey(UserKey). The
			// key goes through the byte[] overload and is re-wrapped as an ObjectKey.
			objectKey = new ObjectKey(constructSystemKey(userKey.getBytes()));
		}
		
		com.ibm.rmi.corba.ClientSubcontract client = getClientSubcontract(servant, new com.ibm.rmi.IOR(orb, implId, profile, objectKey, servant));
		objImpl._set_delegate(client);
		
		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "createObjref:779");
		}
		
		return  (objImpl);
	}
	
	/**
	 * Find the cached ClientSubcontract instance that has already been created 
	 * for this Profile, or create and cache a new one.
	 * @param servant the servant for which the ClientSubcontract is being replicated
	 * @param ior the IOR to which the new object reference created from the new ClientSubcontract
	 * will resolve
	 * @exception OBJ_ADAPTER The ClientSubcontract class was not able to find or load the
	 * concrete ClientSubcontract class desired.
	 * @return Returns the cached ClientSubcontract instance that has already been created 
	 * for this Profile, or created and cached a new one. 
	 */
	private com.ibm.rmi.corba.ClientSubcontract getClientSubcontract(Object servant, com.ibm.rmi.IOR ior) {
		com.ibm.rmi.corba.ClientSubcontract client = null;
		Profile profile = ior.getProfile();

		// Both maps are read and written only under this one lock, so they change together. Values
		// are WeakReferences so the first map never holds a client alive. The reverse map's strong
		// profile value keeps the weak profile key reachable for as long as its client lives.
		synchronized(profileToClientDelegateCache) {
			if (profileToClientDelegateCache.containsKey(profile)) {
				WeakReference cachedClient = (WeakReference)profileToClientDelegateCache.get(profile);
				// The referent may already be collected even though the key is present. A null
				// here falls through and creates a new client.
				client = (com.ibm.rmi.corba.ClientSubcontract)cachedClient.get();
				if (client != null) {
					if (ORBRas.isTrcLogging) {
						ORBRas.orbTrcLogger.trace(8208L, this, "getClientSubcontractForIOR", "re-using cached ClientDelegate");
					}
					((ClientDelegate)client).setServant(servant, this);
				} //else the cachedClient was GC'ed
			}
			
			if (client == null) {
				try {
					client = (com.ibm.rmi.corba.ClientSubcontract) getClientSubcontractClass().newInstance();
					client.setOrb(orb, ior, servant, this);
					// Only ClientDelegate instances are cached; any other subcontract type is
					// returned uncached and logged.
					if (client instanceof ClientDelegate) {
						if (ORBRas.isTrcLogging) {
							ORBRas.orbTrcLogger.trace(8224L, this, "getClientSubcontractForIOR", "caching created ClientDelegate");
						}
						WeakReference cachedRef = new WeakReference(client);
						profileToClientDelegateCache.put(profile, cachedRef);
						clientDelegateToProfileCache.put(client, profile);
                 	} else {
						ORBRas.orbTrcLogger.trace(2056L, this, 
								"getClientSubcontractForIOR", "Unexpected ClientSubcontract type: ",
								(client == null ? null : client.getClass()));
				 	}
				} catch (Exception e) {
					ORBRas.orbTrcLogger.exception(4104L, this, "getClientSubcontractForIOR:839", e);
					throw new org.omg.CORBA.OBJ_ADAPTER("ORB_CONNECT_ERROR (8) " + e.getMessage(), 
														0x4942FB92, 
														CompletionStatus.COMPLETED_NO);
				}
			}
		}			

		return client;
	}
	
	/**
	 * decorate the UserKey with any additional server specific ORB
	 * or server id, etc.
	 */
	 protected ObjectKey constructSystemKey(UserKey userKey) {
	 	return constructSystemKey(userKey, null);
	 }
	 
	/**
	 * Returns a byte array wrapping an ObjectKey created by calling the
	 * constructSystemKey(UserKey, byte[]) method with a UserKey created from the
	 * specified bytes.
	 * 
	 * @param userBytes the bytes to use as the user key.
	 * @return A byte array representation of the ObjectKey created from the
	 * specified bytes.
	 */
	protected byte[] constructSystemKey(byte[] userBytes) {
	 	// The raw bytes are wrapped as a UserKeyImpl and returned as the bytes of the resulting
	 	// ObjectKey, with no separate system-key bytes.
	 	return constructSystemKey(new UserKeyImpl(userBytes), null).getBytes();
	}
	 
	 /**
	  * Allows subclasses to customize the ObjectKeys used internally by this ORB.
	  */
	 protected ObjectKey constructSystemKey(UserKey userKey, byte[] systemKeyBytes) {
	 	// Every system key carries this subcontract's id and the transient server id. locate,
	 	// getServant and getServantForRequest compare that server id against the ORB's current
	 	// one.
	 	return new ObjectKey(0x4C4D4249, 
								id, 
								orb.getTransientServerId(),
								userKey,
								systemKeyBytes);
	}
	 
	 private static String getImplId(ObjectImpl objImpl) {
	 	// This takes the most derived repository id. An empty _ids() array throws
	 	// ArrayIndexOutOfBoundsException.
	 	return objImpl._ids()[0];
	 }
	 
	protected Profile getServerIIOPProfile() {
		return orb.getTransportManager().getServerIIOPProfile();
	}
	
	/*
	 * rmi.corba server-side subcontract methods.
	 */

	public Object doPreinvoke(Object servant, String method)
	{
		return objectManager.preinvoke(servant, method);
	}

	public void doPostinvoke(Object servant)
	{
		objectManager.postinvoke(servant);
	}

}
