/*
 * Lists the Parse server base URLs; the array holds one entry.
 */
package pl.rendator.rendator;

public final class ParseServers {
  public static final String[] serverUrls = {"https://parse.server.example/parse/"};
}
