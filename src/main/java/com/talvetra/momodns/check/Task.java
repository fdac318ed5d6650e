/*
 * Queue entry that pairs a host name with its DomainInfo; equals lets CheckThread's queue spot
 * duplicates by comparing the host text and the DomainInfo.
 */
package com.talvetra.momodns.check;

import android.text.TextUtils;

import com.talvetra.momodns.datalayer.DomainInfo;

public class Task {

    public String host;
    public DomainInfo mDomainInfo;

    public Task(String host, DomainInfo domainInfo) {
        this.host = host;
        this.mDomainInfo = domainInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Task) {
            Task other = (Task) o;
            return TextUtils.equals(other.host, host) && domainEqual(other.mDomainInfo, mDomainInfo);
        }
        return false;
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise DomainInfo.equals decides.
     */
    private boolean domainEqual(DomainInfo a, DomainInfo b) {
        if (a != null && b != null) {
            return a.equals(b);
        }

        return (a == null) && (b == null);
    }
}
