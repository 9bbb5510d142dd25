/*
 * Wraps one received request around a CDR input stream over its argument bytes and builds every
 * kind of reply for it. The constructor runs the receive_request_service_contexts interceptors at
 * once and keeps any exception for throwInterceptorException, so the failure surfaces only when a
 * caller asks for it. Each create method first calls postinvoke, which hands the cookie to the
 * ServerDelegate given by setServerDelegate and then drops the delegate, so doPostinvoke runs at
 * most once however many replies are made. setServerDelegate and setCookie must therefore come
 * before the first reply.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerRequest;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.pi.ServerRequestInfoImpl;

import org.jacorb.orb.CDRInputStream;
import org.jacorb.orb.SystemExceptionHelper;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.IOP.ServiceContext;

/**
 * An incoming request as the connection reader hands it on: the object key, the operation
 * and the CDR encoded arguments, which are read from this stream. It makes its replies.
 */
public class ServerRequestImpl extends CDRInputStream implements ServerRequest, ResponseHandler {
	private final ORB orb;
	private final ObjectKey objectKey;
	private final String operation;
	/**
	 * Made lazily by getServerRequestInfo on first use.
	 */
	private ServerRequestInfoImpl serverRequestInfo;
	private Exception interceptorException;
	private ServerDelegate serverDelegate;
	private Object cookie;

	public ServerRequestImpl(ORB orb, ObjectKey objectKey, String operation, byte[] arguments) {
		super(orb.getCorbaORB(), arguments);
		this.orb = orb;
		this.objectKey = objectKey;
		this.operation = operation;
		InterceptorManager interceptors = orb.getInterceptorManager();
		if (interceptors.haveServerInterceptors()) {
			try {
				// This runs inside the constructor, so interceptors see only the orb, key and
				// operation assigned above.
				interceptors.iterateReceiveRequestServiceContexts(getServerRequestInfo());
			} catch (Exception e) {
				// kept until dispatch throws it
				interceptorException = e;
			}
		}
	}

	public ObjectKey getObjectKeyObject() {
		return objectKey;
	}

	public String getOperationName() {
		return operation;
	}

	public ServerRequestInfoImpl getServerRequestInfo() {
		if (serverRequestInfo == null)
			serverRequestInfo = new ServerRequestInfoImpl(this);
		return serverRequestInfo;
	}

	/**
	 * Throws what the interceptors threw at receive_request_service_contexts, if anything.
	 */
	public void throwInterceptorException() throws Exception {
		if (interceptorException != null)
			throw interceptorException;
	}

	public void consumeServiceContexts() {
		// these requests carry no service contexts
	}

	public void setServerDelegate(ServerDelegate serverDelegate) {
		this.serverDelegate = serverDelegate;
	}

	public void setCookie(Object cookie) {
		this.cookie = cookie;
	}

	public NoExceptionResponse createReply() {
		return createResponse(null);
	}

	public UserExceptionResponse createExceptionReply() {
		return createUserExceptionResponse();
	}

	/**
	 * The contexts are ignored; the reply carries none.
	 */
	public NoExceptionResponse createResponse(ServiceContext[] contexts) {
		postinvoke();
		return new NoExceptionResponse(orb.getCorbaORB());
	}

	/** The caller writes the exception. */
	public UserExceptionResponse createUserExceptionResponse() {
		postinvoke();
		return new UserExceptionResponse(orb.getCorbaORB());
	}

	public SystemExceptionResponse createSystemExceptionResponse(SystemException ex) {
		postinvoke();
		SystemExceptionResponse response = new SystemExceptionResponse(orb.getCorbaORB());
		SystemExceptionHelper.write(response, ex);
		return response;
	}

	public SystemExceptionResponse createUnknownExceptionResponse(UnknownException ue) {
		// The original throwable's text becomes the message, and COMPLETED_MAYBE tells the client
		// the operation may have run in part.
		return createSystemExceptionResponse(new UNKNOWN(String.valueOf(ue.originalEx), 0x4F4D0001,
			CompletionStatus.COMPLETED_MAYBE));
	}

	public LocationForwardResponse createLocationForward(com.ibm.rmi.IOR ior) {
		postinvoke();
		LocationForwardResponse response = new LocationForwardResponse(orb.getCorbaORB());
		// The body is the forward IOR in the layout IOR.write produces.
		ior.write(response);
		return response;
	}

	/**
	 * Undoes the delegate's preinvoke once, when the reply is made.
	 */
	private void postinvoke() {
		// Clearing the delegate keeps a second reply from calling doPostinvoke again; a request
		// that never got a delegate skips the step.
		if (serverDelegate != null) {
			serverDelegate.doPostinvoke(cookie);
			serverDelegate = null;
		}
	}
}
