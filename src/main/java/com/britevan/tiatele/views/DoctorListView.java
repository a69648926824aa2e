/*
 * Doctor and coordinator list callbacks, all with empty defaults so implementers override only
 * what they use; both list callbacks carry a pagination flag with the results.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.Doctor;

import java.util.ArrayList;

public interface DoctorListView {

    default void onSuccess(ArrayList<Doctor> response, boolean isPagination) {
    }

    default void onfinishedAssesment() {
    }

    default void onError(String message) {
    }

    default void onSuccessFetchCoordinator(ArrayList<Coordinator> coordinatorArrayList, boolean isPagination) {
    }
}
