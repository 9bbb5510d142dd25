package com.ibm.CORBA.iiop;

import org.omg.CORBA.portable.InputStream;

/**
 * The reply to a ServerRequest.
 */
public interface ServerResponse {
	/** @return the GIOP reply status, one of org.omg.GIOP.ReplyStatusType_1_2 */
	int getReplyStatus();

	/** @return the body of the reply */
	InputStream create_input_stream();
}
