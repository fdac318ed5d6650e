/*
 * Uses the domain name itself as the only candidate for the speed checker. A non-null result is
 * stored as the backup IPs with TTL 100. Any exception is logged and gives null.
 */
package com.talvetra.momodns.provider;

import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.Utils;

public class SystemDNSProvider extends IDnsProvider {

    @Override
    public boolean isSupport() {
        return Utils.DNS_SUPPORT_SYSTEM;
    }

    @Override
    public DomainInfo request(DomainInfo domainInfo) {
        DnsLogger.i("SystemDNSProvider: " + domainInfo);

        try {
            String[] backIps = httpSortBackIps(domainInfo.getDomain(), new String[]{domainInfo.getDomain()});
            if (backIps != null) {
                domainInfo.setTtl(100);
                domainInfo.setBackIps(backIps);

                return domainInfo;
            }
        } catch (Exception e) {
            DnsLogger.e(e);
        }

        return null;
    }

    @Override
    public int getPriority() {
        return 9;
    }

}
