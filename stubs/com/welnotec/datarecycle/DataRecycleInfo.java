// Stand-in for the result bean of the native data-recycle CV library.
package com.welnotec.datarecycle;

public class DataRecycleInfo {
    public int type_;
    public float score_;
    public byte[] datum_buf_;
}
