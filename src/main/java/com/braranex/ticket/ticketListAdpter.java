/*
 * Binds a list of Ticket objects to rows of the ticket_item layout, using the same recycled-row
 * holder scheme as the order list. Each row shows its ticket's desplace, cartype, price, start,
 * surplus and time values. getItem returns the Ticket and getItemId its position.
 */
package com.braranex.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ticketListAdpter extends BaseAdapter {

	private ArrayList<Ticket> m_ticketList = null;
	private Context context = null;

	public ticketListAdpter(Context c, ArrayList<Ticket> list) {
		this.m_ticketList = list;
		this.context = c;
	}

	@Override
	public int getCount() {
		return m_ticketList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_ticketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they follow the list's current order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TicketItemView itemView = null;
		if (convertView == null) {
			itemView = new TicketItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_item, null);
			itemView.desplace = (TextView) convertView.findViewById(R.id.desplace);
			itemView.cartype = (TextView) convertView.findViewById(R.id.cartype);
			itemView.surplus = (TextView) convertView.findViewById(R.id.surplus);
			itemView.price = (TextView) convertView.findViewById(R.id.price);
			itemView.time = (TextView) convertView.findViewById(R.id.time);
			itemView.place = (TextView) convertView.findViewById(R.id.place);
			// Storing the holder lets recycled rows be rebound without looking the views up again.
			convertView.setTag(itemView);
		} else {
			itemView = (TicketItemView) convertView.getTag();
		}

		itemView.desplace.setText(m_ticketList.get(position).getDesplace());
		itemView.cartype.setText(m_ticketList.get(position).getCartype());
		// Price is converted to text first so setText does not treat a number as a resource id.
		itemView.price.setText(String.valueOf(m_ticketList.get(position).getPrice()));
		// The place view shows the ticket's start value.
		itemView.place.setText(m_ticketList.get(position).getStart());
		itemView.surplus.setText(m_ticketList.get(position).getSurplus());
		itemView.time.setText(m_ticketList.get(position).getTime());
		return convertView;
	}

	/**
	 * Caches a row's child views for reuse when the row is recycled.
	 */
	private class TicketItemView {
		TextView desplace;
		TextView cartype;
		TextView surplus;
		TextView price;
		TextView time;
		TextView place;
	}
}
