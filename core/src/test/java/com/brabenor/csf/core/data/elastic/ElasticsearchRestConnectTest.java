/*
 * Checks ElasticsearchRestConnect against local HTTP servers on free ports of 127.0.0.1. node()
 * starts a server that answers "/" with a node name, cluster name and version number, and echoes
 * method, URI and body as JSON for any other path. Each server is kept in a list that tearDown
 * stops after every test. The tests expect the connect object to read the cluster name, version
 * and node count from those answers. They also expect it to refuse nodes that mix clusters or
 * versions, and to move past an unreachable first URL to a working one.
 */
package com.brabenor.csf.core.data.elastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * ElasticsearchRestConnect against small local HTTP stand-ins on 127.0.0.1 that answer like an
 * Elasticsearch node: the node information on "/", otherwise an echo of method, URI and body.
 */
public class ElasticsearchRestConnectTest {

    /**
     * Holds the servers started by node() during one test. JUnit 4 builds a new test instance for
     * each test method, so this list starts empty every time.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void tearDown() {
        // A delay of 0 stops each server at once, without waiting for open exchanges.
        servers.forEach(server -> server.stop(0));
    }

    private String node(String clusterName, String version) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default, so tests
        // never clash on a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> answer(exchange, clusterName, version));
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, String clusterName, String version) throws IOException {
        JSONObject json = new JSONObject();
        String uri = exchange.getRequestURI().toString();
        if ("/".equals(uri)) {
            // The name includes the server's own port, so two nodes of one cluster still report
            // different names.
            json.put("name", "node-" + exchange.getLocalAddress().getPort());
            json.put("cluster_name", clusterName);
            JSONObject versionJson = new JSONObject();
            versionJson.put("number", version);
            json.put("version", versionJson);
        } else {
            json.put("method", exchange.getRequestMethod());
            // toString keeps any query string, so assertEcho compares the full request URI.
            json.put("uri", uri);
            json.put("body", read(exchange.getRequestBody()));
        }
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        // Sending the exact byte length makes this a fixed-length response. Closing the stream
        // below completes the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the body in 1024-byte chunks until read reports no further bytes. A request
        // without a body yields an empty string.
        for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String deadUrl() throws IOException {
        // Binding port 0 finds a free port. The socket closes when the try block ends, so nothing
        // in this test listens at the returned URL.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static void assertEcho(JSONObject answer, String method, String uri, String body) {
        // The connect methods are expected to return the node's reply under "data", next to the
        // HTTP status.
        JSONObject data = answer.getJSONObject("data");
        assertEquals(200, answer.getIntValue("status"));
        assertEquals(method, data.getString("method"));
        assertEquals(uri, data.getString("uri"));
        assertEquals(body, data.getString("body"));
    }

    @Test
    public void clusterCheckAndRoundTrip() throws IOException {
        // One string holds two comma-separated URLs. Both nodes report cluster csf and version
        // 5.6.3, which the test expects as format version 5.x and a count of two nodes.
        ElasticsearchRestConnect connect = new ElasticsearchRestConnect(node("csf", "5.6.3") + "," + node("csf", "5.6.3"));
        ElasticsearchRestConnect.EsCluster cluster = connect.getEsCluster();
        assertEquals("csf", cluster.getName());
        assertEquals("5.x", cluster.getFormatVersion());
        assertEquals(2, cluster.getNodes().size());

        assertEcho(connect.doPostByJson("/idx/doc", "{\"a\":1}"), "POST", "/idx/doc", "{\"a\":1}");
    }

    @Test
    public void nodesOfAnotherClusterOrVersionAreRejected() throws IOException {
        String first = node("csf", "2.4.6");
        // The first candidate differs only in cluster name, and the second only in the last part
        // of the version. Each must make the constructor throw.
        for (String other : new String[]{node("other", "2.4.6"), node("csf", "2.4.1")}) {
            try {
                new ElasticsearchRestConnect(first, other);
                fail("a node of another cluster or version must be rejected");
            } catch (RuntimeException expected) {
                // rejected
            }
        }
    }

    @Test(timeout = 20000)
    public void failsOverToBackupUrl() throws Exception {
        String backup = node("csf", "5.6.3");
        // The unreachable URL comes first, so the connect object starts on a node that does not
        // answer. Only the backup is expected among the cluster's nodes.
        ElasticsearchRestConnect connect = new ElasticsearchRestConnect(deadUrl(), backup);
        assertEquals(1, connect.getEsCluster().getNodes().size());
        // Retries every 100 ms while the call throws IOException. The 20000 ms test timeout stops
        // the loop if it never succeeds.
        while (true) {
            try {
                // A GET carries no body, so the echoed body is expected to be the empty string.
                assertEcho(connect.doGet("/idx/doc/1"), "GET", "/idx/doc/1", "");
                return;
            } catch (IOException primaryStillDown) {
                Thread.sleep(100);
            }
        }
    }
}
