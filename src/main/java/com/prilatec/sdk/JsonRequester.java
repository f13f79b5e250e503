/*
 * Fetches ad data and sends tracking pings over HTTP. requestJson downloads a URL, decodes the
 * body as EUC-KR and parses it into a JSONObject. buildUrl and getDeviceInfoUrl derive request
 * URLs from a static serving URL that setServingUrl can replace. TrackingTask sends a response or
 * impression ping off the main thread and keeps only the status code, OrderComparator sorts
 * AdEntry lists by order, and logNetwork writes debug logs under a name looked up from a fixed id
 * table.
 */
package com.prilatec.sdk;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class JsonRequester {
    JSONObject json = null;

    /**
     * requestJson JSON을 요청하고, JSONObject로 파싱하여 리턴한다.
     */
    public JSONObject requestJson(String urlString) {
        try {
            // Spaces become '+' before the URL is parsed; no other character is encoded, so query
            // values must already be URL-safe.
            urlString = urlString.replace(" ", "+");
        } catch (Exception e) {
        }
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        BufferedReader reader;

        try {
            URL url = new URL(urlString);
            httpConnection = (HttpURLConnection) url.openConnection();
            // Five-second limits on connect and read; a timeout throws, the outer catch swallows
            // it, and the method falls through to return json.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);

            //200 OK HTTP_OK :정상적으로 응답된 경우
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only a 200 response is read; any other code disconnects and returns null at
                // once.
                try {
                    is = httpConnection.getInputStream();

                    // The body is decoded as EUC-KR, the same default encoding AdWebView uses.
                    reader = new BufferedReader(new InputStreamReader(is, "EUC-KR"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line terminators, so each line gets "\n" back to keep
                        // tokens on adjacent lines apart.
                        sb.append(line + "\n");
                    }
                    // A body that is not a JSON object makes this constructor throw; the inner
                    // catch swallows it and json is not assigned here.
                    json = new JSONObject(sb.toString());


                } catch (Exception e) {
                } finally {
                    if (is != null)
                        is.close();
                }
            }else{
                if (httpConnection != null) {
                    try {
                        httpConnection.disconnect();
                    } catch (Exception ex) {
                    }
                }

                return null;
            }

        } catch (Exception e) {

        }
        finally {

            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (Exception ex) {
                }
            }

        }

        return json;
    }

    /**
     * Serving endpoint the ad lists are fetched from. setServingUrl points the library at another
     * server (for example a local one); device info goes to the same host.
     */
    private static String servingUrl = "https://compass.adop.cc/serving/mServing.php";

    /**
     * The field is static, so the new URL applies to every later buildUrl and getDeviceInfoUrl
     * call in the process.
     */
    public static void setServingUrl(String url) {
        servingUrl = url;
    }

    /**
     * The device info endpoint, next to the serving endpoint on the same host.
     */
    public static String getDeviceInfoUrl() {
        // The relative name replaces the last path segment: a serving URL ending in
        // /serving/mServing.php resolves to /serving/mDevice.php on the same host. If the serving
        // URL is malformed, the catch returns it unchanged.
        try {
            return new URL(new URL(servingUrl), "mDevice.php").toString();
        } catch (Exception e) {
            return servingUrl;
        }
    }

    // 요청하고자 하는 URL에 대한 획득
    public static String buildUrl(com.prilatec.sdk.AdEntry ae) {

        // The zone id is appended without encoding; requestJson later turns any spaces in it into
        // '+'.
        return servingUrl + "?area_idx=" + ae.getZoneid();
    }

    private static String _LOG_TAG = "ADOP Compass 2.0.0";

    private static String fetchStatusCode(String urlString) {
        String _returnValue = "";
        HttpsURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            // The cast needs an https URL; for an http one it throws, the catch swallows it and
            // the result stays "".
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            // getResponseCode sends the request; a status of 200 is returned as "200", and any
            // failure leaves "".
            _returnValue = String.valueOf(connection.getResponseCode());
        } catch (Exception ex) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return _returnValue;

    }

    /**
     * Each instance sends one tracking ping: doInBackground builds the log URL from the entry's
     * areaidx (z) and advidx (a) and fetches only its status code.
     */
    public static class TrackingTask extends AsyncTask<Void, Void, String> {
        // 0: response, 1: impression

        private AdEntry ad;

        private String type;

        private String jsonString;
        private ContentValues cv;

        public TrackingTask(AdEntry ad, String jsonString, String type,
                            ContentValues cv) {
            this.ad = ad;
            this.jsonString = jsonString;
            this.type = type;
            this.cv = cv;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return fetchTrackingUrl(arg0);
        }

        protected String fetchTrackingUrl(Void... params) {
            String returnValue = "";
            String urlString = "";
            // Type "0" hits the response log and "1" the impression log; any other value sends
            // nothing and returns "", and a null type throws in the switch.
            switch (type) {
                case "0":
                    //1. Response

                    urlString = "https://log2.adop.cc/compass/res?z="+ad.getAreaidx()+"&a="+ad.getAdvidx()+"&adver_type=compass";

                    returnValue = fetchStatusCode(urlString);
                    break;
                case "1":
                    //2. Imp
                    urlString = "https://log2.adop.cc/compass/imp?z="+ad.getAreaidx()+"&a="+ad.getAdvidx()+"&adver_type=compass";
                    returnValue = fetchStatusCode(urlString);
                    break;
                default:
                    break;
            }
            return returnValue;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once doInBackground returns and passes the status string to
            // handleResult.
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            switch (type) {
                case "0":
                    //1. Response

                    break;
                case "1":
                    //2. Imp

                    break;
                default:
                    break;
            }
        }
    }

    // 전달받은 유효탬플릿을 지정한 값을 기준으로 소팅
    public static class OrderComparator implements Comparator<com.prilatec.sdk.AdEntry> {

        @Override
        public int compare(com.prilatec.sdk.AdEntry lhs, com.prilatec.sdk.AdEntry rhs) {

            return orderComparator(lhs, rhs);
        }

        public int orderComparator(com.prilatec.sdk.AdEntry lhs, com.prilatec.sdk.AdEntry rhs) {

            // Orders are whole numbers: a shorter one is smaller, so "2" sorts before "10". A null
            // order on either entry throws.
            if (lhs.getOrder().length() != rhs.getOrder().length()) {
                return lhs.getOrder().length() - rhs.getOrder().length();
            }
            // At equal length, character order matches numeric order for digit strings without
            // leading zeros, e.g. "12" before "19".
            return lhs.getOrder().compareTo(rhs.getOrder());
        }

    }

    public static void logNetwork(String network, String message) {
        String _networkName="none";
        // Ids not in the table log as "none"; a null network throws in the switch.
        switch (network){
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                _networkName="facebook";break;
            case "da598e98-9f71-11e7-8214-02c31b446301":
                _networkName="avocarrot";break;
            case "ea03d8dd-336c-4ad3-880a-8c4eb013a6b5":
                _networkName="mobfox";break;
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                _networkName="cauly";break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                _networkName="google";break;
            case "bd59aee9-8878-11e7-8214-02c31b446301":
                _networkName="linkmine";break;
            case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                _networkName="adop";break;
            case "2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c":
                _networkName="dawin";break;
            default:
                _networkName="none";break;
        }



        Log.d(_LOG_TAG, _networkName + " : " + message);
    }
}
