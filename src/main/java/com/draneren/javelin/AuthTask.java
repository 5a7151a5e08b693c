/*
 * Runs one licence request per execute call on a new background thread, then posts the answer to
 * the main looper, where the listener set at that moment receives it. request builds the form,
 * posts it and folds every outcome, network failures included, into a result, hash and error
 * triple. The callback therefore always gets three non-null strings.
 */
package com.draneren.javelin;

import android.os.Handler;
import android.os.Looper;

import fennotia.javelin.JavelinGlobal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends an authorisation code to the licence service in the background and reports the answer
 * to its listener on the main thread.
 *
 * The request is an HTTP POST of the form fields docId, version, type, code and device to
 * http://host + JavelinGlobal.getServicePath(); the host is JavelinGlobal.getServerHost() unless
 * the system property "javelin.licence.host" names another (host or host:port). The service
 * answers "OK &lt;result&gt; &lt;hash&gt;" when it accepts the code and "ERROR &lt;text&gt;" when
 * it refuses.
 */
public class AuthTask {
	/**
	 * Form field names in the order execute's params must follow; params[i] is sent under
	 * FIELDS[i].
	 */
	private static final String[] FIELDS = { "docId", "version", "type", "code", "device" };

	/**
	 * Read on the main thread when the answer arrives, not when execute is called; if it is null
	 * then, the answer is dropped.
	 */
	private AuthListener listener = null;

	public void setListener(AuthListener listener) {
		this.listener = listener;
	}

	/** Sends docId, version, type, code and device, in this order. */
	public void execute(final String... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] answer = request(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAuthResult(answer[0], answer[1], answer[2]);
						}
					}
				});
			}
		}).start();
	}

	/** The result, hash and error of one request; the error is empty only when accepted. */
	private static String[] request(String[] params) {
		String host = System.getProperty("javelin.licence.host", JavelinGlobal.getServerHost());
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < FIELDS.length; i++) {
				// Each value is URL-encoded; fewer than five params throws
				// ArrayIndexOutOfBoundsException, which the catch below reports as an unreachable
				// service.
				form.append(i == 0 ? "" : "&").append(FIELDS[i]).append('=').append(URLEncoder.encode(params[i], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + JavelinGlobal.getServicePath()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 returns here without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new String[] { "", "", "The licence service answered " + JavelinGlobal.getHttpStatusText(connection.getResponseCode()) };
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(body);
			}
			String answer = body.toString("UTF-8").trim();
			// A limit of three keeps spaces inside the hash: "OK 42 ab cd" gives result "42" and
			// hash "ab cd", while "OK 42" has only two words and falls through to the unreadable
			// message.
			String[] words = answer.split(" ", 3);
			if (words[0].equals("OK") && words.length == 3) {
				return new String[] { words[1], words[2], "" };
			}
			if (words[0].equals("ERROR") && words.length > 1) {
				return new String[] { "", "", answer.substring("ERROR ".length()) };
			}
			return new String[] { "", "", "The licence service's answer could not be read." };
		} catch (Exception e) {
			return new String[] { "", "", "The licence service could not be reached: " + e.getLocalizedMessage() };
		}
	}
}
