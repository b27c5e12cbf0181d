// Stand-in for the business system: it only receives the print callbacks that this service forwards.
// Run from the project root: java stubs/CallbackServer.java (port 8081, as print.callback says).
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class CallbackServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(8081), 0);
        server.createContext("/app/rest/v2/services/sct_LablePrintService/generateCallBack", exchange -> {
            System.out.println(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("callback stand-in listening on 8081");
    }
}
