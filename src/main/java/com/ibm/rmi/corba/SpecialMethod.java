package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.rmi.iiop.NoExceptionResponse;
import com.ibm.rmi.iiop.ServerRequestImpl;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * An operation that the ORB answers itself for every servant: _is_a and _non_existent.
 */
public class SpecialMethod {
	private static final SpecialMethod IS_A = new SpecialMethod(true);
	private static final SpecialMethod NON_EXISTENT = new SpecialMethod(false);

	private final boolean isA;

	private SpecialMethod(boolean isA) {
		this.isA = isA;
	}

	public static boolean isSpecialMethod(String method) {
		return getSpecialMethod(method) != null;
	}

	/**
	 * @return the special method, or null when the method is an ordinary one
	 */
	public static SpecialMethod getSpecialMethod(String method) {
		if ("_is_a".equals(method))
			return IS_A;
		// _not_existent is the older spelling
		if ("_non_existent".equals(method) || "_not_existent".equals(method))
			return NON_EXISTENT;
		return null;
	}

	public ServerResponse invoke(Object servant, ServerRequestImpl request) {
		ObjectImpl target = (ObjectImpl) servant;
		boolean answer = isA ? target._is_a(request.read_string()) : target._non_existent();
		NoExceptionResponse response = request.createResponse(null);
		response.write_boolean(answer);
		return response;
	}
}
