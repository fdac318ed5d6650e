/*
 * Wraps one SharedPreferences file, named "dns_config", as a process-wide singleton. Each write
 * opens its own editor and commits synchronously. put and get(String, Object) dispatch on the
 * runtime type of the value or default to the typed overloads. Write methods catch all exceptions
 * and do nothing, while reads return the default on failure, so storage errors do not reach
 * callers.
 */
package com.talvetra.momodns.utils;

import android.content.SharedPreferences;

public class SPUtil {

    /**
     * Created during class initialisation. Utils.init must set the context before SPUtil is first
     * used, or the constructor fails on a null context and the class cannot initialise.
     */
    static SPUtil instance = new SPUtil("dns_config");

    public static SPUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences = null;

    private SPUtil(String spName){
        preferences = Utils.getContext().getSharedPreferences(spName,4);
    }


    public boolean  contains(String key){
        return preferences.contains(key);
    }


    /**
     * commit writes to disk on the calling thread, and its boolean result is discarded.
     */
    public void putValue(String key, int value){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.putInt(key, value);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
    public void putValue(String key,String value){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.putString(key, value);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
    public void remove(String key){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.remove(key);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }

    public void putValue(String key, boolean value){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.putBoolean(key, value);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
    public void putValue(String key, float value){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.putFloat(key, value);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
    public void putValue(String key, long value){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.putLong(key, value);
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
    /**
     * A null value is ignored rather than removing the key. Any type other than Long, Float,
     * String, Integer or Boolean is stored through toString() and reads back only through a String
     * default. Example: a Double 1.5 is saved as the string "1.5".
     */
    public  void  put(String key, Object obj){
        if(obj==null){
            return;
        }
        try {
            if(obj instanceof Long){
                putValue(key, (long)(Long)obj);
            }else if( obj instanceof Float ){
                putValue(key, (float)(Float)obj);
            }else if( obj instanceof String ){
                putValue(key, (String)obj);
            }else if( obj instanceof Integer ){
                putValue(key, (int)(Integer)obj);
            }else if( obj instanceof Boolean ){
                putValue(key, (boolean)(Boolean)obj);
            }else{
                putValue(key, obj.toString());
            }
        } catch (Exception e) {

        }
    }




    /**
     * The default's runtime type picks the typed getter, so it must match the type the key was
     * stored with. On a mismatch, SharedPreferences throws ClassCastException, which is caught,
     * and the default is returned. A null or unrecognised default reads the key as a String with a
     * null fallback.
     */
    public  Object get(String key, Object valueBackUp){
        try {
            if(valueBackUp instanceof Long){
                return get(key, (Long)valueBackUp);
            }else if( valueBackUp instanceof Float ){
                return get(key, (Float)valueBackUp);
            }else if( valueBackUp instanceof String ){
                return get(key, (String)valueBackUp);
            }else if( valueBackUp instanceof Integer ){
                return get(key, (Integer)valueBackUp);
            }else if( valueBackUp instanceof Boolean ){
                return get(key, (Boolean)valueBackUp);
            }else{
                return preferences.getString(key, null);
            }
        } catch (Exception e) {
            return valueBackUp;
        }
    }

    public  String get(String key, String valueBackUp){
        try {
            return preferences.getString(key, valueBackUp);
        } catch (Exception e) {
            return valueBackUp;
        }
    }
    /**
     * This and the Float, Integer and Boolean overloads need a non-null default. Unboxing null
     * throws NullPointerException, and the catch unboxes it again, so the exception reaches the
     * caller.
     */
    public long get(String key, Long valueBackUp){
        try {
            return preferences.getLong(key, valueBackUp);
        } catch (Exception e) {
            return valueBackUp;
        }
    }
    public float get(String key, Float valueBackUp){
        try {
            return preferences.getFloat(key, valueBackUp);
        } catch (Exception e) {
            return valueBackUp;
        }
    }
    public int get(String key, Integer valueBackUp){
        try {
            return preferences.getInt(key, valueBackUp);
        } catch (Exception e) {
            return valueBackUp;
        }
    }
    public boolean get(String key, Boolean valueBackUp){
        try {
            return preferences.getBoolean(key, valueBackUp);
        } catch (Exception e) {
            return valueBackUp;
        }
    }

    /**
     * Removes every key in the file, not only the keys written through this class.
     */
    public void clear(){
        try {
            SharedPreferences.Editor sp_editor = preferences.edit();
            sp_editor.clear();
            sp_editor.commit();
        } catch (Exception e) {

        }
    }
}
