package com.zalvidor.messaging.ui.thread.attachments;

/**
 * View which can be asked to get its height
 */
public interface SizeAwareView {
    /**
     * get the height of the view
     * @return height of the view
     */
    int getViewHeight();
}
