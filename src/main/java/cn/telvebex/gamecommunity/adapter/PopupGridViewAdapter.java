/*
 * Fills a popup grid with Module cells, each showing the module name and an icon from
 * CommunityActivity.sCategory keyed by the module key. Each cell draws its own press feedback
 * through a touch listener and, on release, performs a click that asks a CommunityActivity host to
 * switch to that module's view. When a category has no icon blob, a default function image is
 * shown and Category.getCategoryIcon is called with this adapter. refreshIcons later copies a
 * fetched blob onto the matching module.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Iterator;
import java.util.List;

public class PopupGridViewAdapter extends BaseListAdapter
{
    private List<Module> items;

    public PopupGridViewAdapter(Context context){
        super(context);
    }
    
    public PopupGridViewAdapter(BaseActivity ba){
        super(ba);
    }

    public void setItems(List<Module> items) {
        this.items = items;
    }

    public List<Module> getItems() {
        return items;
    }

    @Override
    public int getCount()
    {
        // Unlike the list adapters, a null list yields zero cells, with no placeholder or footer.
        if (items != null)
        {
            return items.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        if (items != null && position > -1 && position < items.size())
        {
            return items.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The list from setItems must hold this position. The final local lets the click listener
        // below act on this cell's module.
        final Module item = (Module)items.get(position);

        ViewHolder viewHolder = null;
        // A convertView without a tag, including a null one, is replaced by a fresh inflation of
        // the grid cell layout.
        if (convertView != null && convertView.getTag() != null)
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        else
        {
            convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_popup_content_gridview"), null);

            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView)convertView.findViewById(ResourcesUtil.getId("gcIvPopIcon"));
            viewHolder.tvText = (TextView)convertView.findViewById(ResourcesUtil.getId("gcTvContent"));
            convertView.setTag(viewHolder);
        }

        viewHolder.tvText.setText(item.getName());
        getTypeIcon(item, viewHolder.ivIcon);

        // Listeners are set again on every bind, which replaces those from the cell's previous
        // position; they use this final copy of the view.
        final View view = convertView;
        convertView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes every event, so the click listener fires only through the
        // performClick on ACTION_UP. ACTION_CANCEL only clears the cyan highlight and does not
        // click.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.CYAN);
                    break;
                case MotionEvent.ACTION_UP: {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.performClick();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;

                }
                return true;
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a CommunityActivity host switches views; with any other host the click does
                // nothing.
                if (mActivity instanceof CommunityActivity) {
                    ((CommunityActivity)mActivity).changeView(item.getKey());
                }
            }
        });
        
        return convertView;
    }

    private void getTypeIcon(Module item, ImageView typeIcon) {

        // The lookup key is the module key itself. A missing category leaves the ImageView
        // unchanged.
        Category category = CommunityActivity.sCategory.get(item.getKey());
        if (category != null)
        {
            if (category.getBlob() != null)
            {
                typeIcon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            }
            else
            {
                typeIcon.setImageResource(Const.IMG_FUNC);
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }
    
    @Override
    public void refreshIcons(Category category)
    {
        // Updates without a blob, or on an empty grid, are ignored. Otherwise the blob goes to the
        // first module whose key matches and the loop stops, so a later module with the same key
        // is not updated.
        if (category == null || category.getBlob() == null)
        {
            return;
        }

        if (items == null || items.isEmpty())
        {
            return;
        }
        
        Iterator<?> it = items.iterator();
        while (it.hasNext())
        {
            Module module = (Module) it.next();
            if (module != null && category.getKey().equals(module.getKey()))
            {
                module.setModuleIconBlob(category.getBlob());
                break;
            }
        }
    }

    static final class ViewHolder
    {
        ImageView ivIcon;
        TextView tvText;
    }
}
