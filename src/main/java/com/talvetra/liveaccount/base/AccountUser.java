package com.talvetra.liveaccount.base;

import java.io.Serializable;

/**
 * A logged-in account as the account store keeps it.
 */
public abstract class AccountUser implements Serializable {

    public abstract String getAccountId();
}
