package com.ibm.rmi;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.Profile;

import org.omg.CORBA.portable.OutputStream;

/**
 * The object reference of a servant exported from this ORB: its type id and one profile.
 */
public class IOR implements com.ibm.CORBA.iiop.IOR {
	private final String typeId;
	private final Profile[] profiles;

	public IOR(ORB orb, String typeId, Profile serverProfile, ObjectKey objectKey, Object servant) {
		this.typeId = typeId;
		profiles = new Profile[] { new Profile(serverProfile.getHost(), serverProfile.getPort(), objectKey) };
	}

	public Profile getProfile() {
		return profiles[0];
	}

	public Profile getProfile(int index) {
		return profiles[index];
	}

	/**
	 * Writes the type id, host, port and object key.
	 */
	public void write(OutputStream out) {
		byte[] key = profiles[0].getObjectKeyObject().getBytes();
		out.write_string(typeId);
		out.write_string(profiles[0].getHost());
		out.write_long(profiles[0].getPort());
		out.write_long(key.length);
		out.write_octet_array(key, 0, key.length);
	}
}
