package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServerResponse;

import org.jacorb.orb.CDROutputStream;
import org.omg.GIOP.ReplyStatusType_1_2;

/**
 * A reply whose body holds the IOR that the client is forwarded to.
 */
public class LocationForwardResponse extends CDROutputStream implements ServerResponse {
	public LocationForwardResponse(org.omg.CORBA.ORB orb) {
		super(orb);
	}

	public int getReplyStatus() {
		return ReplyStatusType_1_2._LOCATION_FORWARD;
	}
}
