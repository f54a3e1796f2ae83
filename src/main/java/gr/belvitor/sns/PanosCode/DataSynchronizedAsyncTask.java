/*
 * Runs a list of named server requests on a background thread and reports them to one callback.
 * doInBackground goes through the request names in order and calls the matching helper with the
 * shared input strings. Each helper POSTs to the service and turns the JSON reply into a result
 * string or a failure marker. Progress labels from publishProgress and the final result both reach
 * the same TaskCompleted.status method on the UI thread, so the callback must tell them apart by
 * content.
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gr.belvitor.sns.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSynchronizedAsyncTask extends AsyncTask<String, String, String> {
    private TaskCompleted _taskCompleted;
    private Context _ctx;
    private String[] _reqlst;
    /**
     * Base address that every request path is appended to.
     */
    private String _urltxt = "https://api.example";
    private String resp;

    public DataSynchronizedAsyncTask(Context activity, String[] reqlst, TaskCompleted callback) {
        this._ctx = activity;
        this._taskCompleted = callback;
        _reqlst = reqlst;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... inparams) {
        try {
            String ret = "SUCCESS";

            // Each name overwrites ret, so the task returns the result of the last request that
            // ran. With an empty list, or only unknown names, it returns "SUCCESS". All requests
            // share inparams: for {"CHECKUSER","CHECKSALES"}, inparams[0] is the email for the
            // first request and the device for the second.
            for (String method : _reqlst) {
                if (method.equals("REGISTER")) {
                    ret = requestRegister(inparams[0]);
                    // For the first four helpers, an empty string stands for any failure. It
                    // becomes "FAILED" and stops the remaining requests.
                    if (ret.equals("")) {
                        ret = "FAILED";
                        break;
                    }
                }
                if (method.equals("CANCEL_REGISTER")) {
                    ret = cancelRegister(inparams[0]);
                    if (ret.equals("")) {
                        ret = "FAILED";
                        break;
                    }
                }

                if (method.equals("CHECKUSER")) {
                    ret = checkEmail(inparams[0]);
                    if (ret.equals("")) {
                        ret = "FAILED";
                        break;
                    }
                }

                if (method.equals("CHECKSALES")) {
                    // CHECKSALES, NEWS and PURCHASE read two inputs. With fewer, the index
                    // exception is caught below and the task returns "FAILED".
                    ret = checkAvailableProducts(inparams[0], inparams[1]);
                    if (ret.equals("")) {
                        ret = "FAILED";
                        break;
                    }
                }

                if (method.equals("NEWS")) {
                    ret = checkNews(inparams[0], inparams[1]);
                    // NEWS and PURCHASE report failure as a string starting with "FAILED", which
                    // is passed on unchanged so the caller can read the reason.
                    if(ret.startsWith("FAILED")){
                        break;
                    }
                }

                if (method.equals("PURCHASE")) {
                    ret = sendPurchase(inparams[0], inparams[1]);
                    if(ret.startsWith("FAILED")){
                        break;
                    }
                }
            }


            return ret;

        } catch (Exception ex) {

        }
        return "FAILED";

    }

    private String requestRegister(String json) {
        publishProgress((String) _ctx.getResources().getString(R.string.register));

        // The reply is only checked to be a JSON object and is returned re-serialized; a reply
        // that does not parse yields "".
        String res = Utils.POST(_urltxt + "/services/?q=register", json);
        try {
            JSONObject jarray = new JSONObject(res);
            return jarray.toString();
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        return "";
    }

    private String cancelRegister(String json) {
        // Publishes the same progress label as registration.
        publishProgress((String) _ctx.getResources().getString(R.string.register));

        String res = Utils.POST(_urltxt + "/services/?q=cancelregister", json);
        try {
            JSONObject jarray = new JSONObject(res);
            return jarray.toString();
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        return "";
    }


    private String checkEmail(String email) {
        publishProgress((String) _ctx.getResources().getString(R.string.checkuser));

        String res = Utils.POST(_urltxt + "/services/?q=checkemail&email=" + email, "");
        try {
            JSONObject jarray = new JSONObject(res);
            String ret = jarray.getString("status");
            String err = "";

            if (jarray.has("message")) {
                err = jarray.getString("message");
            }

            // Returns the "result" field only when "status" is "SUCCESS". Any other status, or a
            // reply missing either field or not parsing, gives "".
            return ret.equals("SUCCESS") ? jarray.getString("result").toString() : "";
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        return "";
    }

    private String checkAvailableProducts(String device, String session) {
        publishProgress((String) _ctx.getResources().getString(R.string.checksales));

        String q = "inapp";
        // The device goes in sn and the session in type, with the product fixed; both values are
        // appended as given.
        String res = Utils.POST(_urltxt + "/services/?q=" + q + "&product=SPARKAPP&sn=" + device + "&type=" + session, "");
        try {
            JSONObject jarray = new JSONObject(res);
            String ret = jarray.getString("status");
            String err = "";

            if (jarray.has("message")) {
                err = jarray.getString("message");
            }

            return ret.equals("SUCCESS") ? jarray.getString("result").toString() : "";
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        return "";
    }

    private String checkNews(String device, String lang) {
        publishProgress((String) _ctx.getResources().getString(R.string.checknews));

        String q = "news";
        String res = Utils.POST(_urltxt + "/services/?q=" + q + "&sn=" + device + "&lang=" + lang, "");
        try {
            JSONObject jarray = new JSONObject(res);
            String ret = jarray.getString("status");
            String err = "";

            if (jarray.has("message")) {
                err = jarray.getString("message");
            }

            // A non-SUCCESS status gives "FAILED_" plus the server message. For example, status
            // "ERROR" with message "EXPIRED" gives "FAILED_EXPIRED", and a reply without a message
            // gives just "FAILED_".
            return ret.equals("SUCCESS") ? jarray.getString("result").toString() : "FAILED_" + err;
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        // A reply that does not parse, or lacks status or a needed result, is reported as a
        // network error.
        return "FAILED_NETWORK_ERROR";
    }


    private String sendPurchase(String device, String json) {
        // Unlike the other requests, sends no progress label before posting.
        String q = "purchase";
        String res = Utils.POST(_urltxt + "/services/?q=" + q + "&sn=" + device, json);
        try {
            JSONObject jarray = new JSONObject(res);
            String ret = jarray.getString("status");
            String err = "";

            if (jarray.has("message")) {
                err = jarray.getString("message");
            }

            return ret.equals("SUCCESS") ? jarray.getString("result").toString() : "FAILED_" + err;
        } catch (JSONException e) {
            Log.d("", "Error parsing data " + e.toString());
        }

        return "FAILED_NETWORK_ERROR";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with the string that doInBackground returned.
        _taskCompleted.status(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is forwarded; each publishProgress call here passes a single label.
        _taskCompleted.status(values[0]);
    }

    public interface TaskCompleted {
        public void status(String status);
    }
}
