// Stands in for the album picker fork's CheckStateListener ("original" check box; the stand-in picker has none).
package unnamed;

public interface CheckStateListener {
    void onCheck(boolean isChecked);
}
