/*
 * Declares an authentication step that can be interrupted and whose authenticate call may fail
 * with a CryptorException.
 */
package com.talvetra.im.client.auth;

import com.talvetra.im.client.IInterruptable;
import com.talvetra.momo.util.encaes.CryptorException;

public abstract interface IAuthentication
  extends IInterruptable
{
  public abstract void authenticate()
    throws CryptorException;
}
