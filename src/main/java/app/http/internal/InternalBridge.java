/*
 * Declares abstract hooks, reached through one static field, for client operations whose types
 * live elsewhere: adding header lines leniently, getting a stream allocation from a call, pooling
 * and deduplicating connections, reading a response builder's code, applying TLS settings to a
 * socket and starting web-socket calls.
 */
package app.http.internal;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import connection.Connection;
import connection.RouteDatabase;
import connection.StreamAllocation;

import okhttp3.a0_2;
import okhttp3.c0_2;
import okhttp3.e0_2;
import okhttp3.j_2;
import okhttp3.k_2;
import okhttp3.s_2;
import okhttp3.x_2;

/**
 * Abstract access to internal HTTP client operations, held in {@link #instance}.
 */
public abstract class InternalBridge {
  /**
   * Holds null until some code assigns an implementation, so any call through it before then
   * throws NullPointerException.
   */
  public static InternalBridge instance;

  /**
   * This form takes one whole raw line, while the overload below takes name and value separately.
   */
  public abstract void addLenient(s_2.a builder, String line);

  public abstract void addLenient(s_2.a builder, String name, String value);

  public abstract StreamAllocation streamAllocation(okhttp3.e_2 call);

  public abstract Connection connection(j_2 connectionPool, okhttp3.a address,
        StreamAllocation streamAllocation, e0_2 route);

  public abstract boolean isSameAddress(okhttp3.a a, okhttp3.a b);

  public abstract Socket deduplicate(j_2 pool, okhttp3.a address, StreamAllocation streamAllocation);

  public abstract void put(j_2 pool, Connection connection);

  public abstract boolean connectionBecameIdle(j_2 pool, Connection connection);

  public abstract RouteDatabase routeDatabase(j_2 connectionPool);

  public abstract int code(c0_2.a responseBuilder);

  public abstract void apply(k_2 tlsConfiguration, SSLSocket sslSocket,
        boolean isFallback);

  public abstract boolean isInvalidHttpUrlHost(IllegalArgumentException e);

  public abstract okhttp3.e_2 newWebSocketCall(x_2 client, a0_2 request);

}
