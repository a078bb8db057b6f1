/*
 * Binds a list of OrderDetail objects to rows of the order_item layout for a list view. The
 * adapter keeps the caller's list, so changes to it show once the view is refreshed. getView
 * reuses recycled rows through a holder object stored as the view's tag.
 */
package com.braranex.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class orderListAdapter extends BaseAdapter {

	private ArrayList<OrderDetail> m_orderList = null;
	private Context context = null;

	public orderListAdapter(Context c, ArrayList<OrderDetail> list) {
		this.m_orderList = list;
		this.context = c;
	}

	@Override
	public int getCount() {
		return m_orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TicketItemView itemView = null;
		if (convertView == null) {
			itemView = new TicketItemView();
			// Inflated without a parent; the list view attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
			itemView.carnumber = (TextView) convertView.findViewById(R.id.tvcarnumber_o);
			itemView.orderno = (TextView) convertView.findViewById(R.id.tvorderno);
			itemView.start = (TextView) convertView.findViewById(R.id.tv_start_o);
			itemView.end = (TextView) convertView.findViewById(R.id.tv_end_o);
			itemView.datetime = (TextView) convertView.findViewById(R.id.tvdatetime);
			itemView.money = (TextView) convertView.findViewById(R.id.tvmoney);
			itemView.state = (TextView) convertView.findViewById(R.id.tvstate);
			convertView.setTag(itemView);
			// The holder is stored by reference, so setting amount after setTag still reaches
			// recycled rows.
			itemView.amount = (TextView) convertView.findViewById(R.id.tvamount_o);
		} else {
			itemView = (TicketItemView) convertView.getTag();
		}

		itemView.carnumber.setText(m_orderList.get(position).getCarnumber());
		itemView.start.setText(m_orderList.get(position).getStart());
		itemView.end.setText(m_orderList.get(position).getEnd());
		// String.valueOf makes the value show as text rather than going to the setText overload
		// that takes a resource id.
		itemView.money.setText(String.valueOf(m_orderList.get(position).getMoney()));
		// Date and time are joined with one space into a single field.
		itemView.datetime.setText(m_orderList.get(position).getDate() + " " + m_orderList.get(position).getTime());
		itemView.state.setText(m_orderList.get(position).getState());
		itemView.orderno.setText(m_orderList.get(position).getOrderno());
		itemView.amount.setText(String.valueOf(m_orderList.get(position).getAmount()));
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class TicketItemView {
		TextView carnumber;
		TextView orderno;
		TextView start;
		TextView end;
		TextView datetime;
		TextView money;
		TextView state;
		TextView amount;
	}
}
