/*
 * Serializable base type that gives every subclass one long persistence key, which its accessors
 * store and return unchanged.
 */
package com.ralvetro.base.mo;

import java.io.Serializable;

public class MobileObject implements Serializable {

	private static final long serialVersionUID = -169924557014245201L;

	private long persistenceKey;

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

}
