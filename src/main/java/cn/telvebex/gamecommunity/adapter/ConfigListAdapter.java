/*
 * Supplies rows for a settings list, where each Config shows its name, its description and a
 * checkbox taken from isChecked. getCount returns the list size, or 1 when the list is null or
 * empty, so getView can render a single message row. No row is ever added for a next page. Views
 * are recycled through a tagged ViewHolder, and every field is rebound on each call.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 系统设置
 */
public class ConfigListAdapter extends BaseListAdapter {

	/**
	 * Set by setItems; null is handled like an empty list.
	 */
	private List<Config> items;

	public ConfigListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Example: null or empty gives 1, five configs give 5; unlike the paged adapters,
		// mHasNextPage is not consulted.
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		if (count == 0) {
			count = 1;
		} 
		return count;
	}

	@Override
	public Object getItem(int location) {
		if (items != null && location > -1 && location < items.size()) {
			return items.get(location);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int location) {
		if (items != null && location > -1 && location < items.size()) {
			// A NumberFormatException thrown by getId is swallowed and the method falls through to
			// -1.
			try {
				return items.get(location).getId();
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	public List<Config> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a header, a failed load shows text row code 5 and otherwise code 2; without a
		// header, code 3.
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						(byte) 2);
			} else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		} else {
			// getCount never exceeds the list size here, so the else branch below only runs if the
			// list shrinks before the view is requested.
			if (position < items.size()) {
				Config config = items.get(position);
				if (config == null) {
					return Util.getTextItem(mContext, mInflater,
							(byte) 1);
				} else {
					ViewHolder holder;
					// Untagged views, such as the text rows above, are not reused.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_setting"),null);
						holder = new ViewHolder();
						holder.configName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvConfigName"));
						holder.configDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvConfigDesc"));
						holder.configValue = (CheckBox) convertView.findViewById(ResourcesUtil.getId("gcIvSetting"));
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					holder.configName.setText(config.getConfigName());
					holder.configDesc.setText(config.getDescription());
					// The checkbox is set on every bind because a recycled row still carries the
					// previous config's state.
					holder.configValue.setChecked(config.isChecked);
				}
			} else {
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						(byte) 4);
			}
		}
		return convertView;
	}

	public void setItems(List<Config> items) {
		this.items = items;
	}
	
	/**
	 * Caches the three child views of one setting row.
	 */
	static final class ViewHolder {
		TextView configName;
		TextView configDesc;
		CheckBox configValue;
	}

}
