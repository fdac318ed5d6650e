/*
 * Pairs an int field ec with a list of DomainInfo records.
 */
package com.talvetra.momodns.datalayer;

import java.util.List;

public class DomainResult {
    public int ec;

    public List<DomainInfo> infos;
}
