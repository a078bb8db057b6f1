/*
 * Lets the user pick a start site, type a destination and choose one of the next ten days, then
 * look up bus tickets. The destination lookup and the ticket lookup each show a progress dialog,
 * run on a worker thread and post their result to mHandler. The destination lookup posts a
 * database cursor of sites whose PYCode starts with the typed text; the ticket lookup posts a list
 * of Ticket objects parsed from the server reply. The handler dismisses the dialog and then either
 * opens a chooser that writes the picked site name into txtEnd, or fills the list view. Tapping a
 * ticket opens the pre-order screen for a logged-in user.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	private Context context;
	private spinnerAdpter startAdapter;
	private spinnerAdpter dateAdapter;
	private String[] arrStartSite;
	private ticketListAdpter m_listViewAdapter;
	private ArrayList<Ticket> arrTicket;

	private Spinner spStart;
	private EditText txtEnd;
	private Spinner spDate;
	private ListView ticketView;
    private Button btnQuery;
    private ImageButton btnEnd;

	private ProgressDialog mProgress;
    /**
     * Opened by each destination lookup on the worker thread. It is closed only by the chooser
     * dialog's click or cancel handler, together with the cursor it produced.
     */
    private DBHelper dHelper;
    private UserManager usrManage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initializview();
	}
	
	private void initializview(){
		context=SearchActivity.this;
        dHelper=new DBHelper(context);
		TextView tv_left=(TextView)findViewById(R.id.tvbanner_title);
		tv_left.setText(R.string.title_activity_search);	
		ImageButton btnHome=(ImageButton)findViewById(R.id.imgBtnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SearchActivity.this.finish();
				Intent intMain=new Intent(context,MainActivity.class);
				startActivity(intMain);
			}
		});
        txtEnd=(EditText)findViewById(R.id.txtEnd);
        spStart=(Spinner) findViewById(R.id.spStart);
		spDate=(Spinner) findViewById(R.id.spDate);
        ticketView=(ListView)findViewById(R.id.ticketView);
        btnQuery=(Button)findViewById(R.id.btnQuery);
        btnEnd=(ImageButton)findViewById(R.id.btnEnd);

		arrStartSite=getResources().getStringArray(R.array.sites);
		startAdapter=new spinnerAdpter(this,arrStartSite,android.R.layout.simple_spinner_item);
		spStart.setAdapter(startAdapter);

        usrManage=new UserManager(context);

		// Builds ten date strings starting today, adding i days in milliseconds at each step. For
		// example, i = 1 adds 86,400,000 and i = 9 adds 777,600,000, which still fits in the int
		// product before it is added to curMS.
		String[] arrDate=new String[10];
		Date dtCur=new Date();
		SimpleDateFormat datefmt=new SimpleDateFormat("yyyy-MM-dd");
		Long curMS=dtCur.getTime();
		for (int i = 0; i < 10; i++) {
			dtCur.setTime(curMS+1000*60*60*24*i);
			arrDate[i]=datefmt.format(dtCur);
		}
        dateAdapter=new spinnerAdpter(this,arrDate,android.R.layout.simple_spinner_item);
        spDate.setAdapter(dateAdapter);

        // The keyboard's search action starts the destination lookup directly, without the
        // empty-text check that btnEnd applies. Every action, searched or not, is reported as
        // handled.
        txtEnd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        onsearchend();
                        break;
                }

                return true;
            }
        });
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener searchClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()== R.id.btnQuery){
                    // Text equal to the field's hint also counts as empty.
                    if(txtEnd.getText().toString().equals("")||txtEnd.getText().toString().equals(txtEnd.getHint())){
                        Toast.makeText(SearchActivity.this,R.string.spe_needend,Toast.LENGTH_SHORT).show();
                    }else{
                        // The first entry of the sites array stands for "no start chosen" and
                        // blocks the search.
                        if(spStart.getSelectedItem()==arrStartSite[0]){
                            Toast.makeText(SearchActivity.this,R.string.spe_needstart,Toast.LENGTH_SHORT).show();
                        }else{
                            onsearchticket();
                        }
                    }
                }else if(v.getId()==R.id.btnEnd){
                    if(txtEnd.getText().toString().equals("")||txtEnd.getText().toString().equals(txtEnd.getHint())){
                        Toast.makeText(SearchActivity.this,R.string.spe_needend_query,Toast.LENGTH_SHORT).show();
                    }else{
                        onsearchend();
                    }
                }
            }

        };

        btnQuery.setOnClickListener(searchClickListener);
        btnEnd.setOnClickListener(searchClickListener);

        ticketView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Login is checked when a row is tapped, not when results load, so results can be
                // browsed while logged out.
                if(!usrManage.isLogon()){
                    Toast.makeText(SearchActivity.this,R.string.spe_needlogin,Toast.LENGTH_SHORT).show();
                }else{
                    Ticket ticket=(Ticket)ticketView.getItemAtPosition(position);
                    Intent intPre=new Intent(context,PreorderActivity.class);
                    // The chosen Ticket is passed to the next screen in the intent extra keyed by
                    // SysConfig.CurChooseTicket.
                    intPre.putExtra(SysConfig.CurChooseTicket,ticket);

                    startActivity(intPre);
                }

            }
        });

	}

    /**
     * Runs on the thread that created the activity. Both cases use mProgress as set by the method
     * that posted the message.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch(msg.what){

                    case SysConfig.MsgId.SEARCH_END:
                        mProgress.dismiss();
                        fillEndSite((Cursor)msg.obj);
                        break;

                    case SysConfig.MsgId.SEARCH_BUS:
                        MsgResult busMsg=(MsgResult)msg.obj;
                        // A failure text replaces the dialog's message and leaves the dialog
                        // showing. Only MsgOK dismisses it and fills the list.
                        if(!busMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)){
                            mProgress.setMessage(busMsg.MsgTitle);
                        }else{
                            mProgress.dismiss();
                            ArrayList<Ticket> arrbus=(ArrayList<Ticket>)busMsg.MsgObj;
                            fillBus(arrbus);
                        }
                        break;

                }
                super.handleMessage(msg);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Hides the soft keyboard first, then queries the site table on a worker thread for PYCode
     * values that begin with the typed text, ordered by PYCode. For example, typing "bj" becomes
     * the pattern "bj%".
     */
    private void onsearchend(){
        CommonHelper.HideIMMWithFinish(context, SearchActivity.this);
        mProgress = BaseHelper.showProgress(context, null, "正在查找站点", true);

        new Thread() {
            public void run() {

                dHelper.open(false);
                Cursor siteCur = dHelper.query(new String[]{"_id","SName","PYCode"},"PYCode Like ?",new String[]{txtEnd.getText().toString()+"%"},"PYCode ASC");
                Log.i("cursor",String.valueOf(siteCur.getCount()));
                Message msg=new Message();
                msg.what=SysConfig.MsgId.SEARCH_END;
                // The cursor reaches the UI thread still open. fillEndSite takes it over and
                // closes it together with dHelper.
                msg.obj=siteCur;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
	/**
	 * Shows a single-choice dialog with no row preselected (-1), labelled from the SName column. A
	 * click moves the cursor to the chosen row and copies column 1, which is SName in the query's
	 * projection, into txtEnd. Both the click and the cancel paths close the cursor and the
	 * database.
	 */
	private void fillEndSite(final Cursor siteCur) {

        new AlertDialog.Builder(context)
                .setTitle("请选择到达站")
                .setSingleChoiceItems(siteCur,-1,"SName", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        siteCur.moveToPosition(which);
                        txtEnd.setText(siteCur.getString(1));
                        siteCur.close();
                        dHelper.close();
                        dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        siteCur.close();
                        dHelper.close();
                    }
                }).show();
	}

	/**
	 * Clears the previous list, points arrTicket at the list built by the worker thread, and sets
	 * a new adapter built around it.
	 */
	private void fillBus(ArrayList<Ticket> arrtick){
		if(arrTicket==null)
			arrTicket=new ArrayList<Ticket>();
		
		arrTicket.clear();
		arrTicket=arrtick;
		m_listViewAdapter=new ticketListAdpter(this,arrTicket);
		ticketView.setAdapter(m_listViewAdapter);
	}

    /**
     * Sends start, end and date to the bus query URL on a worker thread and turns each element of
     * the reply's Message array into a Ticket.
     */
    private void onsearchticket(){
        mProgress = BaseHelper.showProgress(context, null, "正在查找车票信息", true);
        new Thread() {
            public void run() {
                ArrayList<Ticket> arrBus=new ArrayList<Ticket>();
                JSONObject jMember = new JSONObject();
                String reMsg=SysConfig.MsgId.MsgOK;
                try {
                    jMember.put("start", spStart.getSelectedItem().toString());
                    jMember.put("end", txtEnd.getText().toString());
                    jMember.put("date", spDate.getSelectedItem().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetRequestHelper helper = new NetRequestHelper(context);
                try {
                    JSONObject jResult = helper.sendRequest(jMember,
                            SysConfig.QueryBusSvrUrl);
                    // A null reply means the connection failed. Result Error forwards the server's
                    // Message text, and Result OK with an empty array reports that no tickets were
                    // found.
                    if(jResult==null){
                        reMsg="连接服务器失败！";
                    }else{
                        if(jResult.getString("Result").equalsIgnoreCase("Error")){
                            reMsg=jResult.getString("Message");
                        }else if(jResult.getString("Result").equalsIgnoreCase("OK")){
                            JSONArray jsonSite=jResult.getJSONArray("Message");
                            if( jsonSite.length()==0){
                                reMsg="没有相关车票信息";
                            }else{
                                for(int i=0;i<jsonSite.length();i++){
                                    JSONObject item= jsonSite.getJSONObject(i);
                                    Ticket tk=new Ticket();
                                    tk.setCarnumber(item.getString("carnumber"));//车牌号
                                    tk.setCartype(item.getString("cartype"));//车辆类型
                                    // The travel date is taken from the submitted request rather
                                    // than from the reply item.
                                    tk.setDate(jMember.getString("date"));//乘车日期
                                    tk.setPrice(Float.valueOf(item.getString("price")));//价格
                                    tk.setDesplace(item.getString("desplace"));//发车站名
                                    tk.setEnd(item.getString("end"));//到达站名
                                    tk.setEndId(item.getString("endId"));//到达站编号
                                    tk.setStart(item.getString("start"));//出发站名
                                    tk.setStartId(item.getString("startId"));//出发站编号
                                    tk.setTime(item.getString("time"));//出发时间
                                    tk.setSurplus(item.getString("surplus"));//剩余票数
                                    tk.setMiles(item.getString("miles"));//大约里程数
                                    tk.setDesdate(item.getString("desdate"));//发车日期
                                    arrBus.add(tk);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reMsg="查询车票失败，请返回重试";
                }

                MsgResult msgrel=new MsgResult();
                msgrel.MsgTitle=reMsg;
                msgrel.MsgObj=arrBus;

                Message msg=new Message();
                msg.what=SysConfig.MsgId.SEARCH_BUS;
                msg.obj=msgrel;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
	
	 /**
	  * arrTicket is null until a search succeeds; in that case clear() throws and the catch only
	  * prints the trace.
	  */
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 try {
			 arrTicket.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	 }
}
