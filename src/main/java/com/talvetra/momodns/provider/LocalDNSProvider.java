/*
 * Resolves a domain from its locally stored addresses. The local IPs are ranked by the speed
 * checker and, if ranking gives a non-null result, written back as the backup IPs with a fixed TTL
 * of 100; otherwise null is returned.
 */
package com.talvetra.momodns.provider;

import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.Utils;

public class LocalDNSProvider extends IDnsProvider {
    @Override
    public boolean isSupport() {
        return Utils.DNS_SUPPORT_LOCAL;
    }

    @Override
    public DomainInfo request(DomainInfo domainInfo) {
        DnsLogger.i("LocalDNSProvider: " + domainInfo);
        // Without local addresses there is nothing to rank, so the checker is never called.
        if (domainInfo.getLocalIps() == null) {
            return null;
        }
        String[] backIps = httpSortBackIps(domainInfo.getDomain(), domainInfo.getLocalIps());
        if (backIps != null) {
            domainInfo.setTtl(100);
            domainInfo.setBackIps(backIps);

            return domainInfo;
        } else {
            return null;
        }


    }

    @Override
    public int getPriority() {
        return 8;
    }


}
