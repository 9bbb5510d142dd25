package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;

import org.jacorb.orb.CDROutputStream;

/**
 * A reply: its GIOP reply status and its CDR encoded body.
 */
public class ServerResponseImpl extends CDROutputStream implements ServerResponse {
	private final int replyStatus;

	public ServerResponseImpl(org.omg.CORBA.ORB orb, int replyStatus) {
		super(orb);
		this.replyStatus = replyStatus;
	}

	public int getReplyStatus() {
		return replyStatus;
	}
}
