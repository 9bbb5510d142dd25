/*
 * Adapts one incoming request for a dynamic servant: arguments reads the IN and INOUT values from
 * the underlying CDR request stream into the servant's NVList and runs the receive_request
 * interceptors, set_result and set_exception record the outcome, and marshalReplyParams writes the
 * reply body. Parameters reach the reply only if arguments was called first, because the NVList is
 * kept from that call.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.rmi.pi.ForwardRequestWrapper;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.pi.ServerRequestInfoImpl;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * The request that a DynamicImplementation servant sees.
 */
public class ServerRequestImpl extends org.omg.CORBA.ServerRequest {
	private final com.ibm.rmi.iiop.ServerRequestImpl request;
	private final InterceptorManager interceptors;
	private final ServerRequestInfoImpl serverInfo;
	private final Object servant;
	/**
	 * Null until the servant calls arguments; marshalReplyParams then writes only the result.
	 */
	private NVList arguments;
	private Any result;
	private Any exception;

	public ServerRequestImpl(com.ibm.rmi.iiop.ServerRequestImpl request, ORB orb,
			InterceptorManager interceptors, ServerRequestInfoImpl serverInfo, Object servant) {
		this.request = request;
		this.interceptors = interceptors;
		this.serverInfo = serverInfo;
		this.servant = servant;
	}

	public String operation() {
		return request.getOperationName();
	}

	/**
	 * Reads the IN and INOUT values, then lets the server interceptors see the request.
	 */
	public void arguments(NVList args) {
		arguments = args;
		for (int i = 0; i < args.count(); i++) {
			NamedValue value = item(i);
			// OUT values are skipped because the request carries nothing for them.
			if (value.flags() != ARG_OUT.value)
				value.value().read_value(request, value.value().type());
		}
		// Interceptors run after the arguments are read, with the servant set as target so that
		// target_is_a and target_most_derived_interface can answer.
		if (interceptors.haveServerInterceptors()) {
			serverInfo.setTarget(servant);
			try {
				interceptors.iterateReceiveRequest(serverInfo);
			} catch (ForwardRequest fr) {
				throw new ForwardRequestWrapper(fr);
			}
		}
	}

	public void set_result(Any result) {
		this.result = result;
	}

	public void set_exception(Any exception) {
		this.exception = exception;
	}

	public Context ctx() {
		throw new NO_IMPLEMENT("ctx is not supported", 0, CompletionStatus.COMPLETED_NO);
	}

	/**
	 * @return the exception set by the servant, or null when none was set
	 */
	public Any checkResultCalled() {
		return exception;
	}

	/**
	 * Writes the result, then the OUT and INOUT values.
	 */
	public void marshalReplyParams(OutputStream out) {
		// The result comes first in the reply body, then OUT and INOUT values in list order.
		if (result != null)
			result.write_value(out);
		for (int i = 0; arguments != null && i < arguments.count(); i++) {
			NamedValue value = item(i);
			if (value.flags() != ARG_IN.value)
				value.value().write_value(out);
		}
	}

	private NamedValue item(int index) {
		try {
			return arguments.item(index);
		} catch (Bounds e) {
			throw new BAD_PARAM("no argument " + index, 0, CompletionStatus.COMPLETED_MAYBE);
		}
	}
}
