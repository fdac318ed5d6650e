// Stands in for Fragmentation's ISupportFragment (me.yokeyword:fragmentation, not served).
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
