/*
 * Exercises ServerDelegate end to end against a fresh ORB and delegate built in setUp for each
 * test. It covers exporting with createObjref, lookup through locate and getServant, destroy and
 * unexport, and dispatch for a stub-style InvokeHandler and a DSI servant. It checks ORB-answered
 * special operations, failures turned into system exception replies, cancellations and wrapped
 * forwards that escape dispatch, and portable interceptors. Servants and the interceptor append to
 * a shared log, so the tests can assert both the order of events and whether a servant ran;
 * lookups counts PMI callbacks. Reply statuses are the GIOP numbers: 0 no exception, 1 user
 * exception, 2 system exception, 3 location forward.
 */
package com.ibm.CORBA.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rmi.corba.ClientSubcontract;
import com.ibm.rmi.corba.UserKeyImpl;
import com.ibm.rmi.iiop.CancelRequestException;
import com.ibm.rmi.iiop.ServerRequestImpl;
import com.ibm.rmi.pi.ForwardRequestWrapper;

import org.jacorb.orb.CDROutputStream;
import org.jacorb.orb.SystemExceptionHelper;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ServerDelegateTest {
	private ORB orb;
	private ServerDelegate sd;
	private ObjectImpl echo;
	private ObjectImpl dsi;
	/**
	 * Written by both servants and the interceptor. An empty log proves that nothing reached a
	 * servant.
	 */
	private final StringBuffer log = new StringBuffer();
	private int lookups;

	/** Echoes a string; its other operations fail */
	class Echo extends ObjectImpl implements InvokeHandler {
		public String[] _ids() {
			return new String[] { "IDL:test/Echo:1.0" };
		}

		/**
		 * Logs before branching, so even operations that throw show that the servant ran. fail
		 * throws an IllegalStateException and the two cancel forms throw a bare or an
		 * UnknownException-wrapped CancelRequestException. wrapped throws a wrapped
		 * ForwardRequestWrapper, and oops replies with a user exception whose body is the caller's
		 * argument. Any other operation echoes its argument.
		 */
		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			log.append("ran " + method + ";");
			if (method.equals("fail"))
				throw new IllegalStateException("fail");
			if (method.startsWith("cancel"))
				throw method.equals("cancel") ? new CancelRequestException() : new UnknownException(new CancelRequestException());
			if (method.equals("wrapped"))
				throw new UnknownException(new ForwardRequestWrapper(new ForwardRequest(echo)));
			OutputStream out = method.equals("oops") ? handler.createExceptionReply() : handler.createReply();
			out.write_string(in.read_string());
			return out;
		}
	}

	/** add(in long a, out long twice) returns a + 1; sys and user set exceptions */
	class Dsi extends DynamicImplementation {
		public String[] _ids() {
			return new String[] { "IDL:test/Dsi:1.0" };
		}

		/**
		 * Only a gets a TypeCode, because arguments fills just the in-arguments from the body;
		 * twice is an out-argument that the servant sets afterwards. For a = 20 the reply holds
		 * result 21 and then out value 40, the result first.
		 */
		public void invoke(org.omg.CORBA.ServerRequest request) {
			NVList args = _orb().create_list(2);
			Any a = args.add_value("a", _orb().create_any(), ARG_IN.value).value();
			Any twice = args.add_value("twice", _orb().create_any(), ARG_OUT.value).value();
			a.type(_orb().get_primitive_tc(TCKind.tk_long));
			request.arguments(args);
			log.append("ran " + request.operation() + ";");
			Any any = _orb().create_any();
			if (request.operation().equals("sys")) {
				SystemExceptionHelper.insert(any, new BAD_PARAM("bad", 7, CompletionStatus.COMPLETED_YES));
				request.set_exception(any);
			} else if (request.operation().equals("user")) {
				CDROutputStream out = new CDROutputStream(_orb());
				out.write_string("IDL:test/Oops:1.0");
				// A user exception value is marshalled as its repository id followed by its
				// members. With no members, reading a stream that holds only the id yields an Any
				// of that exception.
				any.read_value(out.create_input_stream(), _orb().create_exception_tc("IDL:test/Oops:1.0", "Oops", new StructMember[0]));
				request.set_exception(any);
			} else {
				any.insert_long(a.extract_long() + 1);
				twice.insert_long(a.extract_long() * 2);
				request.set_result(any);
			}
		}
	}

	/** Records receive_request; throws what it is given */
	class Interceptor extends LocalObject implements ServerRequestInterceptor {
		ForwardRequest forward;
		RuntimeException atServiceContexts;

		public String name() {
			return "test";
		}

		public void destroy() {
		}

		/**
		 * Throwing here happens before receive_request, so neither that point nor the servant logs
		 * anything.
		 */
		public void receive_request_service_contexts(ServerRequestInfo info) {
			if (atServiceContexts != null)
				throw atServiceContexts;
		}

		/**
		 * Logs the operation and the target's most derived id, then throws any configured forward,
		 * which stops the servant from running.
		 */
		public void receive_request(ServerRequestInfo info) throws ForwardRequest {
			log.append("receive_request " + info.operation() + " " + info.target_most_derived_interface() + ";");
			if (forward != null)
				throw forward;
		}

		public void send_reply(ServerRequestInfo info) {
		}

		public void send_exception(ServerRequestInfo info) {
		}

		public void send_other(ServerRequestInfo info) {
		}
	}

	@Before
	public void setUp() {
		orb = new ORB(null, null);
		orb.setPMIServer(new PMIPlugin() {
			public void postObjectReferenceLookup(long millis) {
				lookups++;
			}
		});
		sd = new ServerDelegate();
		// Server id 1 is the value whose BAD_SERVER_ID message the locate test checks.
		sd.setId(1);
		sd.setOrb(orb);
		echo = export(new Echo());
		dsi = export(new Dsi());
	}

	private ObjectImpl export(ObjectImpl servant) {
		return (ObjectImpl) sd.createObjref(null, servant, sd.getServerIIOPProfile());
	}

	private static ObjectKey key(ObjectImpl ref) {
		// Marshals the reference's IOR and takes its profile's object key, which is the same key
		// that dispatch looks servants up by.
		return ((ClientSubcontract) ref._get_delegate()).marshal().getProfile().getObjectKeyObject();
	}

	/**
	 * Encodes one string argument as the CDR request body and dispatches it to the key with the
	 * given operation.
	 */
	private ServerResponse dispatch(ObjectKey key, String method, String argument) {
		CDROutputStream out = new CDROutputStream(orb.getCorbaORB());
		out.write_string(argument);
		return sd.dispatch(new ServerRequestImpl(orb, key, method, out.getBufferCopy()));
	}

	private ServerResponse dispatch(ObjectKey key, String method, int argument) {
		CDROutputStream out = new CDROutputStream(orb.getCorbaORB());
		out.write_long(argument);
		return sd.dispatch(new ServerRequestImpl(orb, key, method, out.getBufferCopy()));
	}

	/**
	 * Checks status 2 and the body's repository id and minor code; the completion status is not
	 * read.
	 */
	private static void assertSystemException(ServerResponse response, String name, int minor) {
		assertEquals(2, response.getReplyStatus());
		InputStream in = response.create_input_stream();
		assertEquals("IDL:omg.org/CORBA/" + name + ":1.0", in.read_string());
		assertEquals(minor, in.read_ulong());
	}

	private static InputStream body(ServerResponse response, int status) {
		assertEquals(status, response.getReplyStatus());
		return response.create_input_stream();
	}

	/**
	 * Checks that the forward IOR carries Echo's type id, host localhost and port 0. The object
	 * key then follows as a length and its bytes, and it must equal Echo's own key.
	 */
	private void assertForwardedToEcho(ServerResponse response) {
		InputStream in = body(response, 3);
		assertEquals("IDL:test/Echo:1.0", in.read_string());
		assertEquals("localhost", in.read_string());
		assertEquals(0, in.read_long());
		byte[] key = new byte[in.read_long()];
		in.read_octet_array(key, 0, key.length);
		assertEquals(key(echo), new ObjectKey(key));
	}

	@Test
	public void exportGivesAReferenceWithThisOrbsKey() {
		Echo servant = new Echo();
		ObjectImpl ref = (ObjectImpl) sd.createObjref(null, servant, sd.getServerIIOPProfile());
		// createObjref returns the servant itself, now holding a ClientDelegate, rather than a
		// separate stub.
		assertSame(servant, ref);
		assertTrue(ref._get_delegate() instanceof ClientDelegate);
		CDROutputStream out = new CDROutputStream(orb.getCorbaORB());
		((ClientSubcontract) ref._get_delegate()).marshal().write(out);
		assertEquals("IDL:test/Echo:1.0", out.create_input_stream().read_string());
		// A reference made without a user key gets this ORB's transient server id in its key.
		assertEquals(orb.getTransientServerId(), key(ref).getServerId());

		UserKey userKey = new UserKeyImpl(new byte[] { 9, 8 });
		ObjectImpl given = (ObjectImpl) sd.createObjref(userKey, new Echo(), sd.getServerIIOPProfile());
		assertEquals(userKey, key(given).getUserKeyObject());
		ObjectImpl again = (ObjectImpl) sd.createObjref(userKey, new Echo(), sd.getServerIIOPProfile());
		// Exporting under the same user key twice yields one shared delegate, not a second
		// registration.
		assertSame(given._get_delegate(), again._get_delegate());

		ServerDelegate subclass = new ServerDelegate() {
		};
		subclass.setId(1);
		subclass.setOrb(orb);
		// An anonymous subclass with the same id builds an equal key, so the key depends on the id
		// and user key rather than on the delegate's class.
		assertEquals(key(given), key((ObjectImpl) subclass.createObjref(userKey, new Echo(), sd.getServerIIOPProfile())));
	}

	@Test
	public void locateFindsOnlyThisOrbsExportedObjects() {
		// Differs from Echo's key only in a server id one past this ORB's.
		ObjectKey foreign = new ObjectKey(0x4C4D4249, 1, orb.getTransientServerId() + 1, key(echo).getUserKeyObject(), null);
		ObjectKey unknown = sd.constructSystemKey(new UserKeyImpl(new byte[] { 0, 0, 0, 99 }));
		// locate returns null for an exported key and signals a miss by throwing. getServant
		// returns null for both kinds of miss.
		assertNull(sd.locate(key(echo)));
		assertSame(echo, sd.getServant(key(echo)));
		assertNull(sd.getServant(foreign));
		assertNull(sd.getServant(unknown));
		try {
			sd.locate(foreign);
			fail();
		} catch (OBJECT_NOT_EXIST e) {
			assertTrue(e.getMessage().startsWith("BAD_SERVER_ID (1)"));
			// Through locate a foreign server id carries this minor; the same key dispatched in
			// failuresBecomeReplies yields 0x4942FC03 instead.
			assertEquals(0x4942FC02, e.minor);
		}
		try {
			sd.locate(unknown);
			fail();
		} catch (OBJECT_NOT_EXIST e) {
			assertTrue(e.getMessage().startsWith("SERVANT_NOT_FOUND (2)"));
		}
	}

	@Test
	public void destroyRemovesTheServantAndUnexports() {
		sd.destroyObjref(echo);
		// destroyObjref also unexports, so the reference reports itself as non-existent.
		assertTrue(echo._non_existent());
		try {
			sd.locate(key(echo));
			fail();
		} catch (OBJECT_NOT_EXIST e) {
			assertTrue(e.getMessage().startsWith("SERVANT_NOT_FOUND (2)"));
		}
	}

	@Test
	public void clientSubcontractClassAndServerProfile() {
		assertSame(ClientDelegate.class, sd.getClientSubcontractClass());
		assertSame(orb.getTransportManager().getServerIIOPProfile(), sd.getServerIIOPProfile());
		assertEquals("localhost", sd.getServerIIOPProfile().getHost());
	}

	@Test
	public void stubStyleServantRepliesAndPostinvokesOnce() {
		final int[] postinvokes = new int[1];
		// Replaces the setUp delegate to count doPostinvoke calls. The ORB, and so the PMI plugin
		// counting lookups, is still the one from setUp.
		sd = new ServerDelegate() {
			public void doPostinvoke(Object cookie) {
				postinvokes[0]++;
			}
		};
		sd.setOrb(orb);
		echo = export(new Echo());
		assertEquals("hi", body(dispatch(key(echo), "echo", "hi"), 0).read_string());
		assertEquals("IDL:test/Oops:1.0", body(dispatch(key(echo), "oops", "IDL:test/Oops:1.0"), 1).read_string());
		// One postinvoke per dispatch, the exception reply included, and one PMI lookup per
		// dispatch.
		assertEquals(2, postinvokes[0]);
		assertEquals(2, lookups);
	}

	@Test
	public void specialMethodsAreAnsweredByTheOrb() {
		assertTrue(body(dispatch(key(echo), "_is_a", "IDL:test/Echo:1.0"), 0).read_boolean());
		assertFalse(body(dispatch(key(echo), "_is_a", "IDL:test/Other:1.0"), 0).read_boolean());
		assertFalse(body(dispatch(key(echo), "_non_existent", ""), 0).read_boolean());
		// An empty log shows that _is_a and _non_existent are answered without the servant's
		// _invoke.
		assertEquals("", log.toString());
	}

	@Test
	public void dsiServantRepliesResultsAndExceptions() {
		InputStream in = body(dispatch(key(dsi), "add", 20), 0);
		assertEquals(21, in.read_long());
		assertEquals(40, in.read_long());
		assertSystemException(dispatch(key(dsi), "sys", 1), "BAD_PARAM", 7);
		assertEquals("IDL:test/Oops:1.0", body(dispatch(key(dsi), "user", 1), 1).read_string());
	}

	@Test
	public void failuresBecomeReplies() {
		ObjectKey foreign = new ObjectKey(0x4C4D4249, 1, orb.getTransientServerId() + 1, key(echo).getUserKeyObject(), null);
		// Each failure below becomes a system exception reply instead of an exception from
		// dispatch. A foreign server id, an unknown user key and an unexported servant each have
		// their own OBJECT_NOT_EXIST minor.
		assertSystemException(dispatch(foreign, "echo", ""), "OBJECT_NOT_EXIST", 0x4942FC03);
		assertSystemException(dispatch(sd.constructSystemKey(new UserKeyImpl(new byte[1])), "echo", ""), "OBJECT_NOT_EXIST", 0x4942FC11);
		assertSystemException(dispatch(key(echo), "fail", ""), "UNKNOWN", 0x4F4D0001);
		// A servant that is neither an InvokeHandler nor a DynamicImplementation gives the same
		// UNKNOWN minor as a servant that throws.
		ObjectImpl plain = export(new ObjectImpl() {
			public String[] _ids() {
				return new String[] { "IDL:test/Plain:1.0" };
			}
		});
		assertSystemException(dispatch(key(plain), "echo", ""), "UNKNOWN", 0x4F4D0001);
		((ClientSubcontract) echo._get_delegate()).unexport();
		// Unexporting leaves the servant registered, yet the reply uses a minor distinct from the
		// unknown-key case.
		assertSystemException(dispatch(key(echo), "echo", ""), "OBJECT_NOT_EXIST", 0x4942FC13);
	}

	@Test
	public void cancelledRequestLeavesDispatchBareOrWrapped() {
		try {
			dispatch(key(echo), "cancel", "");
			fail();
		} catch (CancelRequestException e) {
		}
		try {
			dispatch(key(echo), "cancelWrapped", "");
			fail();
		} catch (CancelRequestException e) {
		}
	}

	@Test
	public void interceptorsSeeRequestsBeforeTheServant() {
		orb.getInterceptorManager().addServerRequestInterceptor(new Interceptor());
		dispatch(key(echo), "echo", "hi");
		dispatch(key(echo), "_is_a", "IDL:test/Echo:1.0");
		dispatch(key(dsi), "add", 1);
		// receive_request precedes each servant call. For _is_a the interceptor still runs, but no
		// servant does.
		assertEquals("receive_request echo IDL:test/Echo:1.0;ran echo;receive_request _is_a IDL:test/Echo:1.0;"
			+ "receive_request add IDL:test/Dsi:1.0;ran add;", log.toString());
	}

	@Test
	public void forwardRequestGivesLocationForward() {
		Interceptor interceptor = new Interceptor();
		interceptor.forward = new ForwardRequest(echo);
		orb.getInterceptorManager().addServerRequestInterceptor(interceptor);
		assertForwardedToEcho(dispatch(key(echo), "echo", "hi"));
		assertForwardedToEcho(dispatch(key(dsi), "add", 1));
		// The forward happens in receive_request for both servant kinds, so neither servant runs.
		assertFalse(log.toString().contains("ran"));
	}

	@Test
	public void systemExceptionAtServiceContextsIsTheReply() {
		Interceptor interceptor = new Interceptor();
		interceptor.atServiceContexts = new NO_PERMISSION("no", 3, CompletionStatus.COMPLETED_NO);
		orb.getInterceptorManager().addServerRequestInterceptor(interceptor);
		// The system exception raised at the service-context point becomes the reply, keeping its
		// minor 3, and the empty log shows that receive_request was never reached.
		assertSystemException(dispatch(key(echo), "echo", "hi"), "NO_PERMISSION", 3);
		assertEquals("", log.toString());
	}

	/**
	 * Unlike other failures, a ForwardRequestWrapper wrapped in UnknownException leaves dispatch
	 * unconverted.
	 */
	@Test(expected = ForwardRequestWrapper.class)
	public void wrappedForwardRequestLeavesDispatch() {
		dispatch(key(echo), "wrapped", "");
	}
}
