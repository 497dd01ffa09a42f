/*
 * Thread that runs a minimal HTTP server for one document. The constructor wires an HttpService
 * with date, server, content and connection-control response interceptors. Every path is routed to
 * a single PdfRequestHandler. run binds the first IPv4 address of the first network interface on
 * port 8080 and handles one request per accepted connection before shutting that connection.
 * stopServer clears the running flag and closes the socket to unblock accept.
 */
package pdf.server;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class PdfServer extends Thread {

    private InetAddress address;
    private int port;
    /**
     * Volatile so that stopServer, on another thread, sees the socket created in run.
     */
    private volatile ServerSocket serverSocket;
    /**
     * Volatile so the accept loop sees the change stopServer makes.
     */
    private volatile boolean running = true;
    private BasicHttpProcessor processor = new BasicHttpProcessor();
    private BasicHttpContext httpContext = new BasicHttpContext();
    private HttpService httpService;
    private HttpRequestHandlerRegistry handlerRegistry;
    private PdfRequestHandler requestHandler;

    public PdfServer(Context context) {
        super("PDF serving thread");
        this.processor.addInterceptor(new ResponseDate());
        this.processor.addInterceptor(new ResponseServer());
        this.processor.addInterceptor(new ResponseContent());
        this.processor.addInterceptor(new ResponseConnControl());

        this.httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        this.handlerRegistry = new HttpRequestHandlerRegistry();
        this.requestHandler = new PdfRequestHandler(context);

        // The "*" pattern matches any request path, so all requests reach the same handler.
        this.handlerRegistry.register("*", requestHandler);
        this.httpService.setHandlerResolver(handlerRegistry);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPdfUri(Uri uri) {
        requestHandler.setUri(uri);
    }

    public void stopServer() {
        this.running = false;
        // Read once into a local so the null check and the close act on the same socket.
        ServerSocket socket = this.serverSocket;
        if (socket == null) {
            return;
        }
        try {
            // Closing makes a blocked accept throw. The inner catch logs that, and the loop then
            // sees running is false and exits.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here, since the thread was built with a name only and no
        // Runnable.
        super.run();
        try {
            NetworkInterface networkInterface = NetworkInterface.getNetworkInterfaces().nextElement();
            Enumeration addrs = networkInterface.getInetAddresses();

            while(addrs.hasMoreElements()) {
                InetAddress addr = (InetAddress)addrs.nextElement();
                // Stops at the first IPv4 address. If there is none, address stays null, and a
                // null bind address makes ServerSocket listen on all local addresses.
                if(addr instanceof Inet4Address) {
                    this.address = addr;
                    break;
                }
            }

            // Backlog of 1, so at most one pending connection is queued while another is being
            // served.
            this.serverSocket = new ServerSocket(8080, 1, this.address);

            while(this.running) {
                try {
                    //block waiting for incoming connections
                    Socket socket = this.serverSocket.accept();
                    if(socket != null) {
                        DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                        try {
                            conn.bind(socket, new BasicHttpParams());
                            // Only one request is handled per connection. The finally block shuts
                            // the connection even if handling throws, so connections are never
                            // kept alive.
                            this.httpService.handleRequest(conn, this.httpContext);
                        } finally {
                            conn.shutdown();
                        }
                    }
                } catch (IOException e) {
                    // Errors on one connection are only logged, and the loop goes on to the next
                    // accept.
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // A failure to find the interface or open the socket ends the thread.
            e.printStackTrace();
        }
    }
}
