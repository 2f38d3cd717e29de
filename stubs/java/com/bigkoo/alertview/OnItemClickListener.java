// Stand-in for com.bigkoo.alertview.OnItemClickListener (the AlertView library, which no registry
// serves): called with the AlertView and the position of the chosen item.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
