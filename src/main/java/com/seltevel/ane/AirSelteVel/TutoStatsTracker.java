/*
 * Reports notification events to a stats endpoint. The two notification hooks build a
 * semicolon-separated event string from the caller's prefix, a local timestamp, the event name and
 * the id, then pass it to TrackEvent. TrackEvent deflates the string through compressData and
 * POSTs the result as a multipart file upload on a low-priority background thread. Calls return at
 * once, and network failures are only logged and never reach the caller.
 */
package com.seltevel.ane.AirSelteVel;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;

public class TutoStatsTracker {

	public static void onNotificationShown(String path, String prefix, int notification_id) {
		// With prefix "p" and id 3, the event reads
		// p;t=<time>;e=notification_shown;notification_id=3; and the clicked variant differs only
		// in the e= value.
		TutoStatsTracker.TrackEvent(path, prefix + ";t=" + getDate() + ";e=notification_shown;notification_id=" + notification_id + ";");
	}
	
	public static void onNotificationClicked(String path, String prefix, int notification_id) {
		TutoStatsTracker.TrackEvent(path, prefix + ";t=" + getDate() + ";e=notification_clicked;notification_id=" + notification_id + ";");
	}
	
	public static void TrackEvent(String path, String event){
		final String final_path = path;
		
		// Compression runs on the caller's thread before the sender starts; a null result means
		// nothing is sent.
		final byte[] data = compressData(event);
		
		if(data == null) return;

		// Each event gets its own new thread, and nothing joins, reuses or limits these threads.
		Thread send = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					// Define Strings Settings
					String boundary = "oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp";
					String crlf = "\r\n";
					String hyphens = "--";

					HttpURLConnection connection = null;
					try {
						URL url = new URL(final_path);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setDoInput(true);
						connection.setUseCaches(false);
						connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

						DataOutputStream request = new DataOutputStream(
								connection.getOutputStream());
						// The body is a single form part: the opening boundary line, the part
						// header, a blank line, the compressed bytes, and then the closing
						// boundary with trailing hyphens.
						request.writeBytes(hyphens + boundary + crlf);
						request.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\"file.jpg\"" + crlf);
						request.writeBytes(crlf);

						// Write the raw file
						request.write(data);

						// Finish
						request.writeBytes(crlf);
						request.writeBytes(hyphens + boundary + hyphens + crlf);
						request.flush();
						request.close();
						// Send the request and read the response from the server
						connection.getResponseCode();

						// The response text is collected but never used; an error status makes
						// getInputStream throw an IOException, which the handler below logs.
						BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

						String inputLine;
						StringBuffer response = new StringBuffer();

						while ((inputLine = in.readLine()) != null) {
							response.append(inputLine);
						}
						in.close();
						Logger.d("AirSelteVel", "TutoStatsTracker:Success");
					} catch (MalformedURLException e) {
						Logger.d("AirSelteVel", "TutoStatsTracker:MalformedURLException: " + e.getMessage());
					} catch (IOException ioe) {
						Logger.d("AirSelteVel", "TutoStatsTracker:IOException: " + ioe.getMessage());
					} finally {
						// Runs whether the upload succeeded or failed, releasing the connection in
						// both cases.
						if(connection != null) connection.disconnect();
					}

				} catch (Exception e) {
					Logger.d("AirSelteVel", "TutoStatsTracker:Exception: " + e.getMessage());
				}

			}
		});
		send.setPriority(Thread.MIN_PRIORITY);
		send.start();
	}

	private static String getDate(){
		Date date = new Date();
		// The pattern carries no zone, so the timestamp is the device's local time with no offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
		return sdf.format(date);
	}
	
	private static byte[] compressData(String data){
		// aux is a 100-byte scratch buffer that deflate refills on each pass, and each filled
		// chunk is appended to compressed.
		byte aux[] = new byte[100];
		byte result[] = null;
		
		int countCompressedData = 0;
		try {
			byte input[] = data.getBytes("UTF-8");
			Deflater compressor = new Deflater();
			compressor.setInput(input);
			compressor.finish();
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			// Because finish() was called first, the loop drains the whole output; a 250-byte
			// deflated result arrives as chunks of 100, 100 and 50.
			while (!compressor.finished()) {
				countCompressedData = compressor.deflate(aux); // returns the number of compressed bytes
				compressed.write(aux, 0, countCompressedData);
			}
			compressor.end();
	
			String dataSending = "zsize=" + String.valueOf(aux.length) + ";";
	
			byte[] compressed_size = dataSending.getBytes("UTF-8");
	
			// Sized as header bytes plus all the bytes deflate wrote, chunk by chunk through the
			// 100-byte buffer.
			result = new byte[compressed_size.length + compressed.size()];
	
			// The result is the ASCII header text followed directly by the zlib-format deflate
			// stream, with no separator beyond the header's semicolon.
			System.arraycopy(compressed_size, 0, result, 0, compressed_size.length);
			System.arraycopy(compressed.toByteArray(), 0, result, compressed_size.length, compressed.size());
	
		} catch (UnsupportedEncodingException e) {
			Logger.d("AirSelteVel", "TutoStatsTracker:UnsupportedEncodingException: " + e.getMessage());
			// UTF-8 is a standard charset on every Java platform, so this null return is not
			// reached in practice.
			return null;
		}
	
		return result;
	}
}
