/*
 * Sends a POST to a caller-given URL, but only after asking a fixed check URL whether the server
 * is under maintenance. requestServer makes both round trips in order. It leaves the last response
 * body in a static field, which getResponseArray and getResponseObject parse afterwards. It also
 * clears a static available flag, which isAvailable exposes, while a call runs. Dialogs and toasts
 * go through the caller's Handler, so they appear on that handler's thread.
 */
package app.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCheck {
    /**
     * Defers each check to the platform default verifier, fetched at verification time.
     */
    static final HostnameVerifier hostnameVerifier;
    private static String serverCheckUrl;
    private static boolean available;
    /**
     * After a maintenance stop this holds the check response, not a real one.
     */
    private static String responseContent;

    static {
        serverCheckUrl = "http://www.sampleapp.example/mobile/serverCheck.asp";
        available = true;
        hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Returns false only when the check reports maintenance or a URL is malformed; I/O errors on
     * the real request still return true with an empty body.
     */
    public static boolean requestServer(final String requestUrl, final String postBody, final Context context, final Handler handler) {
        StringBuilder responseBuilder = new StringBuilder();
        HttpURLConnection connection;
        OutputStream os = null;
        BufferedReader br = null;
        URL url;
        boolean result = true;

        // Cleared first so isAvailable reports false across both requests.
        available = false;
        AppUtil.logVerbose(serverCheckUrl);

        try {
            // server check
            url = new URL(serverCheckUrl);
            // For https the default socket factory is reinstalled and this class's verifier
            // attached; plain http skips both.
            if (url.getProtocol().toLowerCase().equals("https")) {
                initSslContext();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(hostnameVerifier);
                connection = https;
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            if (connection != null) {
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setDefaultUseCaches(false);

                // Opening and flushing without writing sends the check as a POST with an empty
                // body.
                os = connection.getOutputStream();

                // 점검 요청에는 요청 파라메터를 싣지 않는다 (평문 HTTP)
                os.flush();

                // A status other than 200 leaves the builder empty, so the JSON parse below throws
                // JSONException, which is caught and lets the real request go ahead.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    while (true) {
                        String line = br.readLine();

                        if (line == null) break;
                        responseBuilder.append(line + "\n");
                    }
                }

                connection.disconnect();

                // response를 content에 저장
                responseContent = responseBuilder.toString();

                AppUtil.logVerbose("responseContent - " + responseContent);

                // 점검 사용 여부
                String stateVal = new JSONObject(responseContent).getString("state");
                // A state of "1" means maintenance: the dialog is queued and the call ends before
                // the real request, with available set back to true.
                if (stateVal.equals("1")) {
                    showMaintenanceDialog(context, handler);
                    available = true;
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            // A malformed check URL is handled like maintenance and ends the call with false.
            showMaintenanceDialog(context, handler);
            System.out.println("JSONE MalformedURLException occured");
            return false;
        } catch (ProtocolException e) {
            // Protocol, I/O and JSON errors on the check, including a body without a state field,
            // are only logged, and control falls through to the real request.
            System.out.println("JSONE ProtocolException occured");
        } catch (IOException e) {
            System.out.println("IOException occured");
        } catch (JSONException e) {
            System.out.println("JSONE IOException occured");
        } finally {
            // Stringbuilder의 사용이 끝난 후 메모리 재할당
            responseBuilder.setLength(0);

            // Runs on the early returns too; emptying the builder gives the real response a blank
            // buffer.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("IOException 예외 발생");
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    System.out.println("IOException 예외 발생");
                }
            }
        }

// 서버 점검 완료되면 실제 request 실행
        try {
            // 실제 request
            AppUtil.logVerbose(requestUrl);

            url = new URL(requestUrl);
            if (url.getProtocol().toLowerCase().equals("https")) {
                initSslContext();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(hostnameVerifier);
                connection = https;
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            if (connection != null) {
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setDefaultUseCaches(false);

                // getBytes uses the platform default charset; a null postBody throws
                // NullPointerException, which reaches the generic catch and shows the
                // network-error toast.
                os = connection.getOutputStream();

                // 요청 파라메터 전달
                os.write(postBody.getBytes());
                os.flush();

                // A status other than 200 leaves responseContent empty, so both getters then
                // return null.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    while (true) {
                        String line = br.readLine();

                        if (line == null) break;
                        responseBuilder.append(line + "\n");
                    }
                }

                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // Only this path sets result to false, and it also shows the maintenance dialog.
            showMaintenanceDialog(context, handler);
            System.out.println("JSONE MalformedURLException occured");
            result = false;
        } catch (ProtocolException e) {
            System.out.println("JSONE ProtocolException occured");
        } catch (IOException e) {
            System.out.println("IOException occured");
        } catch (Exception e) {
            // Any other exception posts a short network-error toast to the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "네트워크 오류입니다. 네트워크 상태를 확인하시고 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on every path, so available always ends true and responseContent holds whatever
            // was read.
            available = true;
            responseContent = responseBuilder.toString();
            AppUtil.logVerbose(responseContent);

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("IOException 예외 발생");
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    System.out.println("IOException 예외 발생");
                }
            }
        }

        return result;
    }

    /**
     * Builds a notice the user cannot dismiss by cancelling; its one button opens the site in a
     * browser and then ends the process with System.exit(0). Only show() is posted to the handler.
     */
    private static void showMaintenanceDialog(final Context context, Handler handler) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("점검안내");
        ad.setMessage("현재 서버점검중입니다.\r\n자세한 내용은 홈페이지에서 확인가능합니다.");
        ad.setCancelable(false);
        ad.setNeutralButton("확인", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.sampleapp.example"));
                context.startActivity(intent);

                System.exit(0);
            }
        });
        final AlertDialog.Builder finalAd = ad;
        handler.post(new Runnable() {
            public void run() {
                finalAd.show();
            }
        });
    }

    /**
     * Returns null when the stored body is not a JSON array, for example an empty or object-shaped
     * response.
     */
    public static JSONArray getResponseArray() {
        JSONArray json = null;
        try {
            json = new JSONArray(responseContent);
        } catch (JSONException e) {
            System.out.println("JSONException 예외 발생");
        }
        return json;
    }

    /**
     * After a maintenance stop this returns the parsed check response.
     */
    public static JSONObject getResponseObject() {
        JSONObject json = null;
        try {
            json = new JSONObject(responseContent);
        } catch (JSONException e) {
            System.out.println("JSONException 예외 발생");
        }
        return json;
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Installs a new TLS socket factory as the process-wide default before each https connection;
     * on failure it only logs and leaves the previous default in place.
     */
    private static void initSslContext() {
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException 예외 발생");
        } catch (KeyManagementException e) {
            System.out.println("KeyManagementException 예외 발생");
        }

    }
}
