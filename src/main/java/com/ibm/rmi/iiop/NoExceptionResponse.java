package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;

import org.jacorb.orb.CDROutputStream;
import org.omg.GIOP.ReplyStatusType_1_2;

/**
 * A normal reply: its body holds the results.
 */
public class NoExceptionResponse extends CDROutputStream implements ServerResponse {
	public NoExceptionResponse(org.omg.CORBA.ORB orb) {
		super(orb);
	}

	public int getReplyStatus() {
		return ReplyStatusType_1_2._NO_EXCEPTION;
	}
}
