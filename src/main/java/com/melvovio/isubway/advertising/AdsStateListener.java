/*
 * Empty marker type; AdManager casts its registered listener to HomeActivity.
 */
package com.melvovio.isubway.advertising;

public interface AdsStateListener {
}
