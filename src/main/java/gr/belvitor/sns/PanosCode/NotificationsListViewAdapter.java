/*
 * Builds one list row per notification, with title, details and an icon, and colors the title by
 * read state. Tapping a row marks that notification read, dims its title, and passes it to the
 * caller's callback with the action "NAVIGATE" and the row position. Icons are fetched through
 * DownloadImageTask using the memory cache passed in, so rows share bitmaps that are already
 * decoded.
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.belvitor.sns.R;

import java.util.ArrayList;

public class NotificationsListViewAdapter extends ArrayAdapter<SparkNotification> {

    private final Context context;
    private final ArrayList<SparkNotification> values;
    private itemActionSelected _action;
    private int deliverColor = 0;
    private int receiveColor = 0;
    private LruCache<String, Bitmap> _memoryCache;

    public NotificationsListViewAdapter(Context context, LruCache<String, Bitmap> memoryCache,
                                        ArrayList<SparkNotification> objects, NotificationsListViewAdapter.itemActionSelected onEvent) {
        super(context, R.layout.notification_item, objects);
        this.context = context;
        this._memoryCache = memoryCache;
        // This is the same list that ArrayAdapter holds, so clear and addAll on the adapter change
        // what getView and getItem read.
        this.values = objects;
        _action = onEvent;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.notification_item, parent, false);

        final SparkNotification ntf = values.get(position);

        LinearLayout mainlayout = rowView.findViewById(R.id.mainlayout);
        ImageView imageView = rowView.findViewById(R.id.notificationImg);

        final TextView titletxt = rowView.findViewById(R.id.appTitletxt);
        TextView details1txt = rowView.findViewById(R.id.details1txt);

        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The read flag is set on the notification object itself, so any list holding the
                // same object sees the change when it is later saved.
                values.get(position).set_isread(true);
                titletxt.setTextColor(context.getResources().getColor(R.color.colorDisabled));

                _action.actionSelected(ntf, "NAVIGATE", position);
            }
        });

        titletxt.setText(ntf.get_title());
        details1txt.setText(ntf.get_details());
        if(!ntf.isread()){
            titletxt.setTextColor(context.getResources().getColor(R.color.colorMainIcons));

        }else{
            titletxt.setTextColor(context.getResources().getColor(R.color.colorDisabled));

        }
        // A new download task starts each time the row is built; a path already in the cache
        // returns without a network call.
        new DownloadImageTask(_memoryCache, imageView).execute(ntf.get_imgUrl());

        return rowView;
    }

    @Override
    public SparkNotification getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public static interface itemActionSelected {
        public void actionSelected(SparkNotification ntf, String action, int position);
    }
}
