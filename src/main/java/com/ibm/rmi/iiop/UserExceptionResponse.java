/*
 * Marks a CDR output stream as a USER_EXCEPTION reply, whose body the caller of
 * createUserExceptionResponse writes.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;

import org.jacorb.orb.CDROutputStream;
import org.omg.GIOP.ReplyStatusType_1_2;

/**
 * A reply whose body holds a user exception.
 */
public class UserExceptionResponse extends CDROutputStream implements ServerResponse {
	public UserExceptionResponse(org.omg.CORBA.ORB orb) {
		super(orb);
	}

	public int getReplyStatus() {
		return ReplyStatusType_1_2._USER_EXCEPTION;
	}
}
