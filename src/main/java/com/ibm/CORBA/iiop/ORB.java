package com.ibm.CORBA.iiop;

import com.ibm.rmi.corba.ClientSubcontract;
import com.ibm.rmi.pi.InterceptorManager;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * The ORB as its server subcontracts see it. Anys, NVLists and CDR streams come from the
 * org.omg.CORBA.ORB that it makes.
 */
public class ORB {
	private static final AtomicInteger lastServerId = new AtomicInteger((int) System.currentTimeMillis());

	private final org.omg.CORBA.ORB corbaOrb;
	private final int transientServerId = lastServerId.incrementAndGet();
	private final InterceptorManager interceptorManager = new InterceptorManager();
	private final TransportManager transportManager;
	private PMIPlugin pmiServer;

	public ORB(String[] args, Properties props) {
		corbaOrb = org.omg.CORBA.ORB.init(args, props);
		transportManager = new TransportManager(props == null ? new Properties() : props);
	}

	public org.omg.CORBA.ORB getCorbaORB() {
		return corbaOrb;
	}

	/**
	 * @return the server id of this ORB's transient object keys, different for each ORB
	 */
	public int getTransientServerId() {
		return transientServerId;
	}

	public InterceptorManager getInterceptorManager() {
		return interceptorManager;
	}

	/**
	 * @return the performance monitoring plug-in, null until the embedding server sets one
	 */
	public PMIPlugin getPMIServer() {
		return pmiServer;
	}

	public void setPMIServer(PMIPlugin pmiServer) {
		this.pmiServer = pmiServer;
	}

	public TransportManager getTransportManager() {
		return transportManager;
	}

	/**
	 * @return the IOR that the object's client subcontract marshals
	 */
	public com.ibm.rmi.IOR objectToIOR(org.omg.CORBA.Object obj) {
		return ((ClientSubcontract) ((ObjectImpl) obj)._get_delegate()).marshal();
	}
}
