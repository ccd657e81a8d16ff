/*
 * Sends a UTF-8 request body by HTTP POST and keeps the reply body in a public field. postForm
 * blocks until the reply arrives or a 15-second connect or read timeout runs out, and the caller
 * reads response once it returns true.
 */
package app.emoji;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

	public String response; // Last response body, empty unless http 200
	
	public boolean postForm(String urlString, String parametros) {
		HttpURLConnection http;
		boolean ok = false;
		response = "";
		
		try {
			URL url = new URL(urlString);
			http = (HttpURLConnection)url.openConnection();
			http.setReadTimeout(15000);
			http.setConnectTimeout(15000);
			http.setRequestMethod("POST");
			http.setDoInput(true);
			http.setDoOutput(true);

			OutputStream os = http.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(parametros);
			writer.flush();
			writer.close();
			os.close();
			
			// This call sends the request and waits for the status line.
			int responseCode = http.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(http.getInputStream()));
				String readLine;
				while ((readLine = br.readLine()) != null) {
					// Lines are joined without their line breaks.
					response += readLine;
				}
				br.close();
				// Only a body read to its end counts as success.
				ok = true;
			}
			else {
				response = "";
			}
		}
		catch (IOException e) {
		}
		
		// Any IOException, a timeout included, lands here with ok still false, and response may
		// then hold a partly read body.
		return ok;
	}

}
