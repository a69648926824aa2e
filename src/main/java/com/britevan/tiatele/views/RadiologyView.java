/*
 * Both methods are abstract: every implementer must handle the error and the order result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.RadiologyOrder;

public interface RadiologyView {
    void showErrorMessage(String errorMsg);

    void setRadiologyOrders(RadiologyOrder radiologyOrder);
}
