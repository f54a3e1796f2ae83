package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import gr.belvitor.sns.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    Context _ctx;

    Button okBtn;
    ImageButton clearBtn;
    private TextView commenttxt;
    private ListView newsListView;
    private NotificationsListViewAdapter newsAdapter;
    private ArrayList<SparkNotification> newsList = new ArrayList<>();
    // Set when news.json could not be read, so finish leaves the stored file as it is.
    private boolean keepStoredNews = false;

    private LruCache<String, Bitmap> memoryCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notifications);
        _ctx = this;

        // maxMemory is in bytes, so dividing by 1024 gives kilobytes. For example, a 256 MB heap
        // gives 262144 KB, and the cache gets 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        // Use 1/8th of the available memory for this memory cache.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // This must use the same unit as cacheSize, which is kilobytes, or the eviction limit
            // would be off by a factor of 1024.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        newsListView = this.findViewById(R.id.skulist);
        newsAdapter = new NotificationsListViewAdapter(_ctx, memoryCache, newsList, new NotificationsListViewAdapter.itemActionSelected() {
            @Override
            public void actionSelected(SparkNotification ntf, String action, int rowIndex) {
                if (action.equals("NAVIGATE")) {
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ntf.get_url()));
                    startActivity(i);
                }
            }
        });

        newsListView.setAdapter(newsAdapter);

        commenttxt = findViewById(R.id.commenttxt);
        okBtn = findViewById(R.id.okbtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // After loadStoredNews, newsList and the adapter's backing list are separate lists holding the
        // same notification objects, so both must be cleared.
        clearBtn = findViewById(R.id.clearbtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsList.clear();
                newsAdapter.clear();
                newsAdapter.notifyDataSetChanged();
                keepStoredNews = false;
            }
        });
        loadStoredNews();
    }

    /**
     * Saves every notification, including its read flag, back to news.json, unless news.json could
     * not be read and the list was not cleared. It then returns the unread count as the "UNREAD"
     * extra. A notification whose toJSON fails is left out of the saved file.
     */
    @Override
    public void finish() {
        int unreadNtfs = 0;
        JSONArray ntfs = new JSONArray();

        for (SparkNotification sn : newsList) {
            // The read flags set by the adapter on click show up here because both lists share the
            // same notification objects.
            if (!sn.isread()) {
                unreadNtfs++;
            }

            try {
                JSONObject obj = sn.toJSON();
                ntfs.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!keepStoredNews)
            Utils.createFile(this, "news.json", ntfs.toString());

        Intent returnIntent = new Intent();
        returnIntent.putExtra("UNREAD", unreadNtfs);
        setResult(RESULT_OK, returnIntent);

        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Loads notifications only from the local news.json. Every entry needs id, title, details,
     * url, icon_path, publishtime and isread. One bad entry or date aborts the whole load, and
     * the file is then kept as it is.
     */
    private void loadStoredNews() {
        if (Utils.isFilePresent(this, "news.json")) {
            String json = Utils.readFile(this, "news.json");
            try {
                JSONArray array = new JSONArray(json);
                // This also clears the list the adapter was built with, which is still the same
                // object at this point.
                newsList.clear();
                int len = array.length();
                if (len > 0) {
                    ArrayList<SparkNotification> list = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        SparkNotification ntf = new SparkNotification(obj.getInt("id"));

                        ntf.set_title(obj.getString("title"));
                        ntf.set_details(obj.getString("details"));
                        ntf.set_url(obj.getString("url"));
                        ntf.set_imgUrl(obj.getString("icon_path"));
                        // publishtime is read as UTC in the form "yyyy-MM-dd HH:mm:ss".
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        ntf.set_publishtime(dateFormat.parse(obj.getString("publishtime")));
                        ntf.set_isread(obj.getBoolean("isread"));

                        list.add(ntf);
                    }
                    // From here on newsList is a new list. The adapter keeps its original list,
                    // which is refilled by addAll below.
                    newsList = list;

                    newsAdapter.clear();
                    newsAdapter.addAll(newsList);
                    newsAdapter.notifyDataSetChanged();
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                keepStoredNews = true;
            }
        }
    }
}
