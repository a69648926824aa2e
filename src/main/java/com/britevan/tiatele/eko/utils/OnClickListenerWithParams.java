/*
 * Declares a callback that receives its arguments as an Android Bundle.
 */
package com.britevan.tiatele.eko.utils;

import android.os.Bundle;

public interface OnClickListenerWithParams {
    void onClickWithParams(Bundle bundle);
}
