/*
 * A notification record whose fields are set one by one after construction and serialised to a
 * JSON object by `toJSON`.
 */
package gr.belvitor.sns.PanosCode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SparkNotification {

    private String _title, _details, _imgUrl, _url;
    private Date _publishtime;
    private boolean _isread;
    private int _id;

    /**
     * Only the id is set here; the text fields stay null and the read flag stays false until their
     * setters run.
     */
    public SparkNotification(int id){
        this._id = id;
    }


    public int get_id() {
        return _id;
    }

    public String get_title() {
        return _title;
    }

    public String get_details() {
        return _details;
    }

    public String get_imgUrl() {
        return _imgUrl;
    }

    public String get_url() {
        return _url;
    }

    public Date get_publishtime() {
        return _publishtime;
    }

    public boolean isread() {
        return _isread;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public void set_details(String _details) {
        this._details = _details;
    }

    public void set_imgUrl(String _imgUrl) {
        this._imgUrl = _imgUrl;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public void set_publishtime(Date _publishtime) {
        this._publishtime = _publishtime;
    }

    public void set_isread(boolean _isread) {
        this._isread = _isread;
    }


    /**
     * Writes the fields under the keys id, title, details, url, icon_path, publishtime and isread;
     * note that `_imgUrl` goes out as "icon_path".
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject sparkNotification = new JSONObject();
        sparkNotification.put("id", _id);
        sparkNotification.put("title", _title);
        sparkNotification.put("details", _details);
        sparkNotification.put("url", _url);
        sparkNotification.put("icon_path", _imgUrl);
        // The publish time is written as a UTC "yyyy-MM-dd HH:mm:ss" string. It must be set before
        // this call, since formatting a null date throws.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(_publishtime);
        sparkNotification.put("publishtime", time);
        sparkNotification.put("isread", _isread);
        return sparkNotification;
    }
}
