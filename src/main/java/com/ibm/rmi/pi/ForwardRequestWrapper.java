package com.ibm.rmi.pi;

import org.omg.PortableInterceptor.ForwardRequest;

/**
 * Carries a ForwardRequest through code that cannot throw it.
 */
public class ForwardRequestWrapper extends RuntimeException {
	public final ForwardRequest forward;

	public ForwardRequestWrapper(ForwardRequest forward) {
		this.forward = forward;
	}
}
