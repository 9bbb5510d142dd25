/*
 * Answers the ServerRequestInfo attributes for one request from its ServerRequestImpl and, once
 * set, its target servant. The operation name and object id are read from the request, the id
 * being the user key bytes of the object key. Attributes this binding never supplies throw
 * NO_RESOURCES, and those that belong to the reply points throw BAD_INV_ORDER, as do the target
 * attributes until setTarget has run. Each instance takes its request id from a counter shared by
 * all instances.
 */
package com.ibm.rmi.pi;

import com.ibm.rmi.iiop.ServerRequestImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.Policy;
import org.omg.CORBA.TypeCode;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.Messaging.SYNC_WITH_TARGET;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.ServerRequestInfo;

/**
 * What the server request interceptors see of one request, at the receive points.
 */
public class ServerRequestInfoImpl extends LocalObject implements ServerRequestInfo {
	/**
	 * Shared by all requests so each gets the next id; incrementAndGet makes the first id 1.
	 */
	private static final AtomicInteger lastRequestId = new AtomicInteger();

	private final ServerRequestImpl request;
	private final int requestId = lastRequestId.incrementAndGet();
	/** The request's PICurrent: no slots are allocated */
	private final Any[] slots = new Any[0];
	/**
	 * Still null at receive_request_service_contexts, which runs from the request's constructor;
	 * the dynamic request sets it before receive_request.
	 */
	private org.omg.CORBA.portable.ObjectImpl target;

	public ServerRequestInfoImpl(ServerRequestImpl request) {
		this.request = request;
	}

	public Object getRequestCurrent() {
		return slots;
	}

	public void setTarget(Object servant) {
		target = (org.omg.CORBA.portable.ObjectImpl) servant;
	}

	public int request_id() { return requestId; }
	public String operation() { return request.getOperationName(); }
	public boolean response_expected() { return true; }
	public short sync_scope() { return SYNC_WITH_TARGET.value; }
	/**
	 * For a key stored by TransientObjectManager, for example, this is its four counter bytes.
	 */
	public byte[] object_id() { return request.getObjectKeyObject().getUserKeyObject().getBytes(); }
	/**
	 * The first id the target lists is taken as its most derived interface.
	 */
	public String target_most_derived_interface() { return target("target_most_derived_interface")._ids()[0]; }
	public boolean target_is_a(String id) { return target("target_is_a")._is_a(id); }
	/**
	 * With a zero-length slot table no slot id is valid, so both accessors always throw
	 * InvalidSlot.
	 */
	public Any get_slot(int id) throws InvalidSlot { throw new InvalidSlot("slot " + id); }
	public void set_slot(int id, Any data) throws InvalidSlot { throw new InvalidSlot("slot " + id); }
	public ServiceContext get_request_service_context(int id) {
		throw new BAD_PARAM("no service context " + id, 0x4F4D001A, CompletionStatus.COMPLETED_NO);
	}

	/**
	 * Refused at every point with NO_RESOURCES and COMPLETED_NO.
	 */
	public Parameter[] arguments() { throw noResources("arguments"); }
	public TypeCode[] exceptions() { throw noResources("exceptions"); }
	public String[] contexts() { throw noResources("contexts"); }
	public String[] operation_context() { throw noResources("operation_context"); }
	public String server_id() { throw noResources("server_id"); }
	public String orb_id() { throw noResources("orb_id"); }
	public String[] adapter_name() { throw noResources("adapter_name"); }
	public byte[] adapter_id() { throw noResources("adapter_id"); }
	public Policy get_server_policy(int type) { throw noResources("get_server_policy"); }
	public void add_reply_service_context(ServiceContext context, boolean replace) { throw noResources("add_reply_service_context"); }

	/**
	 * No reply exists yet at the receive points, so reply-side attributes are an ordering error.
	 */
	public Any result() { throw badInvOrder("result"); }
	public short reply_status() { throw badInvOrder("reply_status"); }
	public org.omg.CORBA.Object forward_reference() { throw badInvOrder("forward_reference"); }
	public Any sending_exception() { throw badInvOrder("sending_exception"); }
	public ServiceContext get_reply_service_context(int id) { throw badInvOrder("get_reply_service_context"); }

	private org.omg.CORBA.portable.ObjectImpl target(String attribute) {
		// A target query before setTarget is reported as BAD_INV_ORDER.
		if (target == null)
			throw badInvOrder(attribute);
		return target;
	}

	private static NO_RESOURCES noResources(String attribute) {
		return new NO_RESOURCES(attribute + " is not available in this binding", 0x4F4D0001, CompletionStatus.COMPLETED_NO);
	}

	private static BAD_INV_ORDER badInvOrder(String attribute) {
		return new BAD_INV_ORDER(attribute + " is not available at this point", 0x4F4D000E, CompletionStatus.COMPLETED_NO);
	}
}
