/*
 * Base screen that wires a shared bottom menu of five items to the screens they open and marks the
 * item for the current screen. A subclass first lays out a view holding the fmenu_ items, then
 * calls initializfoot to find the five layouts and attach click listeners. It may also set
 * CurMenuID and call ChangeTheme to highlight its own item. Each listener does nothing when its
 * item equals CurMenuID, so tapping the current screen's item opens no second copy of it.
 */
package com.braranex.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {
	
	protected Context context;
	protected UserManager usrMange;
	
	LinearLayout layReg;
	LinearLayout layQuery;
	LinearLayout layOrder;
	LinearLayout layPremise;
	LinearLayout layAbout;
	/**
	 * Resource id of the menu item for the screen on show; the default 0 matches no item, so every
	 * item navigates and ChangeTheme highlights nothing.
	 */
	protected int CurMenuID = 0;
	
	/**
	 * Must run after setContentView, because findViewById returns null for ids absent from the
	 * current layout and the setOnClickListener calls below would then throw.
	 */
	protected void initializfoot(){
		
		context=this;
		usrMange=new UserManager(context);
		
		
		//初始化底部菜单
		layReg = (LinearLayout) findViewById(R.id.fmenu_Reg);
		layQuery = (LinearLayout) findViewById(R.id.fmenu_Query);
		layOrder = (LinearLayout) findViewById(R.id.fmenu_Order);
		layPremise = (LinearLayout) findViewById(R.id.fmenu_Premise);
		layAbout = (LinearLayout) findViewById(R.id.fmenu_About);
		
		layReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CurMenuID!=R.id.fmenu_Reg){
					// The user item opens the login screen when nobody is signed in and
					// UViewActivity otherwise, checked at tap time rather than at setup.
					if(!usrMange.isLogon()){
						Intent intLogin=new Intent(context, LoginActivity.class);
						startActivity(intLogin);
					}
					else
					{
						Intent intUv=new Intent(context, UViewActivity.class);
						startActivity(intUv);
					}
				}
			}
		});
		
		layQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CurMenuID!=R.id.fmenu_Query){
					// The search item closes the current screen before opening
					// TicketSearchActivity, so the back stack does not keep this screen beneath
					// the search screen.
					finish();
					Intent intLogin=new Intent(context, TicketSearchActivity.class);
					startActivity(intLogin);
				}
			}
		});
		
		layOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CurMenuID!=R.id.fmenu_Order){
					Intent intLogin=new Intent(context, MyorderActivity.class);
					startActivity(intLogin);
				}
			}
		});
		
		layPremise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CurMenuID!=R.id.fmenu_Premise){
					Intent intLogin=new Intent(context, AboutActivity.class);
					startActivity(intLogin);
				}
			}
		});
		
		layAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CurMenuID!=R.id.fmenu_About){
					Intent intLogin=new Intent(context, BooknoteActivity.class);
					startActivity(intLogin);
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	protected void ChangeTheme(int layID) {

		TextView tv = null;
		if (CurMenuID == R.id.fmenu_Reg) {
			ImageButton ib = (ImageButton) layReg.findViewById(R.id.fib_login);
			tv = (TextView) layReg.findViewById(R.id.ftv_login);
			ib.setImageResource(R.drawable.ic_menu_user_sel);
		}
		
		if (CurMenuID == R.id.fmenu_Order) {
			ImageButton ib = (ImageButton) layOrder
					.findViewById(R.id.fib_order);
			tv = (TextView) layOrder.findViewById(R.id.ftv_order);
			ib.setImageResource(R.drawable.ic_menu_order_sel);
		}
		if (CurMenuID == R.id.fmenu_Query) {
			ImageButton ib = (ImageButton) layQuery
					.findViewById(R.id.fib_search);
			tv = (TextView) layQuery.findViewById(R.id.ftv_search);
			ib.setImageResource(R.drawable.ic_menu_search_sel);
		}
		if (CurMenuID == R.id.fmenu_Premise) {
			ImageButton ib = (ImageButton) layPremise
					.findViewById(R.id.fib_premise);
			tv = (TextView) layPremise.findViewById(R.id.ftv_premise);
			ib.setImageResource(R.drawable.ic_menu_flow_sel);
		}
		if (CurMenuID == R.id.fmenu_About) {
			ImageButton ib = (ImageButton) layAbout
					.findViewById(R.id.fib_about);
			tv = (TextView) layAbout.findViewById(R.id.ftv_about);
			ib.setImageResource(R.drawable.ic_menu_note_sel);
		}
		// tv stays null when CurMenuID matches no item, as with the default 0, and then no label
		// colour changes.
		if (tv != null)
			tv.setTextColor(getResources().getColor(R.color.selTxt));

	}

}
