/*
 * Marks a CDR output stream as a SYSTEM_EXCEPTION reply, whose body createSystemExceptionResponse
 * writes.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;

import org.jacorb.orb.CDROutputStream;
import org.omg.GIOP.ReplyStatusType_1_2;

/**
 * A reply whose body holds a system exception.
 */
public class SystemExceptionResponse extends CDROutputStream implements ServerResponse {
	public SystemExceptionResponse(org.omg.CORBA.ORB orb) {
		super(orb);
	}

	public int getReplyStatus() {
		return ReplyStatusType_1_2._SYSTEM_EXCEPTION;
	}
}
