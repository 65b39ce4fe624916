/*
 * Lists map actions the view models can request; UNDEFINED is the starting value.
 */
package app.route;

public enum MapAction {

  ACTION_CLEAR,
  ACTION_SELECT,
  ACTION_LOCATE,
  ACTION_SEARCH,
  ACTION_SCROLL,
  UNDEFINED;

}
