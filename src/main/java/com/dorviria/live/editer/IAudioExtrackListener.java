/*
 * Callbacks for load success or failure, composite progress and finish, and per-track effect
 * results, each error passed as a message string.
 */
package com.dorviria.live.editer;

public interface IAudioExtrackListener {
    public void onLoadComplete(String url);
    public void onLoadError(String msg);

    public void onComposite(int nProcess);
    public void onCompositeFinish(String url);
    public void onCompositeError(String msg);

    public void onSefEffectFinish(int iTrackId, int iEffectId);
    public void onSetEffecError(String msg);

}
