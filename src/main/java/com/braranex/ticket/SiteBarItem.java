/*
 * Plain holder for one site entry: Letter, SiteName and SitePY, each with a getter and setter. The
 * no-argument constructor leaves all three null, and the two-argument one leaves SitePY null.
 * SiteDbProvider uses the three-argument form and fills all of them.
 */
package com.braranex.ticket;

public class SiteBarItem {

    private String Letter;
    private String SiteName;
    private String SitePY;

    public SiteBarItem() {
    }

    public SiteBarItem(String mLetter, String mSiteName){
        Letter=mLetter;
        SiteName=mSiteName;
    }

    public SiteBarItem(String mLetter, String mSiteName,String mSitePY){
        Letter=mLetter;
        SiteName=mSiteName;
        SitePY=mSitePY;

    }

    public String getLetter() {
        return Letter;
    }

    public void setLetter(String mLetter) {
        this.Letter=mLetter;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String pSiteName) {
        this.SiteName=pSiteName;
    }

    public String getSitePY() {
        return SitePY;
    }

    public void setSitePY(String pSitePY) {
        this.SitePY=pSitePY;
    }
}
