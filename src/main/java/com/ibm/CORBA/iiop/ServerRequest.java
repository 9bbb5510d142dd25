package com.ibm.CORBA.iiop;

/**
 * A request received by this server.
 */
public interface ServerRequest extends Request {
}
