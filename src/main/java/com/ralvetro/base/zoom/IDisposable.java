/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package com.ralvetro.base.zoom;

public interface IDisposable {
	void dispose();
}
