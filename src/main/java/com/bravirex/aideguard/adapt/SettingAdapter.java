/*
 * Binds a list of SetCell items to setting_item rows, reusing a recycled row whenever the list
 * passes one in. The row's picture depends on the theme in the global config.
 */
package com.bravirex.aideguard.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.SetCell;

import java.util.List;

/**
 * Rows of the settings list: the cell's night picture under the "night" theme, else its day one,
 * and its name.
 */
public class SettingAdapter extends BaseAdapter {
	private Context context;
	private List<SetCell> cells;

	public SettingAdapter(Context context, List<SetCell> cells) {
		this.context = context;
		this.cells = cells;
	}

	public int getCount() {
		return cells.size();
	}

	public Object getItem(int position) {
		return cells.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
		SetCell cell = cells.get(position);
		// The theme is read on every bind, so after a theme change the rows show the new pictures
		// only once they are bound again.
		boolean night = "night".equals(GlobalConfig.getInstance().getTheme());
		((ImageView) v.findViewById(R.id.item_img)).setImageResource(night ? cell.imgnight : cell.imgday);
		((TextView) v.findViewById(R.id.item_name)).setText(cell.name);
		return v;
	}
}
