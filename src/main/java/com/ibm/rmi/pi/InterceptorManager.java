package com.ibm.rmi.pi;

import java.util.Vector;

import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Keeps the ORB's server request interceptors and calls them at the points where a request
 * is received.
 */
public class InterceptorManager {
	private final Vector serverInterceptors = new Vector();
	private final ThreadLocal threadCurrent = new ThreadLocal();

	/**
	 * Adds an interceptor as ORBInitInfo.add_server_request_interceptor would.
	 */
	public void addServerRequestInterceptor(ServerRequestInterceptor interceptor) {
		serverInterceptors.add(interceptor);
	}

	public boolean haveServerInterceptors() {
		return !serverInterceptors.isEmpty();
	}

	public void iterateReceiveRequestServiceContexts(ServerRequestInfoImpl info) throws ForwardRequest {
		for (int i = 0; i < serverInterceptors.size(); i++)
			((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request_service_contexts(info);
	}

	public void iterateReceiveRequest(ServerRequestInfoImpl info) throws ForwardRequest {
		for (int i = 0; i < serverInterceptors.size(); i++)
			((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request(info);
	}

	/**
	 * Makes the request's PICurrent the calling thread's.
	 */
	public void setThreadCurrent(Object current) {
		threadCurrent.set(current);
	}
}
