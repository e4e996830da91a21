// Stand-in for the Telralio game server and its registration page (a game's server, which can't be
// had here): the line protocol that TcpClient speaks and the GET that OnLineRegistratiActivity sends,
// with users and tables kept in memory, on this machine's loopback address only.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelralioServer {
    /** One table: four seats, null when free, and the deck dealt once for it. */
    static class Table {
        final int id;
        final String[] seats = new String[4];
        final List<String> deck = new ArrayList<String>();
        int turno = 0;

        Table(int id) {
            this.id = id;
            for (int suit = 0; suit < 4; suit++)
                for (int value = 1; value <= 10; value++)
                    deck.add(Integer.toString(suit) + value);
            Collections.shuffle(deck);
        }

        int seatOf(String user) {
            for (int s = 0; s < 4; s++)
                if (user != null && user.equals(seats[s]))
                    return s;
            return -1;
        }
    }

    final Map<String, String> users = new HashMap<String, String>();
    final List<Table> tables = new ArrayList<Table>();
    final List<Socket> clients = new ArrayList<Socket>();
    int nextId = 1;
    final ServerSocket lines;
    final HttpServer http;

    public TelralioServer(int linePort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        lines = new ServerSocket();
        lines.setReuseAddress(true);
        lines.bind(new InetSocketAddress(loopback, linePort));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/telralio/register.php", exchange -> {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            byte[] body = register(query.get("user"), query.get("pass")).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The port that the registration page listens on. */
    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
        Thread accept = new Thread(() -> {
            while (!lines.isClosed()) {
                try {
                    Socket client = lines.accept();
                    synchronized (this) {
                        clients.add(client);
                    }
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() throws IOException {
        http.stop(0);
        lines.close();
        for (Socket client : clients)
            client.close();
    }

    public synchronized String register(String user, String pass) {
        if (user == null || user.isEmpty() || pass == null)
            return "KO Dati mancanti";
        if (users.containsKey(user))
            return "KO Nome utente già registrato";
        users.put(user, pass);
        return "OK";
    }

    /** One reply line for each command line; empty lines get none. */
    void serve(Socket client) {
        String[] user = new String[1];
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null)
                if (!line.trim().isEmpty())
                    out.println(reply(line.trim().split("\\s+"), user));
        } catch (IOException e) {
            // the client went away
        }
        leave(user[0]);
    }

    synchronized String reply(String[] words, String[] user) {
        switch (words[0]) {
            case "connect":
                if (words.length < 3 || !words[2].equals(users.get(words[1])))
                    return "KO Utente o password errati";
                user[0] = words[1];
                sit(user[0]);
                return "OK";
            case "lista_partite":
                StringBuilder list = new StringBuilder("OK");
                for (Table t : tables) {
                    list.append(' ').append(t.id);
                    for (String seat : t.seats)
                        list.append(' ').append(seat == null ? "<>" : seat);
                }
                return list.toString();
            case "stato_partita":
                for (Table t : tables)
                    if (words.length > 1 && words[1].equals(Integer.toString(t.id))) {
                        // seats in the asker's order: the asker first, then the next to play
                        int me = Math.max(t.seatOf(user[0]), 0);
                        StringBuilder state = new StringBuilder("OK ").append((t.turno - me + 4) % 4);
                        for (int k = 0; k < 4; k++)
                            for (String card : t.deck.subList((me + k) % 4 * 10, (me + k) % 4 * 10 + 10))
                                state.append(' ').append(card);
                        return state.toString();
                    }
                return "KO Partita inesistente";
            default:
                return "KO Comando sconosciuto";
        }
    }

    /** Seats the user at the first table with a free seat, or at a new one. */
    void sit(String user) {
        for (Table t : tables)
            if (t.seatOf(user) >= 0)
                return;
        for (Table t : tables)
            for (int s = 0; s < 4; s++)
                if (t.seats[s] == null) {
                    t.seats[s] = user;
                    return;
                }
        Table t = new Table(nextId++);
        t.seats[0] = user;
        tables.add(t);
    }

    /** Frees the user's seat; a table left empty is closed. */
    synchronized void leave(String user) {
        for (Table t : new ArrayList<Table>(tables)) {
            int s = t.seatOf(user);
            if (s >= 0)
                t.seats[s] = null;
            boolean empty = true;
            for (String seat : t.seats)
                empty &= seat == null;
            if (empty)
                tables.remove(t);
        }
    }

    public static void main(String[] args) throws IOException {
        int linePort = args.length > 0 ? Integer.parseInt(args[0]) : 27666;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        TelralioServer server = new TelralioServer(linePort, httpPort);
        server.start();
        System.out.println("Telralio stand-in server on 127.0.0.1: lines on " + linePort + ", registration on " + server.httpPort());
    }
}
