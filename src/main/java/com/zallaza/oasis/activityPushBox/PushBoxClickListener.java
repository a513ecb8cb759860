/*
 * Callbacks from the push list: a message tap and the footer's load-more button.
 */
package com.zallaza.oasis.activityPushBox;

import com.zallaza.oasis.dto.PushDto;

public interface PushBoxClickListener {
    void itemClickListener(PushDto pushDto);
    void moreItemClickListener();
}
