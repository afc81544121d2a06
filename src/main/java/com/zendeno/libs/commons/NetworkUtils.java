/*
 * Static network helpers that run the system ping, send HTTP requests through HttpURLConnection or
 * Apache HttpClient, send Wake-on-LAN magic packets, check a URL's status code and send UDP
 * broadcasts. The methods share no state except the noBodyMethods array, which httpRequest reads.
 * Most failures are caught and passed to WDCore.logException, which prints the stack trace only
 * when debugEnabled is set. The method then returns an empty string, null or false. httpRequest is
 * the exception: connection and write IOExceptions propagate to its caller. Responses from httpGet
 * and httpPost are meant to be read with readResponseBody.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.zendeno.libs.core.WDCore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NetworkUtils {

    /**
     * These are the methods for which httpRequest never writes a body. The match uses
     * case-sensitive equals, so "get" is treated as a method that may carry one.
     */
    public static final String[] noBodyMethods = {"GET", "OPTIONS", "HEAD", "TRACE", "CONNECT"};

    /**
     * Sends five echo requests.
     */
    public static String ping(String target) {
        return ping(target, 5);
    }

    /**
     * Blocks until the ping process closes its standard output and returns all of that output.
     * Standard error and the exit code are not read, and any failure returns "".
     */
    public static String ping(String target, int count) {
        Process mProcess;

        try {
            // A target starting with "-" would be parsed by ping as an option, so it is rejected
            // together with null. The throw is caught below, which makes the method return "".
            if (target == null || target.startsWith("-")) {
                throw new IllegalArgumentException("Invalid ping target.");
            }
            // Passing an argument array runs ping without a shell, so the target reaches it as
            // exactly one argument.
            mProcess = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", String.valueOf(count), target});
            BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();

            return output.toString();

        } catch (Exception e) {
            WDCore.logException(e);
        }

        return "";
    }

    /**
     * Returns the response body as a string. It returns null for CONNECT, and also when the body
     * cannot be read.
     */
    public static String httpRequest(String url, String method, String content, String username, String password) throws IOException {
        String response = null;
        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();

        // CONNECT is answered with null before any request is configured or sent.
        if ("CONNECT".equals(method)) {
            return null;
        }

        httpConnection.setRequestMethod(method);
        // Connect and read timeouts are in milliseconds, so each is 10 seconds.
        httpConnection.setConnectTimeout(10000);
        httpConnection.setReadTimeout(10000);

        // Auth
        if (username != null && password != null) {
            // For example, "user" and "pass" become "user:pass" in the platform default charset,
            // then Base64. NO_WRAP keeps the header value on one line.
            String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            httpConnection.setRequestProperty("Authorization", basicAuth);
        }

        // Content
        boolean useContent = !Arrays.asList(noBodyMethods).contains(method);
        httpConnection.setDoInput(true);

        // A body is written only when content is non-null and the method is not in noBodyMethods.
        // POST with "a=1" writes three UTF-8 bytes, while GET with the same content sends nothing.
        if (content != null && useContent) {
            httpConnection.setDoOutput(true);
            // getOutputStream connects and starts the request, so an IOException here propagates
            // to the caller.
            DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
            dataOutputStream.write(content.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
        }

        try {
            // getInputStream throws for error statuses such as 404. That exception is logged, and
            // the method then returns null instead of the error body.
            response = Conversions.inputStreamToString(new BufferedInputStream(httpConnection.getInputStream()));
        } catch (Exception e) {
            WDCore.logException(e);
        }

        httpConnection.disconnect();
        return response;
    }

    /**
     * Returns the entity text only for status 200. Any other status closes the entity stream and
     * yields null. A null response or entity also ends in null through the catch.
     */
    public static String readResponseBody(HttpResponse response) {
        String result = null;

        try {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                response.getEntity().writeTo(output);
                output.close();
                // toString decodes the bytes with the platform default charset.
                result = output.toString();
            } else {
                // Closes the connection.
                response.getEntity().getContent().close();
            }
        } catch (Exception e) {
            WDCore.logException(e);
        }

        return result;
    }

    /**
     * Builds a new DefaultHttpClient on every call and returns the raw response, or null if
     * building or executing the request fails.
     */
    public static HttpResponse httpGet(String url, String login, String password) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            if (login != null && password != null) {
                Credentials creds = new UsernamePasswordCredentials(login, password);
                // Adds the Basic Authorization header up front, so credentials go with the first
                // request without waiting for a 401 challenge. The false argument means it is not
                // a proxy header.
                get.addHeader(BasicScheme.authenticate(creds, HTTP.UTF_8, false));
            }

            return client.execute(get);
        } catch (Exception e) {
            WDCore.logException(e);
            return null;
        }
    }

    /**
     * Sends params as a URL-encoded form body. A null map is turned into an exception, so the
     * method returns null, while an empty map posts an empty body.
     */
    public static HttpResponse httpPost(String url, HashMap<String, String> params, String login, String password) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            if (params == null) {
                throw new Exception();
            }

            if (!params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Pairs follow HashMap iteration order, so {a=1, b=x y} may encode as
                    // "a=1&b=x+y" or "b=x+y&a=1".
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
            }

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            if (login != null && password != null) {
                Credentials creds = new UsernamePasswordCredentials(login, password);
                post.addHeader(BasicScheme.authenticate(creds, HTTP.UTF_8, false));
            }

            return client.execute(post);
        } catch (Exception e) {
            WDCore.logException(e);
            return null;
        }
    }

    /**
     * Returns at once and sends the packet on a new thread. A bad MAC, unresolved host or socket
     * error is only logged there, and the caller is never told.
     */
    public static void sendWakeOnLan(final String ipAddress, final String macAddress) {
        Thread sendWakeOnLan = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] macBytes = parseMacAddress(macAddress);
                    // magic packet :  {0xff, 0xff, 0xff, 0xff, 0xff, 0xff }
                    byte[] bytes = new byte[6 + 16 * macBytes.length];

                    // The packet is six 0xff bytes followed by the MAC repeated 16 times, which is
                    // 6 + 16 × 6 = 102 bytes.
                    for (int i = 0; i < 6; i++) {
                        bytes[i] = (byte) 0xff;
                    }
                    // With a 6-byte MAC, copies start at offsets 6, 12 and so on up to 96, and the
                    // last copy fills bytes 96 to 101.
                    for (int i = 6; i < bytes.length; i += macBytes.length) {
                        System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
                    }

                    InetAddress inetAddress = InetAddress.getByName(ipAddress);
                    // Sent as UDP to port 9.
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, inetAddress, 9);
                    DatagramSocket socket = new DatagramSocket();
                    socket.send(packet);

                    // Closes the socket
                    socket.close();
                } catch (Exception e) {
                    WDCore.logException(e);
                }
            }

            // Accepts ":" or "-" separators, even mixed, and requires exactly six hex parts. "ff"
            // parses to 255, and the cast stores it as byte -1.
            private byte[] parseMacAddress(String macStr) {
                byte[] bytes = new byte[6];
                String[] hex = macStr.split("(\\:|\\-)");

                // A MAC such as "AA:BB:CC" splits into three parts and is rejected.
                if (hex.length != 6) {
                    throw new IllegalArgumentException("Invalid MAC address.");
                }

                try {
                    for (int i = 0; i < 6; i++) {
                        bytes[i] = (byte) Integer.parseInt(hex[i], 16);
                    }
                } catch (NumberFormatException e) {
                    // Both exceptions reach the catch in run and are only logged.
                    throw new IllegalArgumentException("Invalid hex digit in MAC address.");
                }

                return bytes;
            }
        });

        // SEND PACKET
        sendWakeOnLan.start();
    }

    /**
     * Returns true only when the active network is connected and the response code equals
     * mwdConstantStatusCode. Without a connected network, or on any exception, it returns false.
     * The timeout applies to connecting only, and no read timeout is set.
     */
    @SuppressLint("MissingPermission")
    public static boolean checkUrlStatus(String urlAddress, int mwdConstantStatusCode, int timeout) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) WDCore.getInstance().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            if (connectivityManager != null) {
                info = connectivityManager.getActiveNetworkInfo();
            }
            if (info != null && info.isConnected()) {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(urlAddress).openConnection();
                // Asks the server not to keep the connection alive after this probe.
                httpConn.setRequestProperty("Connection", "close");
                httpConn.setConnectTimeout(timeout);
                httpConn.connect();

                // For example, an expected code of 200 with a reply of 200 gives true, and a reply
                // of 404 gives false.
                return httpConn.getResponseCode() == mwdConstantStatusCode;
            } else {
                // wifi & mobile data are not available
                return false;
            }
        } catch (Exception e) {
            WDCore.logException(e);
        }

        return false;
    }

    /**
     * Returns true once send returns and false on any exception. The message is encoded with the
     * platform default charset.
     */
    public static boolean sendUdpBroadcast(String broadcastAddress, int port, String message) {
        DatagramSocket socket = null;

        try {
            InetAddress address = InetAddress.getByName(broadcastAddress);
            socket = new DatagramSocket();

            // Broadcast must be enabled on the socket before it can send to a broadcast address.
            if (!socket.getBroadcast()) socket.setBroadcast(true);

            byte[] sendData = message.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, port);
            socket.send(sendPacket);
            socket.close();
            return true;
        } catch (Exception e) {
            WDCore.logException(e);
        } finally {
            // Closes the socket when an exception occurs after it was created.
            if (socket != null) {
                socket.close();
            }
        }

        return false;
    }

}
