// Stands in for the album picker fork's ImageItemListModel (the picked images).
package com.zhihu.matisse.extend;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageItemListModel implements Serializable {
    public ArrayList<LocalImageModel> mList = new ArrayList<>();
}
