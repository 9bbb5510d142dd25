/*
 * Runs two servants through ServerDelegate the way the ORB's connection reader would, but with no
 * network. main exports a stub-style greeter and a DSI adder, encodes each request body as CDR by
 * hand, and passes it with the target's object key to dispatch, which prints the reply according
 * to its GIOP status. A PMI plugin and a server interceptor registered on the ORB see each
 * dispatched request. The interceptor holds the greeter's reference, so the operation named moved
 * is forwarded there.
 */
package example;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.rmi.iiop.ServerRequestImpl;

import org.jacorb.orb.CDROutputStream;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.Any;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Runs ServerDelegate as the ORB's connection reader would, with two servants:
 * a stub-style Hello and a DSI Adder.
 */
public class ServerDelegateExample {

	/** greet(string) replies "Hello, NAME" and raises EmptyName for an empty name */
	static class Hello extends ObjectImpl implements InvokeHandler {
		public String[] _ids() {
			return new String[] { "IDL:example/Hello:1.0" };
		}

		/**
		 * Reads the single string argument and chooses the reply kind from it. An empty name gives
		 * an exception reply whose body is only the EmptyName repository id; any other name gives
		 * a normal reply, so greet("Bo") carries "Hello, Bo".
		 */
		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			String name = in.read_string();
			OutputStream out = name.length() == 0 ? handler.createExceptionReply() : handler.createReply();
			out.write_string(name.length() == 0 ? "IDL:example/EmptyName:1.0" : "Hello, " + name);
			return out;
		}
	}

	/** add(long, long) replies the sum */
	static class Adder extends DynamicImplementation {
		public String[] _ids() {
			return new String[] { "IDL:example/Adder:1.0" };
		}

		/**
		 * The typed in-arguments must be in the list before request.arguments, which fills the
		 * Anys from the request body using those TypeCodes. For a body of 2 then 3, the result Any
		 * holds 5, and the sum wraps on Java int overflow.
		 */
		public void invoke(ServerRequest request) {
			NVList args = _orb().create_list(2);
			Any a = args.add_value("a", _orb().create_any(), ARG_IN.value).value();
			Any b = args.add_value("b", _orb().create_any(), ARG_IN.value).value();
			a.type(_orb().get_primitive_tc(TCKind.tk_long));
			// Shares the long TypeCode, so both arguments unmarshal as 32-bit values.
			b.type(a.type());
			request.arguments(args);
			Any sum = _orb().create_any();
			sum.insert_long(a.extract_long() + b.extract_long());
			request.set_result(sum);
		}
	}

	/** Prints each receive_request and forwards the operation moved to Hello */
	static class Forwarder extends LocalObject implements ServerRequestInterceptor {
		org.omg.CORBA.Object hello;

		public String name() {
			return "Forwarder";
		}

		public void destroy() {
		}

		public void receive_request_service_contexts(ServerRequestInfo info) {
		}

		/**
		 * Runs before the servant, so a forward for moved replaces the call entirely; its target
		 * is whatever reference main stored in hello.
		 */
		public void receive_request(ServerRequestInfo info) throws ForwardRequest {
			System.out.println("  receive_request " + info.operation() + " on " + info.target_most_derived_interface());
			if (info.operation().equals("moved"))
				throw new ForwardRequest(hello);
		}

		public void send_reply(ServerRequestInfo info) {
		}

		public void send_exception(ServerRequestInfo info) {
		}

		public void send_other(ServerRequestInfo info) {
		}
	}

	public static void main(String[] args) {
		ORB orb = new ORB(args, null);
		// The ORB calls this once per dispatched request (the tests count one lookup per
		// dispatch), so each request prints its own lookup time.
		orb.setPMIServer(new PMIPlugin() {
			public void postObjectReferenceLookup(long millis) {
				System.out.println("  lookup took " + millis + " ms");
			}
		});
		Forwarder forwarder = new Forwarder();
		orb.getInterceptorManager().addServerRequestInterceptor(forwarder);

		ServerDelegate delegate = new ServerDelegate();
		delegate.setOrb(orb);
		ObjectImpl hello = (ObjectImpl) delegate.createObjref(null, new Hello(), orb.getTransportManager().getServerIIOPProfile());
		ObjectImpl adder = (ObjectImpl) delegate.createObjref(null, new Adder(), orb.getTransportManager().getServerIIOPProfile());
		// Must be set before the moved request below, or the ForwardRequest would carry a null
		// target.
		forwarder.hello = hello;
		ObjectKey helloKey = orb.objectToIOR(hello).getProfile().getObjectKeyObject();
		ObjectKey adderKey = orb.objectToIOR(adder).getProfile().getObjectKeyObject();
		System.out.println("Hello is at " + orb.objectToIOR(hello).getProfile());
		// locate returns null for an exported key and throws OBJECT_NOT_EXIST otherwise, so this
		// prints null here.
		System.out.println("locate answers " + delegate.locate(helloKey));

		// Sends greet once per command-line argument. An empty argument takes the exception
		// branch, so dispatch returns null and no body is printed.
		for (int i = 0; i < args.length; i++) {
			CDROutputStream out = new CDROutputStream(orb.getCorbaORB());
			out.write_string(args[i]);
			InputStream reply = dispatch(orb, delegate, helloKey, "greet", out);
			if (reply != null)
				System.out.println("  holds " + reply.read_string());
		}
		CDROutputStream id = new CDROutputStream(orb.getCorbaORB());
		id.write_string("IDL:example/Hello:1.0");
		InputStream reply = dispatch(orb, delegate, helloKey, "_is_a", id);
		System.out.println("  holds " + reply.read_boolean());
		CDROutputStream numbers = new CDROutputStream(orb.getCorbaORB());
		numbers.write_long(2);
		numbers.write_long(3);
		reply = dispatch(orb, delegate, adderKey, "add", numbers);
		System.out.println("  holds " + reply.read_long());
		// Reuses the add arguments. The interceptor forwards moved before the Adder runs, so the
		// reply is LOCATION_FORWARD to Hello.
		dispatch(orb, delegate, adderKey, "moved", numbers);

		// Once Hello is destroyed, its key no longer finds a servant, so this last greet shows how
		// dispatch reports a vanished target.
		delegate.destroyObjref(hello);
		CDROutputStream name = new CDROutputStream(orb.getCorbaORB());
		name.write_string("again");
		dispatch(orb, delegate, helloKey, "greet", name);
	}

	/**
	 * Dispatches a request and prints its reply.
	 * @return the body of a NO_EXCEPTION reply, else null
	 */
	private static InputStream dispatch(ORB orb, ServerDelegate delegate, ObjectKey key, String operation, CDROutputStream args) {
		System.out.println(operation + ":");
		// Outcomes such as servant failures come back as a ServerResponse rather than a thrown
		// exception; the switch then decodes the body layout that each status uses.
		ServerResponse response = delegate.dispatch(new ServerRequestImpl(orb, key, operation, args.getBufferCopy()));
		InputStream in = response.create_input_stream();
		String status = ReplyStatusType_1_2.from_int(response.getReplyStatus()).toString();
		switch (response.getReplyStatus()) {
		case ReplyStatusType_1_2._NO_EXCEPTION:
			System.out.println("  " + status);
			return in;
		case ReplyStatusType_1_2._SYSTEM_EXCEPTION:
			// A system exception body is its repository id followed by the minor code as an
			// unsigned long, printed here in hex.
			System.out.println("  " + status + " " + in.read_string() + " minor " + Integer.toHexString(in.read_ulong()));
			break;
		case ReplyStatusType_1_2._LOCATION_FORWARD:
			// A forward body begins with the target IOR's type id, followed by the host and port
			// of its profile.
			System.out.println("  " + status + " to " + in.read_string() + " at " + in.read_string() + ":" + in.read_long());
			break;
		default:
			// The remaining statuses, such as a user exception, begin with a repository id.
			System.out.println("  " + status + " " + in.read_string());
		}
		return null;
	}
}
