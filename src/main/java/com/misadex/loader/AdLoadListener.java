/*
 * Adds nothing to AdLoadCallback; it is a second name for it.
 */
package com.misadex.loader;

public interface AdLoadListener extends AdLoadCallback {
}
