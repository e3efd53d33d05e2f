package com.cyralix.periconfigview.model;

import java.awt.event.ItemEvent;

/**
 * Callback run when an item is chosen in a table combo cell.
 */
public interface MyEvent {
    void invoke(ItemEvent e);
}
