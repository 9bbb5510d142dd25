/*
 * Answers the CORBA Object operations of one reference locally, from the IOR and servant that
 * setOrb stores, so setOrb must run before any other method. The server side drives it through the
 * ClientSubcontract methods: the counter rises and falls around each request, and unexport and
 * setServant toggle the flag that non_existent reports and that negates the counter. The counter
 * and the flag change only under this object's lock.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.corba.ClientSubcontract;
import com.ibm.rmi.corba.ServantObjectImpl;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The client subcontract of an object reference that ServerDelegate exported from this ORB.
 */
public class ClientDelegate extends ClientSubcontract {
	private ORB orb;
	private com.ibm.rmi.IOR ior;
	private Object servant;
	private ServerDelegate serverDelegate;
	private int requests;
	private boolean unexported;

	public void setOrb(ORB orb, com.ibm.rmi.IOR ior, Object servant, ServerDelegate serverDelegate) {
		this.orb = orb;
		this.ior = ior;
		setServant(servant, serverDelegate);
	}

	/**
	 * Attaches a servant again to this delegate, which is live from then on.
	 */
	public synchronized void setServant(Object servant, ServerDelegate serverDelegate) {
		this.servant = servant;
		this.serverDelegate = serverDelegate;
		unexported = false;
	}

	public ServantObjectImpl getServant() {
		return new ServantObjectImpl(servant);
	}

	/**
	 * Counts the request even after unexport and only negates the answer, e.g. with two requests
	 * in progress it returns 3, or -3 once unexported.
	 */
	public synchronized int incrementRequestCounter() {
		requests++;
		return unexported ? -requests : requests;
	}

	/**
	 * The argument is not read; each increment needs one matching call here or the count stays
	 * high.
	 */
	public synchronized void decrementRequestCounter(ServantObjectImpl servantObject) {
		requests--;
	}

	public com.ibm.rmi.IOR marshal() {
		return ior;
	}

	public synchronized void unexport() {
		unexported = true;
	}

	public org.omg.CORBA.ORB orb(org.omg.CORBA.Object self) {
		return orb.getCorbaORB();
	}

	public boolean is_a(org.omg.CORBA.Object self, String repositoryId) {
		// The servant must be an ObjectImpl, or the cast throws ClassCastException.
		String[] ids = ((ObjectImpl) servant)._ids();
		for (int i = 0; i < ids.length; i++)
			if (ids[i].equals(repositoryId))
				return true;
		// The base Object id matches every reference, even when the servant does not list it.
		return "IDL:omg.org/CORBA/Object:1.0".equals(repositoryId);
	}

	public synchronized boolean non_existent(org.omg.CORBA.Object self) {
		return unexported;
	}

	public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) {
		// The type checks come first so that objectToIOR only casts a delegate of this kind; after
		// that, host, port and key bytes of the two first profiles must match.
		return other instanceof ObjectImpl && ((ObjectImpl) other)._get_delegate() instanceof ClientDelegate
			&& ior.getProfile().equals(orb.objectToIOR(other).getProfile());
	}

	public int hash(org.omg.CORBA.Object self, int maximum) {
		// Masking the sign bit keeps the remainder within 0 to maximum, e.g. a profile hash of -7
		// masks to 2147483641, which with maximum 9 gives 1.
		return (ior.getProfile().hashCode() & 0x7FFFFFFF) % (maximum + 1);
	}

	public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) {
		// No reference count is kept, so duplicate returns the same reference and release does
		// nothing.
		return self;
	}

	public void release(org.omg.CORBA.Object self) {
	}

	public String repository_id(org.omg.CORBA.Object self) {
		return ((ObjectImpl) servant)._ids()[0];
	}

	public InterfaceDef get_interface(org.omg.CORBA.Object self) {
		// Interface lookups and dynamic requests fail with NO_IMPLEMENT and COMPLETED_NO, since
		// nothing ran.
		throw noImplement("get_interface");
	}

	public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
		throw noImplement("get_interface_def");
	}

	public org.omg.CORBA.Request request(org.omg.CORBA.Object self, String operation) {
		throw noImplement("request");
	}

	public org.omg.CORBA.Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
			NVList args, NamedValue result) {
		throw noImplement("create_request");
	}

	public org.omg.CORBA.Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
			NVList args, NamedValue result, ExceptionList exceptions, ContextList contexts) {
		throw noImplement("create_request");
	}

	private static NO_IMPLEMENT noImplement(String operation) {
		return new NO_IMPLEMENT(operation + " needs an interface repository or DII", 0, CompletionStatus.COMPLETED_NO);
	}
}
