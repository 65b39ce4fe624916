/*
 * Names which end of a route is meant: TO or FROM.
 */
package app.route;

public enum Endpoint  {
  TO,
  FROM;
}
