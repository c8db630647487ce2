/*
 * Holds a single package-visible integer id and nothing else.
 */
package com.ralvetro.base;

public class IdObject {
	int id;

}
