package com.ibm.rmi.iiop;

/**
 * Thrown when a request is cancelled: it gets no reply.
 */
public class CancelRequestException extends RuntimeException {
}
