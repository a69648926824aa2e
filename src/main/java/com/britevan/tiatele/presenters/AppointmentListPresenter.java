/*
 * Turns appointment screen actions into DataManager requests and hands each result back to one
 * AppointmentsView. Every public method builds or receives a string-keyed parameter map and passes
 * it with an anonymous RetrofitCallback. On success the callback forwards the response, or a list
 * taken from it, to a matching view method. Failures mostly go to view.onError; a failed request
 * save goes to onSaveError and a failed visit-reason load goes to onReasonsError. The only state
 * is the view set in the constructor, so each call is independent of the others.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.VisitType;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.AppointmentsView;

import java.util.HashMap;

public class AppointmentListPresenter {
    /**
     * Receives every success and error callback; it is set once in the constructor and never
     * reassigned here.
     */
    private AppointmentsView view;

    public AppointmentListPresenter(AppointmentsView view) {
        this.view = view;
    }

    /**
     * Builds the filter map with appointmentParams. On success only response.getAppointments()
     * reaches the view, not the wrapping Appointment object.
     */
    public void fetchAppointmentsList(String name,String location,String appointmentId,
                                      String fromDate, String toDate, String currentDate) {

        DataManager.getDataManager().fetchAppointmentList(appointmentParams(name,location,appointmentId,fromDate,toDate,currentDate),
                new RetrofitCallback<Appointment>() {
                    @Override
                    public void onSuccess(Appointment response) {
                        view.onFetchAppointmentList(response.getAppointments());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        view.onError(errorMessage);
                    }
                });
    }

    /**
     * The map is sent exactly as given, and its errors go to onSaveError rather than the onError
     * used by the fetch calls.
     */
    public void saveAppointmentRequest(final HashMap<String, String> params) {
        DataManager.getDataManager().saveAppointmentRequest(params, new RetrofitCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor doctors) {
                view.onSaveAppointmentRequest(doctors);
            }

            @Override
            public void onError(String errorMessage) {
                view.onSaveError(errorMessage);
            }
        });
    }

    /**
     * Always includes user_id from Session. Every other filter is added only when its argument is
     * neither null nor empty, because TextUtils.isEmpty checks both, so blank keys are never sent.
     * For example, name "" and location "Ward" yield only user_id and location.
     */
    private HashMap<String, String> appointmentParams(String name,String location,String appointmentId,
                                                      String fromDate, String toDate, String currentDate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        if (!TextUtils.isEmpty(name))
            params.put("patient_name", name);
        if (!TextUtils.isEmpty(location))
            params.put("location", location);
        if (!TextUtils.isEmpty(appointmentId))
            params.put("id", appointmentId);
        // Each of the three date filters is passed to Utils.convertDate with input pattern
        // dd-MM-yyyy and output pattern yyyy-MM-dd. Callers therefore pass day-month-year strings
        // while the request carries year-month-day.
        if (!TextUtils.isEmpty(fromDate))
            params.put("start_date", Utils.convertDate("dd-MM-yyyy", fromDate, "yyyy-MM-dd"));
        if (!TextUtils.isEmpty(toDate))
            params.put("end_date", Utils.convertDate("dd-MM-yyyy", toDate, "yyyy-MM-dd"));
        if (!TextUtils.isEmpty(currentDate))
            params.put("current_date", Utils.convertDate("dd-MM-yyyy", currentDate, "yyyy-MM-dd"));
        return params;
    }

    public void fetchSpeciality(HashMap<String, String> map) {
        DataManager.getDataManager().fetchSpeciality(map, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment speciality) {
                view.onFetchSpecialityList(speciality.getSpecialityData());
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }

    /**
     * Unpacks the response with getSpecialityData, the same accessor fetchSpeciality uses, before
     * handing it to onFetchDoctorList.
     */
    public void fetchDoctorsList(HashMap<String, String> map) {
        DataManager.getDataManager().fetchDoctorsList(map, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment speciality) {
                view.onFetchDoctorList(speciality.getSpecialityData());
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }

    /**
     * Unlike the two list fetches above, this passes the whole Appointment response to the view.
     */
    public void fetchTimeSlots(HashMap<String, String> params) {
        DataManager.getDataManager().fetchTimeSlots(params, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment speciality) {
                view.onFetchTimeSlots(speciality);
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }

    /**
     * On success the view's generic onSuccess receives the MemberAppointment.
     */
    public void saveAppointment(HashMap<String, String> params) {
        DataManager.getDataManager().saveAppointment(params, new RetrofitCallback<MemberAppointment>() {
            @Override
            public void onSuccess(MemberAppointment memberAppointment) {
                view.onSuccess(memberAppointment);
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }

    /**
     * Takes no parameters; failures go to onReasonsError instead of onError.
     */
    public void fetchReasonsForVisit(){
        DataManager.getDataManager().fetchReasonsForVisit(new RetrofitCallback<SpinnerPreset>() {
            @Override
            public void onSuccess(SpinnerPreset list) {
                view.onFetchReasonsList(list);
            }

            @Override
            public void onError(String errorMessage) {
                view.onReasonsError(errorMessage);
            }
        });
    }

    public void getDoctorBookingStatus(HashMap<String, String> params) {
        DataManager.getDataManager().getDoctorBookingStatus(params, new RetrofitCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor response) {
                view.ongettingBookingstatus(response);
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }
    public void fetchDoctorsCaseList(HashMap<String, String> params) {
        DataManager.getDataManager().fetchDoctorsCaseList(params, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment response) {
                view.onFetchDoctorsCaseList(response);
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }
    /**
     * Sends a fixed map with is_appointment set to "1" and no caller input; the VisitType response
     * is passed whole to the view.
     */
    public void fetchvisitype() {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_appointment", "1");
        DataManager.getDataManager().fetchVisitsubTypes(params, new RetrofitCallback<VisitType>() {
            @Override
            public void onSuccess(VisitType success) {
                view.onFetchVisittypeSuccess(success);
            }

            @Override
            public void onError(String errorMessage) {
                view.onError(errorMessage);
            }
        });
    }
}
