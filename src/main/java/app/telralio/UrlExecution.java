package app.telralio;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlExecution {


	static String exec(String strUrl)
	{
		/* istanzio gli oggetti per la richiesta HTTP */
		// 1. istanzio il client HTTP (DefaultHttpClient)
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// 2. istanzio l'oggetto per la richiesta in GET (in GET devo specificare eventuali parametri in querystring)
		HttpGet httpget = new HttpGet(strUrl);
		
		
		// se riesco a creare l'oggetto
		if( httpclient != null && httpget != null )
		{
			// faccio la richiesta GET al server
			try {
				HttpResponse response = httpclient.execute( httpget );  // eseguo la richiesta GET
				// prendo il contenuto della risposta
				BufferedReader in = new BufferedReader(
										new InputStreamReader(
												response.getEntity().getContent(), "ISO-8859-1"
											)
									);
				
				StringBuffer sb = new StringBuffer("");
				String line1 = "";
				
				if( sb != null && in != null )
				{
					while ((line1 = in.readLine()) != null) {
						   sb.append(line1);
					}
					in.close();
					String ResponseText = sb.toString();
					
					if( ResponseText != null && ResponseText.length() > 0 )
						return ResponseText;
				}
			} 
			catch (Exception e) {

			}
			finally {
				// chiude la connessione e il suo stream anche dopo un errore
				httpclient.getConnectionManager().shutdown();
			}
		
		}
		return null; 
	}
}
