/*
 * Covers the online screens against a TelralioServer started on the loopback address at the
 * client's port: login with saved credentials, registration and its form checks, the room's table
 * list, and a client facing a server that never answers. System properties direct the app to the
 * server and its HTTP port before any screen opens. Helpers fill forms and press buttons by
 * position, find views by their place in the layout, and wait for toasts, since server replies
 * come back after the UI thread has moved on. serve, room, rows and silentInsteadOf are shared
 * with the table tests.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import server.TelralioServer;

@RunWith(RobolectricTestRunner.class)
public class OnLineTest {
    TelralioServer server;

    /** Starts the stand-in server on this machine and points the app at it. */
    static TelralioServer serve() throws Exception {
        // The server's HTTP port is read back with httpPort rather than fixed here.
        TelralioServer server = new TelralioServer(TcpClient.SERVERPORT, 0);
        server.start();
        System.setProperty("telralio.server", "127.0.0.1");
        // The web address carries the port the server actually bound.
        System.setProperty("telralio.web", "127.0.0.1:" + server.httpPort());
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server = serve();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    static ActivityController<OnLineLoginActivity> login() {
        return SceltaTest.fromIntro(1, OnLineLoginActivity.class);
    }

    static ActivityController<OnLineRoomActivity> room(String user, String pass) {
        ActivityController<OnLineLoginActivity> login = login();
        // Fills the form, presses the first button to log in, and waits for the room to be
        // started.
        login.get().loginEditText.setText(user);
        login.get().passwordEditText.setText(pass);
        TelralioIntroTest.buttons(login.get().getWindow().getDecorView()).get(0).performClick();
        return Host.next(login, OnLineRoomActivity.class, 5000);
    }

    /** Fills the registration form and presses Registrati. */
    static void register(OnLineRegistratiActivity screen, String user, String pass, String again, boolean accept) {
        // Every field is set on each call, so repeated calls on one screen replace the previous
        // values.
        screen.loginEditText.setText(user);
        screen.passwordEditText.setText(pass);
        screen.confermaPasswordEditText.setText(again);
        conditions(screen).setChecked(accept);
        TelralioIntroTest.buttons(screen.getWindow().getDecorView()).get(0).performClick();
    }

    static void toast(String text) {
        // Polls until the latest toast has this text, failing after 5 s.
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static CheckBox conditions(OnLineRegistratiActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        LinearLayout form = (LinearLayout) content.getChildAt(0);
        // The checkbox is the first child of the third-from-last row of the form, so a change to
        // the layout order breaks this lookup.
        return (CheckBox) ((LinearLayout) form.getChildAt(form.getChildCount() - 3)).getChildAt(0);
    }

    static void conf(String param, String value) {
        // Writes a row straight into the app's conf table, which the login screen reads its fields
        // from.
        new TelralioDbHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into conf values (?, ?)", new String[] {param, value});
    }

    @Test
    public void loginOpensTheRoomOnlyForARegisteredUser() {
        server.register("mario", "segreta");
        conf("username", "mario");
        conf("password", "segreta");
        ActivityController<OnLineLoginActivity> login = login();
        // The saved username and password are filled in when the login opens.
        assertEquals("mario", login.get().loginEditText.getText().toString());
        assertEquals("segreta", login.get().passwordEditText.getText().toString());

        login.get().passwordEditText.setText("sbagliata");
        TelralioIntroTest.buttons(login.get().getWindow().getDecorView()).get(0).performClick();
        // the UI thread does not wait for the server: the answer comes after
        assertNull(ShadowToast.getTextOfLatestToast());
        // A wrong password shows this toast and opens nothing.
        toast("Nessuna connessione");
        assertEquals(null, shadowOf(login.get()).getNextStartedActivity());

        login.get().passwordEditText.setText("segreta");
        TelralioIntroTest.buttons(login.get().getWindow().getDecorView()).get(0).performClick();
        Host.next(login, OnLineRoomActivity.class, 5000);
    }

    @Test
    public void registrationStoresTheUserOrSaysWhyNot() throws Exception {
        ActivityController<OnLineLoginActivity> login = login();
        // The second button starts registration for a result, and the screen is built from that
        // captured intent.
        TelralioIntroTest.buttons(login.get().getWindow().getDecorView()).get(1).performClick();
        OnLineRegistratiActivity screen = Robolectric.buildActivity(OnLineRegistratiActivity.class,
                shadowOf(login.get()).getNextStartedActivityForResult().intent).setup().get();
        register(screen, "luigi", "verde", "verde", true);
        // the UI thread does not wait for the server: the answer comes after
        assertFalse(screen.isFinishing());
        // The success toast comes with the screen finishing itself.
        toast("Registrazione completata");
        assertTrue(screen.isFinishing());
        // The server now rejects the same name, so the user was stored.
        assertTrue(server.register("luigi", "verde").startsWith("KO"));
        // back on the login, the fields come from conf
        shadowOf(login.get()).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("luigi", login.get().loginEditText.getText().toString());
        assertEquals("verde", login.get().passwordEditText.getText().toString());

        // A screen opened on its own, not from the login.
        screen = Robolectric.buildActivity(OnLineRegistratiActivity.class).setup().get();
        register(screen, "luigi", "rosso", "rosso", true);
        toast("Nome utente già registrato");

        server.stop();
        register(screen, "peach", "rosa", "rosa", true);
        // With the server stopped, the failed connection gets its own message.
        toast("Connessione assente");
    }

    @Test
    public void registrationChecksTheFormInOrder() {
        OnLineRegistratiActivity screen = Robolectric.buildActivity(OnLineRegistratiActivity.class).setup().get();
        // The checks run in order, each stopping the form at the first failure.
        register(screen, "", "a", "b", false);
        assertEquals("Inserisci il nome utente", ShadowToast.getTextOfLatestToast());
        // "toad" has 4 characters, one short of the minimum of 5.
        register(screen, "toad", "a", "b", false);
        assertEquals("Il nome utente deve contenere almeno 5 caratteri", ShadowToast.getTextOfLatestToast());
        // 21 characters exceeds the allowed length.
        register(screen, "bowserbowserbowserbow", "a", "b", false);
        assertEquals("Nome utente troppo lungo", ShadowToast.getTextOfLatestToast());
        register(screen, "bowser", "a", "b", false);
        assertEquals("Le password non corrispondono", ShadowToast.getTextOfLatestToast());
        register(screen, "bowser", "a", "a", false);
        assertEquals("Devi leggere e accettare le condizioni del servizio", ShadowToast.getTextOfLatestToast());
        // None of the failed forms reached the server, so this name is still free.
        assertEquals("OK", server.register("bowser", "a"));

        // the red link opens the conditions
        ((LinearLayout) conditions(screen).getParent()).getChildAt(1).performClick();
        assertEquals(OnLineCondizioniActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The room's table rows, under its ScrollView. */
    static LinearLayout rows(OnLineRoomActivity room) {
        ViewGroup content = room.findViewById(android.R.id.content);
        // The rows sit inside the ScrollView that is the third child of the screen's top layout.
        return (LinearLayout) ((ScrollView) ((LinearLayout) content.getChildAt(0)).getChildAt(2)).getChildAt(0);
    }

    static boolean taken(ImageView seat, OnLineGameWidget row) {
        // A taken seat shows the row's unknownBitmap; a free one shows freeSeatBitmap.
        return ((BitmapDrawable) seat.getDrawable()).getBitmap() == row.unknownBitmap;
    }

    static Socket player(TelralioServer server, String name) throws Exception {
        server.register(name, "pw");
        Socket socket = new Socket("127.0.0.1", TcpClient.SERVERPORT);
        // Connects over a raw socket with the connect command and expects OK; the socket stays
        // open to keep the player seated.
        new PrintWriter(socket.getOutputStream(), true).println("connect " + name + " pw");
        assertEquals("OK", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        return socket;
    }

    @Test
    public void theRoomFollowsTheServersTables() throws Exception {
        server.register("mario", "segreta");
        ActivityController<OnLineRoomActivity> room = room("mario", "segreta");
        LinearLayout rows = rows(room.get());
        Host.waitFor(() -> rows.getChildCount() == 1, 5000);
        OnLineGameWidget first = (OnLineGameWidget) rows.getChildAt(0);
        assertEquals("#1", ((TextView) first.getChildAt(0)).getText().toString());
        // The logged-in user holds the first seat and the second seat is free.
        assertTrue(taken(first.user1, first));
        assertSame(first.freeSeatBitmap, ((BitmapDrawable) first.user2.getDrawable()).getBitmap());

        // three more fill the table, a fifth opens another
        java.util.List<Socket> players = new java.util.ArrayList<Socket>();
        for (String name : new String[] {"luigi", "peach", "daisy"})
            players.add(player(server, name));
        Socket fifth = player(server, "wario");
        // The fifth player makes a second table, shown as a second row.
        Host.waitFor(() -> rows.getChildCount() == 2, 6000);
        assertTrue(taken(first.user2, first) && taken(first.user3, first) && taken(first.user4, first));

        // the fifth leaves, the server closes the table, the row goes
        fifth.close();
        Host.waitFor(() -> rows.getChildCount() == 1, 6000);
        // The first row is kept as the same object, not rebuilt.
        assertSame(first, rows.getChildAt(0));
        // The three seated sockets stay referenced and open until the test ends.
        assertEquals(3, players.size());
    }

    @Test
    public void aTableThatGoesAndComesBackIsShownAgain() {
        // The client first lists one table with a single seat, then no tables, then the same table
        // with two seats from then on.
        Queue<String> lists = new ConcurrentLinkedQueue<String>(Arrays.asList("OK 7 mario <> <> <>", "OK"));
        ((myApplication) org.robolectric.RuntimeEnvironment.getApplication())._tcpClient = new TcpClient() {
            @Override
            public String getListaPartite() {
                // poll returns null once the queue is empty, which selects the final list.
                String list = lists.poll();
                return list != null ? list : "OK 7 mario luigi <> <>";
            }
        };
        ActivityController<OnLineRoomActivity> room = Robolectric.buildActivity(OnLineRoomActivity.class).setup();
        LinearLayout rows = rows(room.get());
        Host.waitFor(() -> rows.getChildCount() == 1, 5000);
        Host.waitFor(() -> rows.getChildCount() == 0, 6000);
        Host.waitFor(() -> rows.getChildCount() == 1, 6000);
        OnLineGameWidget row = (OnLineGameWidget) rows.getChildAt(0);
        // The returning row shows the second seat taken, so it follows the newer list.
        assertTrue(taken(row.user2, row));
        room.pause().stop().destroy();
    }

    /** Stops the server and listens on its port without ever answering. */
    static ServerSocket silentInsteadOf(TelralioServer server) throws Exception {
        // The real server must stop before the port can be bound again.
        server.stop();
        // the stopped server's port is free once its accepting thread has let go of it
        ServerSocket[] bound = new ServerSocket[1];
        Host.waitFor(() -> {
            try {
                // Binding throws an IOException while the port is still held, so the wait tries
                // again.
                bound[0] = new ServerSocket(TcpClient.SERVERPORT);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 5000);
        return bound[0];
    }

    @Test
    public void theClientGivesUpOnASilentServerAndStopsWhenItCloses() throws Exception {
        try (ServerSocket silent = silentInsteadOf(server)) {
            // TcpClient threads that already exist are excluded from the count below.
            Set<Thread> line = Host.threadsOf(TcpClient.class);
            TcpClient client = new TcpClient();
            client.start();
            // The client's connection is accepted but never answered.
            Socket accepted = silent.accept();
            FutureTask<String> list = new FutureTask<String>(client::getListaPartite);
            new Thread(list).start();
            // Each request gives up and returns an empty string within 15 s instead of hanging.
            assertEquals("", list.get(15, TimeUnit.SECONDS));
            FutureTask<String> state = new FutureTask<String>(() -> client.getStatoPartita("1"));
            new Thread(state).start();
            assertEquals("", state.get(15, TimeUnit.SECONDS));

            Set<Thread> now = Host.threadsOf(TcpClient.class);
            now.removeAll(line);
            // The client started exactly one thread of its own.
            assertEquals(1, now.size());
            // Closing the server side of the connection must make the client's thread end within 5
            // s.
            accepted.close();
            now.iterator().next().join(5000);
            assertFalse(now.iterator().next().isAlive());
        }
    }
}
