/*
 * Stand-in for the app's backend, run on this machine: the resource server, the default ("api") and
 * "node" REST clients, the files it was sent, and the socket.io server. It answers from the data
 * files in stubs/server/data and from what the app saved since it started; nothing is canned.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.socket.engineio.server.EngineIoServer;
import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

public class StubServer {

    /** The port the app's resource_server_url setting names. */
    public static final int DEFAULT_PORT = 8085;

    public final Store store;
    public final SocketHub socket;
    public final ChatHub chat;
    public final CallHub calls;
    public final GroupHub groups;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Server jetty;
    private final EngineIoServer engineIo = new EngineIoServer();
    private final File uploads;

    private StubServer(int port, File data) throws Exception {
        store = new Store(data);
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                engineIo.handleRequest(req, resp);
            }
        }), "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // An uploaded file, else a document the data files name (stubs/server/data/files).
                String name = new File(req.getPathInfo()).getName();
                File file = new File(uploads, name).isFile() ? new File(uploads, name) : new File(data, "files/" + name);
                if (!file.isFile()) {
                    resp.sendError(404);
                    return;
                }
                resp.setContentType(req.getServletContext().getMimeType(file.getName()));
                Files.copy(file.toPath(), resp.getOutputStream());
            }
        }), "/files/*");
        ServletHolder api = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                answer(req, resp);
            }
        });
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(uploads.getPath()));
        context.addServlet(api, "/*");
        jetty.setHandler(context);
        socket = new SocketHub(engineIo, store);
        chat = new ChatHub(this);
        calls = new CallHub(this);
        groups = new GroupHub(this);
        AccountApi.register(this);
        DashboardApi.register(this);
        RegistrationApi.register(this);
        IntakeApi.register(this);
        ClinicalApi.register(this);
        RecordsApi.register(this);
        AppointmentApi.register(this);
        DirectoryApi.register(this);
        VerifyApi.register(this);
        VitalsApi.register(this);
        StethApi.register(this);
        jetty.start();
    }

    /** Starts the server on 127.0.0.1:port with the data files in stubs/server/data. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public void stop() throws Exception {
        socket.stop();
        engineIo.shutdown();
        jetty.stop();
    }

    /** This server's address, as the resource answers hand it out: http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/";
    }

    /** Registers the answer to a call of one client ("resource", "api" or "node"). */
    public void on(String client, String method, Handler handler) {
        handlers.put(client + "/" + method, handler);
    }

    /** The answer registered for a call of one client ("resource", "api" or "node"), or null. */
    public Handler handler(String client, String method) {
        return handlers.get(client + "/" + method);
    }

    /** Keeps an uploaded file and returns the address it is served back from. */
    public String keep(Part part) throws IOException {
        String name = System.nanoTime() + "_" + new File(part.getSubmittedFileName()).getName();
        part.write(new File(uploads, name).getPath());
        return url() + "files/" + name;
    }

    private void answer(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        Handler handler = handlers.get(path);
        if (handler == null) {
            resp.sendError(404, "No such call: " + path);
            return;
        }
        String client = path.substring(0, path.indexOf('/'));
        Reply reply;
        try {
            reply = handler.handle(new Request(this, req));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail("Server error: " + e.getMessage());
        }
        Map<String, Object> body = new HashMap<>();
        // The resource and node clients take "100" for success, the default client "200".
        body.put("code", reply.code != null ? reply.code : client.equals("api") ? "200" : "100");
        body.put("status", reply.status);
        body.put("data", reply.data);
        if (reply.ispasstrue != null) body.put("ispasstrue", reply.ispasstrue);
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().write(gson.toJson(body));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Server stand-in at " + server.url());
        server.jetty.join();
    }
}
