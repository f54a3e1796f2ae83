/*
 * Builds one list row per store product, with a trimmed title, its description, and a buy or
 * subscribe button that shows the price. Pressing the button passes the product to the caller's
 * callback with the action "BUY" and an empty third argument. The row itself does not react to
 * taps.
 */
package gr.belvitor.sns.PanosCode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import gr.belvitor.sns.R;

import java.util.ArrayList;

public class ProductsListViewAdapter extends ArrayAdapter<SkuDetails> {

    private final Context context;
    private final ArrayList<SkuDetails> values;
    private itemActionSelected _action;
    private int deliverColor = 0;
    private int receiveColor = 0;

    public ProductsListViewAdapter(Context context, ArrayList<SkuDetails> objects, ProductsListViewAdapter.itemActionSelected onEvent) {
        super(context, R.layout.sku_item, objects);
        this.context = context;
        this.values = objects;
        _action = onEvent;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.sku_item, parent, false);

        LinearLayout mainlayout = rowView.findViewById(R.id.mainlayout);

        TextView titletxt = rowView.findViewById(R.id.appTitletxt);
        TextView details1txt = rowView.findViewById(R.id.details1txt);
        Button shopBtn = rowView.findViewById(R.id.shopBtn);

        final SkuDetails sku = values.get(position);

        // When the title holds "(", it is cut one character before it, which drops the space and
        // the part in parentheses. For example, "Gold Pack (App)" has "(" at index 10, so the end
        // is 9 and the text is "Gold Pack".
        String appname = sku.getTitle().substring(0, sku.getTitle().indexOf("(") != -1 ? sku.getTitle().indexOf("(") - 1 : sku.getTitle().length() - 1);

        titletxt.setText(appname);
        details1txt.setText(sku.getDescription());
        // The type is compared upper-cased, so "inapp" shows the buy label and any other type
        // shows subscribe. The price follows on a second line.
        shopBtn.setText((sku.getType().toUpperCase().equals("INAPP") ? context.getResources().getText(R.string.buy) : context.getResources().getText(R.string.subscribe)) + "\n" + sku.getPrice());
        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _action.actionSelected(sku, "BUY", "");
            }
        });

        return rowView;
    }

    @Override
    public SkuDetails getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }


    public static interface itemActionSelected {
        public void actionSelected(SkuDetails sku, String action, String res);
    }
}
