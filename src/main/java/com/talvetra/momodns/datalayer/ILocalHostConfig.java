/*
 * Supplies the built-in backup address lists, one array per host, which HostDataManager's static
 * block loads into localHostMap and localIps.
 */
package com.talvetra.momodns.datalayer;

//本地备用IP配置
public interface ILocalHostConfig {

    //备用域名与IP关系
    String[] apiTemps = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};
    String[] gameTemps = {"203.0.113.4"};
    String[] wwwTemps = {"203.0.113.5"};
    String[] gameApiTemps = {"203.0.113.6", "203.0.113.7"};
    String[] fileApiTemps = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};
    String[] mTemps = {"203.0.113.8"};
    String[] apTemps = {"203.0.113.9", "203.0.113.10", "203.0.113.11"};
    String[] chatstTemps = {"203.0.113.12"};
    String[] sdkTemps = {"203.0.113.13", "203.0.113.14"};
    /**
     * An array can mix host names with IP literals, and the same address can appear under several
     * hosts, as apiTemps and fileApiTemps or liveTemps and liveLogTemps show.
     */
    String[] etTemps = {"et-a.example", "et-b.example", "203.0.113.15"};
    String[] imgTemps = {"img-a.example", "img-b.example","img-c.example","img-d.example"};
    String[] cdnTemps = {"cdn-a.example", "cdn-b.example", "203.0.113.16", "203.0.113.17"};
    String[] refereeTemps = {"203.0.113.18", "203.0.113.19"};
    String[] mkTemps = {"203.0.113.20", "203.0.113.21"};
    String[] liveTemps = {"203.0.113.22"};
    String[] liveLogTemps = {"203.0.113.22"};
}
