/*
 * Callbacks for a tap on a whole row and a tap on its right icon.
 */
package com.zendeno.filelist;

import java.util.EventListener;

public interface ItemListener extends EventListener {
        void onItemClick(ListItem item);
        void onRightIconClick(ListItem item);
}
