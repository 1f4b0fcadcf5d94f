// Stand-in placeholder for the song-recognition endpoint (/file/2.0/music/song/afp); answers 404 until the recognition stand-in replaces it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class AfpHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
