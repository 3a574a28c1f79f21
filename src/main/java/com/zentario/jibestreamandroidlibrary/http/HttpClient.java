/*
 * Performs HTTP GET downloads on a new background thread per call and reports the outcome through
 * DownloadCallbacks. That outcome is the UTF-8 body on 200, the status code otherwise, or 0 on an
 * I/O failure. When credentials are given, they are added as headers before connecting, and the
 * stream and connection are released whatever the outcome.
 */
package com.zentario.jibestreamandroidlibrary.http;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wraps all requests JiVE engine will use for downloading.
 */

public class HttpClient {

    public interface DownloadCallbacks {
        public void onSuccess(String response);

        public void onError(int errorCode);
    }

    /**
     * Returns at once; callbacks run on the spawned worker thread, not the caller's thread, so UI
     * work needs to be posted back.
     */
    public static void downloadUrl(final String stringURL, final DownloadCallbacks callbacks, final BasicAuthentication basicAuthentication) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(stringURL);

                    connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                    // Waits up to 30 s to connect, but only 3 s between reads of the response.
                    connection.setReadTimeout(3000);
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    if (basicAuthentication != null) {
                        connection.addRequestProperty(BasicAuthentication.USER_KEY, basicAuthentication.userValue);
                        connection.addRequestProperty(BasicAuthentication.PASSCODE_KEY, basicAuthentication.passcodeValue);
                        connection.addRequestProperty(BasicAuthentication.API_KEY, basicAuthentication.apiValue);
                        connection.addRequestProperty(BasicAuthentication.LANGUAGE_CODE_KEY, basicAuthentication.languageCodeValue);

                        // A null or empty version is skipped, so the header is omitted rather than
                        // sent blank.
                        if (basicAuthentication.versionValue != null && !basicAuthentication.versionValue.isEmpty()) {
                            connection.addRequestProperty(BasicAuthentication.VERSION, basicAuthentication.versionValue);
                        }
                    }
                    // Starts the query
                    connection.connect();

                    int responseCode = connection.getResponseCode();

                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // goes to onError with that code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();

                        String contentAsString = readStream(inputStream);

                        callbacks.onSuccess(contentAsString);

                    } else {
                        callbacks.onError(responseCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callbacks.onError(0);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Reads UTF-8 lines and appends a newline after each, so CRLF endings become newlines and a
     * non-empty body always ends with one. A null stream yields an empty string.
     */
    static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            stringBuilder.append(line).append('\n');
        }

        return stringBuilder.toString();
    }

}
