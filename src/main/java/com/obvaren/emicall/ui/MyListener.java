/*
 * Supplies a Context and sends an order message with a cutCallType.
 */
package com.obvaren.emicall.ui;

import android.content.Context;

public interface MyListener {
    Context getContext();
    void sendOrderMessage(String orderType, int cutCallType);
}
