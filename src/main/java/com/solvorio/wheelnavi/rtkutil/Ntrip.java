/*
 * Holds NTRIP connection settings: host URL, port, user ID, password and mount point. They are set
 * once in the constructor and read back through getters, with no setters.
 */
package com.solvorio.wheelnavi.rtkutil;

public class Ntrip {

    private int mPort;
    private String mUrl,mUserID,mUserPW,mMountPoint;
    public Ntrip(String aURL , int aPort, String aId, String aPW, String aMp)
    {
        mUrl=aURL;
        mPort=aPort;
        mUserID=aId;
        mUserPW=aPW;
        mMountPoint=aMp;
    }

    public String GetUrl(){
        return mUrl;
    }

    public int GetPort(){
        return mPort;
    }

    public String GetUserID(){
        return mUserID;
    }

    public String GetUserPW(){
        return mUserPW;
    }

    public String GetMountPoint(){
        return mMountPoint;
    }
}
