package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance ID, which needs Google Play services and Google's servers.
 * Issues a token made of this app instance's ID, the sender ID and the scope.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String id = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * Built locally, without Firebase's network fetch or IOException.
	 */
	public String getToken(String senderId, String scope) {
		return id + ":" + senderId + ":" + scope;
	}
}
