/*
 * Reads site rows (_id, SName, PYCode) from the local database into lists of SiteBarItem, taking
 * either every row or only those whose PYCode starts with a given code, both sorted by PYCode.
 * Each call opens dHelper, walks the cursor, then closes the cursor and the database before
 * returning.
 */
package com.braranex.ticket;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class SiteDbProvider {
	private Context context;
	private DBHelper dHelper; 
	public SiteDbProvider(Context micontext){
		context=micontext;
		dHelper=new DBHelper(context);
	}
	
	public ArrayList<SiteBarItem> GetAllSite(){
		ArrayList<SiteBarItem> arrSite=new ArrayList<SiteBarItem>();
	    dHelper.open(false);

	    Cursor siteCur = dHelper.query(new String[]{"_id","SName","PYCode"},null,null,"PYCode ASC");

		// moveToFirst returns false on an empty result, so the method returns an empty list.
		if(siteCur.moveToFirst()){
			do{
				String name=siteCur.getString(1);
				String code=siteCur.getString(2);
				// The item's letter is the upper-cased first character of PYCode; for example,
				// "bjz" gives "B".
				String ch=String.valueOf(code.toUpperCase().charAt(0));
				SiteBarItem siat1=new SiteBarItem(ch,name,code);
				arrSite.add(siat1);
			}while(siteCur.moveToNext());
		}
		
		siteCur.close();
		dHelper.close();
			
		return arrSite;
	}

    public ArrayList<SiteBarItem> GetQuerySite(String qcode){
        ArrayList<SiteBarItem> arrSite=new ArrayList<SiteBarItem>();
        dHelper.open(false);

        // Prefix match: a qcode of "bj" becomes the LIKE pattern "bj%".
        Cursor siteCur = dHelper.query(new String[]{"_id","SName","PYCode"},"PYCode Like ?",new String[]{qcode+"%"},"PYCode ASC");

        if(siteCur.moveToFirst()){
            do{
                String name=siteCur.getString(1);
                String code=siteCur.getString(2);
                String ch=String.valueOf(code.toUpperCase().charAt(0));
                SiteBarItem siat1=new SiteBarItem(ch,name,code);
                arrSite.add(siat1);
            }while(siteCur.moveToNext());
        }

        siteCur.close();
        dHelper.close();

        return arrSite;
    }
}
