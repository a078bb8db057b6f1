/*
 * Shows the logged-in user's profile with logout and order-history buttons. When nobody is logged
 * in, it shows a prompt and a button that leads to login instead. initializview makes this choice
 * once, from usrMange.isLogon(), and that check decides which buttons are hidden and which get
 * click handlers.
 */
package com.braranex.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UViewActivity extends BaseActivity {
	private TextView  txtUName, txtUPhone, txtUIDCard, txtUAddress,tv_title_uv;
	private Button  btnLogout, btnOrder,btnReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uview);
		initializview();
	}

	private void initializview() {		
		CurMenuID = R.id.fmenu_Reg;
		initializfoot();
		ChangeTheme(CurMenuID);
		
		btnReg = (Button) findViewById(R.id.btnReg_UV);
		btnLogout = (Button) findViewById(R.id.btnOut_UV);
		btnOrder  = (Button) findViewById(R.id.btnMyOrder_UV);
		txtUName = (TextView) findViewById(R.id.tv_linkname_u);
		txtUPhone = (TextView) findViewById(R.id.tv_phone_u);
		txtUIDCard = (TextView) findViewById(R.id.tv_idcard_u);
		txtUAddress = (TextView) findViewById(R.id.tv_address_u);
        tv_title_uv = (TextView) findViewById(R.id.tv_title_uv);
		if (usrMange.isLogon()) {// 已经登录	
			 
			UserView uv = usrMange.getUser();
			txtUName.setText(uv.getLinkName());
			txtUPhone.setText(uv.getPhone());
			// An ID longer than 10 characters shows its first 10 followed by four asterisks, so an
			// 18-character value shows as 14 characters; a value of 10 or fewer is shown
			// unchanged.
			txtUIDCard
					.setText(uv.getIdCard().length() > 10 ? uv.getIdCard().substring(0,10)+"****"
							: uv.getIdCard());
			txtUAddress.setText(uv.getAddress());
			btnReg.setVisibility(View.GONE);
			btnLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The session is cleared before this screen closes and the login screen opens.
					usrMange.Logonout();
					finish();
					Intent intLogin = new Intent(UViewActivity.this.context,
							LoginActivity.class);
					startActivity(intLogin);
				}
			});
			btnOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					Intent intOrder = new Intent(UViewActivity.this.context,
							MyorderActivity.class);
					startActivity(intOrder);
				}
			});
			tv_title_uv.setText("["+uv.getUsrName()+"]"+getString(R.string.uv_title));
		} else {
			tv_title_uv.setText("您尚未登录系统，请登录或注册！");
            
			btnOrder.setVisibility(View.GONE);
			btnLogout.setVisibility(View.GONE);	
			// Opens the login screen, the same target that the logout button uses.
			btnReg.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					finish();
					Intent intLogin = new Intent(UViewActivity.this.context,
							LoginActivity.class);
					startActivity(intLogin);
				}
			});
		}
	}

}
