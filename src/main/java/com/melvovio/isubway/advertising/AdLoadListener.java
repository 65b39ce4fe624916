package com.melvovio.isubway.advertising;

/**
 * Declares no methods. AdManager keeps one in a static field.
 */
public interface AdLoadListener {
}
