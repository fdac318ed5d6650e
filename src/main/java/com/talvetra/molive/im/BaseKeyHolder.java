/*
 * Supplies a do-nothing key holder: every getter returns an empty string, 0 or false, and every
 * setter, reset and destroy call ignores its input. KeyHolderv2 and KeyHolder extend it and
 * override the parts their auth scheme uses; anything left unoverridden falls back to these
 * defaults.
 */
package com.talvetra.molive.im;

import com.talvetra.live.core.util.Log4Android;

public class BaseKeyHolder {
    private Log4Android log = new Log4Android(getClass().getSimpleName());
    public String getLpublicKey() {
        return "";
    }

    public int getScriptVersion(){
        return 0x00;
    }

    public void setPrivateKey(String privateKey) {
    }

    public void setLpublicKey(String l_publicKey) {
    }

    public void setRpublicKey(String r_pubicKey , String salt) {
    }

    public boolean isAuthed() {
        return  false;
    }

    public void resetIsAuthed() {
    }

    public String getPrivateKey() {
        return  "";
    }

    public String getRpublicKey() {
        return "";
    }

    public String getSecret() {
        return "";
    }

    public void onServiceDestroy() {
    }

    public void setFallBackStr(String fallBackStr){
    }

    public String getFallBackStr() {
        return "";
    }

    public String getHPublicKey () {
        return "";
    }

    public String getHSecret () {
        return "";
    }
}
