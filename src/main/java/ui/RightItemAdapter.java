/*
 * Feeds an AdapterView with one label per RightItemModel, showing its name with the item's image
 * placed above the text. Each inflated view stores its holder as its tag, so later reuse skips the
 * findViewById lookup.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltatec.android.R;
import com.meltatec.android.model.RightItemModel;

import java.util.List;

public class RightItemAdapter extends BaseAdapter {
    public List<RightItemModel> items;
    public LayoutInflater inflater;

    public RightItemAdapter(Context context, List<RightItemModel> list) {
        items = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so item ids cannot be used to tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            // With a null parent, the inflated root gets no layout params derived from a parent
            // view.
            convertView = inflater.inflate(R.layout.gridview_item, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.labelView = convertView.findViewById(R.id.text_view);
            convertView.setTag(itemViewHolder);
        } else {
            // Safe to cast because every view this method hands out is given an ItemViewHolder tag
            // before it is returned.
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        final RightItemModel rightItem = items.get(position);
        // For a null entry, a recycled view keeps the name and image of the row it showed before.
        if (rightItem != null) {
            itemViewHolder.labelView.setText(rightItem.getName());
            // The drawable is drawn with its current bounds, so the model must have set them, or
            // the image takes no space.
            itemViewHolder.labelView.setCompoundDrawables(null, rightItem.getImage(), null, null);
        }
        return convertView;
    }

    public class ItemViewHolder {
        public TextView labelView;
    }
}
