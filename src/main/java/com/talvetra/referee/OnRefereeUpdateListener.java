/*
 * Callback interface that reports whether a referee update succeeded or failed.
 */
package com.talvetra.referee;

public interface OnRefereeUpdateListener
{
  public void onSuccess();

  public void onFailed();
}
