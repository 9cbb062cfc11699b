package app.libversion;

/** Gives the user-agent string of the libraries present. */
public interface UserAgentProvider {
  String getUserAgent();
}
