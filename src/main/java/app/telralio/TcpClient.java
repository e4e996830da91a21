package app.telralio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

public class TcpClient {

	public static final String SERVERIP = "203.0.113.10";
	public static final int SERVERPORT = 27666;

	static int COMMAND_NULL = 1000;
	static int COMMAND_LOGIN = 1001;
	static int COMMAND_LISTA_PARTITE = 1002;
	static int COMMAND_STATO_PARTITA = 1003;
	
	OnLineTelralioActivity _telralioActivity;

	volatile int _commandSent = -1;
	BufferedReader in;
	// written by the client's thread, waited for by the callers' loops
	volatile PrintWriter out;
	private OnMessageReceived mMessageListener = null;
	private volatile boolean mRun = false;
	private volatile Socket socket;

	private String serverMessage;
	
	public volatile boolean _bConnect = false;
	
	public volatile String errorMsg = "";
	public volatile String outputMsg = "";
	
	
	OnMessageReceived _listener = new OnMessageReceived() {

		@Override
		public void messageReceived(String message) {
			// stores the server reply for the pending command and,
			// for the game state, forwards it to the OnLineTelralioActivity

			if (message.startsWith("KO")) 
			{
				errorMsg = message.replace("KO ", "");
				outputMsg = errorMsg;
			}
			
			if (_commandSent == COMMAND_LOGIN)
			{								
				if (message.compareTo("OK") == 0)
					_bConnect = true;
				else
					_bConnect = false;				
				// set last: connect() returns as soon as it sees the reply
				outputMsg = message;
			}
			else if (_commandSent == COMMAND_LISTA_PARTITE)
			{
				outputMsg = message;		
			}
			else if (_commandSent == COMMAND_STATO_PARTITA)
			{
				outputMsg = message;		
				
				// Update del gamestate
				if (_telralioActivity != null)
					_telralioActivity.updateGame(outputMsg);
			}
			
			_commandSent = COMMAND_NULL;
		}
	};

	public TcpClient() {
		// constructor of the TcpClient
		// it sets the messageListener for message received

		mMessageListener = _listener;
	}
			
	public void setTelralioActivity(OnLineTelralioActivity telralioActivity) {
		// sets the activity notified of game state updates

		_telralioActivity = telralioActivity;
	}
	
	// callback for the messages received from the server
	public interface OnMessageReceived {
		public void messageReceived(String message);
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	public void sendMessage(String message) {
		
		errorMsg = "";
		outputMsg = "";
		// aggiungo \n altrimenti sulla readline lato server non legge il messaggio
		String localMessage = message + "\n"; 
		
		Calendar nowCalendar = Calendar.getInstance();
		long timeBegin = nowCalendar.getTimeInMillis();		
		long timeNow = nowCalendar.getTimeInMillis();	
		while (out == null && timeNow < (timeBegin + 10000))
		{
			timeNow = Calendar.getInstance().getTimeInMillis();
		}
		
		if (out != null && !out.checkError()) {			
			out.println(localMessage);			
			out.flush();			
		}	
		
	}

	public void stopClient() {
		mRun = false;
		// wakes the client's thread from readLine
		try { if (socket != null) socket.close(); } catch (Exception e) { }
	}
			
	public synchronized void connect(String user, String pass) {
		
		
		_commandSent = COMMAND_LOGIN;
		
		sendMessage("connect " + user + " " + pass);
		
		waitForReply();
	}
	
	/**
	 * wait until outputMsg is not empty, 10 seconds at most
	 */
	private void waitForReply() {
		Calendar nowCalendar = Calendar.getInstance();
		long timeBegin = nowCalendar.getTimeInMillis();		
		long timeNow = nowCalendar.getTimeInMillis();
		
		while (outputMsg.compareTo("") == 0 && timeNow < (timeBegin + 10000))
		{
			timeNow = Calendar.getInstance().getTimeInMillis();
		}
	}
	
	/**
	 * restituisce la lista delle partite aperte 
	 */
	public synchronized String getListaPartite() {		

		_commandSent = COMMAND_LISTA_PARTITE;

		sendMessage("lista_partite");		
		
		// attendo la risposta del server, al massimo 10 secondi
		waitForReply();
		
		return outputMsg;
	}


	/**
	 * @param strId id del game di cui si vuole lo stato
	 */
	public synchronized String getStatoPartita(String strId) {		

		_commandSent = COMMAND_STATO_PARTITA;

		sendMessage("stato_partita " + strId);		
		
		// attendo la risposta del server, al massimo 10 secondi
		waitForReply();
		
		return outputMsg;
	}

	/**
	 * avvio il thread del client
	 */
	public void start() {
		Thread xClientThread = new Thread() {
			public void run() {
				super.run();
				runClient();
			}
		};
		xClientThread.start();
	}

	public void runClient() {

		mRun = true;

		try {
			// -Dtelralio.server=HOST points the client at another game server
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("telralio.server", SERVERIP));
			

			Log.e("TCP Client", "C: Connecting...");

			// create a socket to make the connection with the server
			socket = new Socket(serverAddr, SERVERPORT);
									

			try {

				// send the message to the server
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),
						true);
				
				Log.e("TCP Client", "C: Sent.");

				Log.e("TCP Client", "C: Done.");

				// receive the message which the server sends back
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));

				// in this while the client listens for the messages sent by the
				// server
				while (mRun) {
					
					serverMessage = in.readLine();
					// the server closed the connection
					if (serverMessage == null)
						break;

					if (serverMessage != null && mMessageListener != null) {
						mMessageListener.messageReceived(serverMessage);
					}
					serverMessage = null;

				}

				Log.e("RESPONSE FROM SERVER", "S: Received Message: '"
						+ serverMessage + "'");

			} catch (Exception e) {

				Log.e("TCP", "S: Error", e);

			} finally {
				// the socket must be closed. It is not possible to reconnect to
				// this socket
				// after it is closed, which means a new socket instance has to
				// be created.
				socket.close();
			}

		} catch (Exception e) {

			Log.e("TCP", "C: Error", e);

		}

	}
}
