/*
 * Shows each Recharge offer in a GridView cell with the coin count, the current price, a
 * struck-through original price and a border that marks one selected cell. resetData replaces the
 * data and redraws. setSelectedPosition records which cell to highlight, and getView compares each
 * position against it when binding.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Recharge;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	private List<Recharge> list = new ArrayList<Recharge>();
	private Context context;
	private Recharge recharge;
	GridView listView;
	/**
	 * -1 matches no position, since positions start at 0, so nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	
	/**
	 * Only stores the index; the highlight shows after the grid rebinds its cells, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) { 
		selectedPosition = position; 
	} 
	
	public RechargeAdapter(Context context, GridView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void resetData(List<Recharge> dataList) {
		this.list.clear();
		list.addAll(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_recharge_gridview, null);

			viewHolder = new ViewHolder();
			viewHolder.adapter_num_btn = (TextView) convertView.findViewById(R.id.adapter_num_btn);  //金币
			viewHolder.adapter_recharge_price_tv  = (TextView) convertView.findViewById(R.id.adapter_recharge_price_tv); //人民币
			viewHolder.adapter_recharge_original_price_tv  = (TextView) convertView.findViewById(R.id.adapter_recharge_original_price_tv); //原来人民币
			viewHolder.adapter_recharge_bg = (RelativeLayout) convertView.findViewById(R.id.adapter_recharge_bg);  //背景框
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		recharge = list.get(position);

		viewHolder.adapter_num_btn.setText(recharge.num + "");  //金币
		viewHolder.adapter_recharge_price_tv.setText("￥" + recharge.price); //人民币标准
		
		String origin_price = recharge.origin_price;   //原来人民币
		// drop the last three characters of the price string
		String newStr = origin_price.substring(0,origin_price.length()-3);
		viewHolder.adapter_recharge_original_price_tv.setText(newStr); //原来人民币
		// setFlags replaces the paint's whole flag set with the strike-through flag rather than
		// adding that flag to the existing ones.
		viewHolder.adapter_recharge_original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );   //给原来人民币添加中划线
		
		// Both branches set a background, so a recycled cell that was highlighted for another
		// position is reset.
		if (position == selectedPosition) { 
			viewHolder.adapter_recharge_bg.setBackgroundResource(R.drawable.item_bg_border_cyan);
	    } else { 
	    	viewHolder.adapter_recharge_bg.setBackgroundResource(R.drawable.item_bg);
	    } 
		
		return convertView;
	}

	private class ViewHolder {
		TextView adapter_num_btn;
		TextView adapter_recharge_price_tv;
		TextView adapter_recharge_original_price_tv;
		RelativeLayout adapter_recharge_bg;
	}
}
