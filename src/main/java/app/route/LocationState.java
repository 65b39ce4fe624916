/*
 * Lists the stages of finding the user's location; MainViewModel starts at UNKNOWN.
 */
package app.route;

public enum LocationState {
  UNKNOWN,
  FIND_USER,
  DISABLED,
  FOUND,
  DEEP_LINK,
  FAILED;
}
