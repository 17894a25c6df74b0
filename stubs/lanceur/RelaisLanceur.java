// Stand-in du relais loopback du launcher : 204 à POST /ticket et /vocal avec le bon secret.
package lanceur;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RelaisLanceur {
    /** Les requêtes acceptées, « chemin corps », dans l'ordre. */
    public static final List<String> RECUES = new CopyOnWriteArrayList<>();

    public static HttpServer demarrer(int port, String secret) throws IOException {
        var serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serveur.createContext("/", echange -> {
            String corps = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String chemin = echange.getRequestURI().getPath();
            int code = 404;
            if (!("Bearer " + secret).equals(echange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (echange.getRequestMethod().equals("POST") && List.of("/ticket", "/vocal").contains(chemin)) {
                code = 204;
                RECUES.add((chemin + " " + corps).strip());
                System.out.println("[relais] " + chemin + " " + corps);
            }
            echange.sendResponseHeaders(code, -1);
            echange.close();
        });
        serveur.start();
        return serveur;
    }

    /** {@code <port> <secret>} */
    public static void main(String[] arguments) throws IOException {
        demarrer(Integer.parseInt(arguments[0]), arguments[1]);
        System.out.println("[relais] à l'écoute sur 127.0.0.1:" + arguments[0]);
    }
}
