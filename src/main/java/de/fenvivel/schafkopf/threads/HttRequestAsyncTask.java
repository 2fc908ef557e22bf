/*
 * Performs one HTTP GET on a background thread and reports the body text or an error message to
 * the subclass. doInBackground builds the URL and either reads the response into the private
 * message field or sets the private error field. onPostExecute then passes both fields to
 * onFinished on the UI thread. The 3000 ms limit applies separately to connecting and to reading.
 */
package de.fenvivel.schafkopf.threads;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class HttRequestAsyncTask extends AsyncTask<Void, String, Void> {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private final static int timeout = 3000;
    private String adress;
    private String error = null;
    private String message = null;
    private Context context;

    public HttRequestAsyncTask(Context context, String adress) {
        this.context = context;
        this.adress = adress;
    }

    /**
     * True while the task status is RUNNING and no cancel has been requested; pending and finished
     * tasks report false.
     */
    public boolean isRunning() {
        return (getStatus() == AsyncTask.Status.RUNNING && !isCancelled());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void[] v) {
        String request;
        // Prefix "http://www." if no protocol is given
        try {
            request = adress;
            if (!adress.matches("https?://.*")) {
                request = "http://www.".concat(adress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            // Read HTTP Response
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    response.append(line).append("\n");
                }
                input.close();
            } else {
                // The status code is appended to the text, for example 404, and message stays null
                // because nothing was read.
                error = "Fehler mit Statuscode " + responseCode;
            }
        } catch (SocketTimeoutException e) {
            error = "Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung";
        } catch (MalformedURLException e) {
            error = "Ungültiger Suchbegriff - Verwenden sie keine Sonderzeichen";
        } catch (IOException e) {
            error = "Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung";
        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            // Skipped when openConnection failed, since connection is then still null.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    error = e.getMessage();
                }
            }
        }

        // Set message without the trailing line break
        if (!response.toString().equals("")) {
            // Only the final line break added by the read loop is cut: lines a and b give
            // "a\nb\n", which becomes "a\nb".
            message = response.toString().substring(0, response.toString().length() - 1);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... value) {
        super.onProgressUpdate(value);
        System.out.println(value);

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A null or empty message without an error of its own gets "Unknown error", so onFinished
        // always receives a non-null error whenever message is null or empty.
        if (error == null && (message == null || message.isEmpty())) error = "Unknown error";
        onFinished(message, error);
    }

    /**
     * Runs on the UI thread after doInBackground, so subclasses may update views here.
     */
    protected abstract void onFinished(String message, String error);

}
