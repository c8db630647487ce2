package com.ralvetro.base;

public class Record {

	/**
	 * Package-private, so only com.ralvetro.base classes set it; null until assigned.
	 */
	Studies studies;
}
