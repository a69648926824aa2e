/*
 * Declares the Retrofit contract the app uses to reach its backend. Each method names one POST
 * endpoint, resolved against the Retrofit instance's base URL, and returns an unexecuted Call
 * whose response body the configured converter turns into a ResponseResult envelope. Most methods
 * are form-encoded and forward a HashMap of string fields that the caller builds, so the field
 * names each endpoint expects are set by the callers, not here. A few methods take fixed named
 * fields or no arguments, and the upload methods are multipart, pairing text parts with file
 * parts. The interface keeps no state and imposes no call order; each Call is sent once, on
 * execute or enqueue.
 */
package com.britevan.tiatele.retrofit;

import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.BMIResponse;
import com.britevan.tiatele.models.CallRating;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.models.Concern;
import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.Country;
import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.DashBoardHeader;
import com.britevan.tiatele.models.DischargeSummary;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.Document;
import com.britevan.tiatele.models.EmergencyPatient;
import com.britevan.tiatele.models.Encounter;
import com.britevan.tiatele.models.FinMrnData;
import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.models.IntakeInsurance;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.models.MarkedImage;
import com.britevan.tiatele.models.MedicationSigResponse;
import com.britevan.tiatele.models.Medicine;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.models.Organizations;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.models.PatientRecord;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.models.RegistrationFields;
import com.britevan.tiatele.models.ResponseResult;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.SearchOtherPastResponse;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.models.TeleAppointment;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.models.VisitType;
import com.britevan.tiatele.models.VitalResponse;
import com.britevan.tiatele.models.VitalType;
import com.britevan.tiatele.models.WaitingIntakeFormData;
import com.britevan.tiatele.models.WaitingRoomIntakeHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface TiaPerpheralAPIInterface {

    @FormUrlEncoded
    @POST("appCheck")
    Call<ResponseResult<AppData>> fetchResources(@Field("appCode") String appCode, @Field("version") String version, @Field("type") String type);

    /**
     * Each map entry becomes one URL-encoded key=value form field. A null key or a null value in
     * the map makes Retrofit throw IllegalArgumentException while it builds the request. The path
     * string, not the method name, picks the endpoint: this method posts to
     * fetchSpecialityDoctorsList, while fetchDoctorList below posts to fetchDoctorsList.
     */
    @FormUrlEncoded
    @POST("fetchSpecialityDoctorsList")
    Call<ResponseResult<Appointment>> fetchDoctorsList(@FieldMap HashMap<String, String> params);

    @POST("fetchPatientTemplates")
    Call<ResponseResult<ArrayList<SpinnerPreset>>> fetchPatientTemplates();

    /**
     * Visit subtypes come back as a single VisitType envelope, not a list. The map carries
     * whatever filter fields the caller sets.
     */
    @FormUrlEncoded
    @POST("fetchVisitsubTypes")
    Call<ResponseResult<VisitType>> fetchVisitsubTypes(@FieldMap HashMap<String, String> params);

    /**
     * Time slots share the Appointment payload type with createBooking, fetchAppointmentList and
     * fetchSpeciality. One model class therefore holds all of these responses, and which of its
     * fields are filled depends on the endpoint.
     */
    @FormUrlEncoded
    @POST("fetchAvailableTimeSlots")
    Call<ResponseResult<Appointment>> fetchTimeSlots(@FieldMap HashMap<String, String> params);

    /**
     * Like fetchPatientTemplates this takes no arguments, but its type argument is a single
     * SpinnerPreset rather than a list, so the converter expects an object here, not an array.
     */
    @POST("fetchAppointmentReasons")
    Call<ResponseResult<SpinnerPreset>> fetchReasonsForVisit();

    /**
     * The path is sent exactly as written, capital C included. A second booking endpoint,
     * makeBooking, is reached through saveAppointment and returns MemberAppointment instead of
     * Appointment.
     */
    @FormUrlEncoded
    @POST("CreateBooking")
    Call<ResponseResult<Appointment>> createBooking(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchAppointmentList")
    Call<ResponseResult<Appointment>> fetchAppointmentList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchDoctorsList")
    Call<ResponseResult<Doctor>> fetchDoctorList(@FieldMap HashMap<String, String> params);

    /**
     * An appointment request posts to appointmentRequest and is read as a Doctor envelope, the
     * same payload type as fetchDoctorList and getDoctorBookingStatus.
     */
    @FormUrlEncoded
    @POST("appointmentRequest")
    Call<ResponseResult<Doctor>> saveAppointmentRequest(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("getPatientRelationship")
    Call<ResponseResult<PatientIntakeResponse>> getPatientRelationship(@FieldMap HashMap<String, String> params);

    /**
     * The method name differs from its path: this call posts to getFamilymedicalHistory.
     */
    @FormUrlEncoded
    @POST("getFamilymedicalHistory")
    Call<ResponseResult<PatientIntakeResponse>> getRelationshipDetails(@FieldMap HashMap<String, String> params);

    /**
     * The raw ResponseResult gives the converter no type argument for the payload. Only the
     * envelope's non-generic fields get a concrete type to read into, and the same holds for every
     * save and delete method below that returns a raw ResponseResult.
     */
    @FormUrlEncoded
    @POST("familymedicalhistoryreg")
    Call<ResponseResult> saveRelationshipDetails(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("makeBooking")
    Call<ResponseResult<MemberAppointment>> saveAppointment(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("searchpatientlist")
    Call<ResponseResult<Patient>> searchPatient(@FieldMap HashMap<String, String> params);

    /**
     * Location resources are read into AppData, the same type that fetchResources and
     * fetchResourceCountryList fill from their own endpoints.
     */
    @FormUrlEncoded
    @POST("getAppDetailsByLocation")
    Call<ResponseResult<AppData>> fetchLocationResources(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchUserCountryList")
    Call<ResponseResult<AppData>> fetchResourceCountryList(@FieldMap HashMap<String, String> params);

    @POST("fetchCountryList")
    Call<ResponseResult<Country>> fetchCountryList();

    /**
     * The login fields go in the form-encoded request body, not in the URL query. The User payload
     * is also the result type of qrCodeScanData, verifyUserId and verifyOTP.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseResult<User>> login(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchCoordinatorsList")
    Call<ResponseResult<Coordinator>> fetchCoordinatorList(@FieldMap HashMap<String, String> params);

    /**
     * Form-based registration returns an Appointment, while registerPatient posts to
     * patientRegistration and returns RegisterPatient.
     */
    @FormUrlEncoded
    @POST("registerPatientWithForm")
    Call<ResponseResult<Appointment>> registerPatientWithForm(@FieldMap HashMap<String, String> params);

    /**
     * Posts to createPatientDetails. Its EmergencyPatient payload type is shared with
     * fetchLanguagelist.
     */
    @FormUrlEncoded
    @POST("createPatientDetails")
    Call<ResponseResult<EmergencyPatient>> createEmergencyPatient(@FieldMap HashMap<String, String> params);

    /**
     * The list call reads into Organizations, while saveDoctorOrganization reads into the singular
     * Organization.
     */
    @FormUrlEncoded
    @POST("fetchOrganizationList")
    Call<ResponseResult<Organizations>> fetchOrganizationList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveDoctorOrganization")
    Call<ResponseResult<Organization>> saveDoctorOrganization(@FieldMap HashMap<String, String> params);

    /**
     * Fetches the registration form definition as a FormModel. It hits a different endpoint from
     * registerPatient, which submits the registration itself.
     */
    @FormUrlEncoded
    @POST("patientRegistrationForm")
    Call<ResponseResult<FormModel>> patientRegistrationForm(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("patientRegistration")
    Call<ResponseResult<RegisterPatient>> registerPatient(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchPracticeLocations")
    Call<ResponseResult<PracticeLocation>> fetchPracticeLocations(@FieldMap HashMap<String, String> params);

    /**
     * The intake lists for medications, allergies, past medications and history sections all read
     * into PatientIntakeResponse. Each endpoint fills its own part of that shared type.
     */
    @FormUrlEncoded
    @POST("fetchactivemedicationlist")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeActiveMedications(@FieldMap HashMap<String, String> params);

    /**
     * Saving goes to the editactivemedication endpoint. The path is all that separates it from the
     * fetch and delete calls around it.
     */
    @FormUrlEncoded
    @POST("editactivemedication")
    Call<ResponseResult> saveIntakeMedications(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deleteactivemedication")
    Call<ResponseResult> deleteActiveMedication(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchallergylist")
    Call<ResponseResult<PatientIntakeResponse>> fetchMedicationAllergies(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deleteallergy")
    Call<ResponseResult> deleteallergies(@FieldMap HashMap<String, String> params);

    //qrCodeScanData
    @FormUrlEncoded
    @POST("qrCodeScanData")
    Call<ResponseResult<User>> qrCodeScanData(@FieldMap HashMap<String, String> params);

    /**
     * Past medications come from fetchpastmedicationlist and use the same PatientIntakeResponse
     * type as the active list.
     */
    @FormUrlEncoded
    @POST("fetchpastmedicationlist")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastMedications(@FieldMap HashMap<String, String> params);

    //fetchproblem
    @FormUrlEncoded
    @POST("fetchproblem")
    Call<ResponseResult<ICDCode>> fetchProblem(@FieldMap HashMap<String, String> params);

    //saveproblem
    @FormUrlEncoded
    @POST("saveproblem")
    Call<ResponseResult> saveProblem(@FieldMap HashMap<String, String> params);

    //deleteproblem
    @FormUrlEncoded
    @POST("deleteproblem")
    Call<ResponseResult> deleteProblem(@FieldMap HashMap<String, String> params);

    /**
     * Reads vitals into VitalResponse. The two writes that follow go to different endpoints:
     * addPatientVitals, and saveVitalsNew through saveVitals.
     */
    @FormUrlEncoded
    @POST("fetchVitals")
    Call<ResponseResult<VitalResponse>> fetchVital(@FieldMap HashMap<String, String> params);

    //addPatientVitals
    @FormUrlEncoded
    @POST("addPatientVitals")
    Call<ResponseResult> addPatientVitals(@FieldMap HashMap<String, String> params);

    /**
     * Posts to saveVitalsNew, not saveVitals.
     */
    @FormUrlEncoded
    @POST("saveVitalsNew")
    Call<ResponseResult> saveVitals(@FieldMap HashMap<String, String> params);

    //saveNewPassword
    @FormUrlEncoded
    @POST("saveNewPassword")
    Call<ResponseResult> saveNewPassword(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveCallFeedback")
    Call<ResponseResult> saveCallFeedback(@FieldMap HashMap<String, String> params);

    //passwordChangeRequest
    @FormUrlEncoded
    @POST("passwordChangeRequest")
    Call<ResponseResult> passwordChange(@FieldMap HashMap<String, String> params);

    /**
     * This endpoint and sendResetPasswordOtpNew are separate paths with the same signature, so the
     * caller's choice of method alone decides which server flow runs.
     */
    @FormUrlEncoded
    @POST("sendResetPasswordOtp")
    Call<ResponseResult> sendResetPasswordOtp(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("sendResetPasswordOtpNew")
    Call<ResponseResult> sendResetPasswordOtpNew(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("verifyUserId")
    Call<ResponseResult<User>> verifyUserId(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("getMedicineList")
    Call<ResponseResult<Medicine>> getMedicineList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("logout")
    Call<ResponseResult> logOut(@FieldMap HashMap<String, String> params);

    /**
     * Posts to patientRecordsAccessOtp. The matching verifyOTP call posts to
     * patientRecordsVerifyOtp and returns a User payload.
     */
    @FormUrlEncoded
    @POST("patientRecordsAccessOtp")
    Call<ResponseResult> generateOTP(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("patientRecordsVerifyOtp")
    Call<ResponseResult<User>> verifyOTP(@FieldMap HashMap<String, String> params);

    /**
     * The path is uploadHistory even though the method fetches records. The response is read as
     * PatientRecord.
     */
    @FormUrlEncoded
    @POST("uploadHistory")
    Call<ResponseResult<PatientRecord>> fetchPatientRecords(@FieldMap HashMap<String, String> params);

    /**
     * Posts to fetchvitalhistory and reads into PatientHistory, the same type
     * fetchPatientEncounterHistory fills from its own endpoint.
     */
    @FormUrlEncoded
    @POST("fetchvitalhistory")
    Call<ResponseResult<PatientHistory>> fetchPatientHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("getDoctorBookingStatus")
    Call<ResponseResult<Doctor>> getDoctorBookingStatus(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("forgotPassword")
    Call<ResponseResult> forgotPassWord(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchRegistrationFields")
    Call<ResponseResult<RegistrationFields>> fetchRegistrationFields(@FieldMap HashMap<String, String> params);

    /**
     * The surgical, medical and social history fetches differ only in path. All three return
     * PatientIntakeResponse.
     */
    @FormUrlEncoded
    @POST("fetchpastsurgicalhistory")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastSurgicalHistoryFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchpastmedicalhistory")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastMedicalHistoryFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchsocialhistory")
    Call<ResponseResult<PatientIntakeResponse>> fetchSocialHistoryFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchpatientinformation")
    Call<ResponseResult<PatientIntakeResponse>> fetchPatientInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("savePatientInformation")
    Call<ResponseResult> saveIntakePatientInformation(@FieldMap HashMap<String, String> params);

    /**
     * The race, state, city and ethnicity lookups share PatientIntakeResponse. Any parent value
     * that narrows the list, such as a state for cities, must be in the caller's map.
     */
    @FormUrlEncoded
    @POST("fetchracefields")
    Call<ResponseResult<PatientIntakeResponse>> fetchRaceFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchStateList")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeStateList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchCityList")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCityList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchethnicityfields")
    Call<ResponseResult<PatientIntakeResponse>> fetchEthnicityFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("savePatientRaceInformation")
    Call<ResponseResult> savePatientRaceInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveEthnicity")
    Call<ResponseResult> saveEthnicityFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("getCountryRelationship")
    Call<ResponseResult<PatientIntakeResponse>> fetchCountryRelationship(@FieldMap HashMap<String, String> params);

    /**
     * Medical history saves go to InTakepastmedicalhistorySave, while surgical history saves go to
     * SurgicalhistorySaveReg. The paths follow no single pattern, so each one must be copied
     * exactly.
     */
    @FormUrlEncoded
    @POST("InTakepastmedicalhistorySave")
    Call<ResponseResult> savePastMedicalHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("SurgicalhistorySaveReg")
    Call<ResponseResult> savePastSurgicalHistory(@FieldMap HashMap<String, String> params);

    /**
     * Searches use the searchgethistory path and read into SearchOtherPastResponse. Both the
     * medical and the surgical add and delete calls below follow this search.
     */
    @FormUrlEncoded
    @POST("searchgethistory")
    Call<ResponseResult<SearchOtherPastResponse>> searchPastMedicalHistory(@FieldMap HashMap<String, String> params);

    /**
     * The add and delete paths for other medical and other surgical entries differ only in the
     * medical or surgical part of the path.
     */
    @FormUrlEncoded
    @POST("inTakepastmedicalhistorySaveOthers")
    Call<ResponseResult> addOtherPastHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("inTakepastmedicalhistoryDeleteOthers")
    Call<ResponseResult> deleteOtherPastHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("inTakepastsurgicalhistoryDeleteOthers")
    Call<ResponseResult> deleteOtherSurgicalHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("inTakepastsurgicalhistorySaveOthers")
    Call<ResponseResult> addOtherSurgicalHistory(@FieldMap HashMap<String, String> params);

    /**
     * The current-problem fetch and search both read into PatientIntakeResponse. The save and
     * delete calls return raw envelopes.
     */
    @FormUrlEncoded
    @POST("fetchcurrentproblem")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCurrentProblems(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("searchcurrentproblem")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCurrentProblemsSearch(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("savecurrentproblem")
    Call<ResponseResult> saveIntakeCurrentProblems(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deletecurrentproblem")
    Call<ResponseResult> deleteIntakeCurrentProblems(@FieldMap HashMap<String, String> params);

    /**
     * Posts to savePatientLocation. The method name says update, but the path is what reaches the
     * server.
     */
    @FormUrlEncoded
    @POST("savePatientLocation")
    Call<ResponseResult> updatePatientLocation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchautofields")
    Call<ResponseResult<PatientIntakeResponse>> fetchAutoFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveAutofields")
    Call<ResponseResult> saveAutoInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchemploymentfields")
    Call<ResponseResult<PatientIntakeResponse>> fetchEmploymentFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveEmployment")
    Call<ResponseResult> saveEmploymentInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchworkerscompensationfields")
    Call<ResponseResult<PatientIntakeResponse>> fetchCompensationFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveWorkersCompensation")
    Call<ResponseResult> saveWorkerInformation(@FieldMap HashMap<String, String> params);

    /**
     * The insurance list and preset calls both read into IntakeInsurance, from different
     * endpoints.
     */
    @FormUrlEncoded
    @POST("fetchinsurancelist")
    Call<ResponseResult<IntakeInsurance>> fetchPatientInsuranceList(@FieldMap HashMap<String, String> params);


    @FormUrlEncoded
    @POST("fetchinsurancepreset")
    Call<ResponseResult<IntakeInsurance>> fetchIntakeInsurancePresetData(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deleteinsurance")
    Call<ResponseResult> deleteIntakeInsurance(@FieldMap HashMap<String, String> params);

    /**
     * Each PartMap entry becomes a form-data part named by its key and sent with its RequestBody's
     * own content type. A null map value makes Retrofit throw. A null file part is skipped, so the
     * request then carries only the text parts.
     */
    @Multipart
    @POST("saveinsurance")
    Call<ResponseResult> saveIntakeInsurance(@PartMap Map<String, RequestBody> params,
                                             @Part MultipartBody.Part file);

    /**
     * Fetching and saving contraindications, review of systems and social history follow the same
     * fetch-then-save pattern, each pair on its own paths.
     */
    @FormUrlEncoded
    @POST("fetchcontraindicationsfields")
    Call<ResponseResult<PatientIntakeResponse>> fetchContraIndicationFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("savecontraindications")
    Call<ResponseResult> saveContraIndicationInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchreviewsystem")
    Call<ResponseResult<PatientIntakeResponse>> fetchReviewFields(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("savereviewsystem")
    Call<ResponseResult> saveReviewInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveSocialHistoryFields")
    Call<ResponseResult> saveSocialHistory(@FieldMap HashMap<String, String> params);

    /**
     * Sends exactly two named form fields, session_id and patient_id. A null argument drops that
     * field from the body instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("fetchVitalsBMI")
    Call<ResponseResult<BMIResponse>> fetchVitalsBMI(@Field("session_id") String sessionId, @Field("patient_id") String patientId);

    @FormUrlEncoded
    @POST("fetchspeciality")
    Call<ResponseResult<Appointment>> fetchSpeciality(@FieldMap HashMap<String, String> params);

    /**
     * Posts to getFinandMrnIsenable and reads the result into FinMrnData.
     */
    @FormUrlEncoded
    @POST("getFinandMrnIsenable")
    Call<ResponseResult<FinMrnData>> fetchFinMrnData(@FieldMap HashMap<String, String> params);

    /**
     * Waiting-room form details read into WaitingIntakeFormData, while fetchIntakeHeadDatas reads
     * a list of WaitingRoomIntakeHead from fetchFormHeaders.
     */
    @FormUrlEncoded
    @POST("fetchFormDetails")
    Call<ResponseResult<WaitingIntakeFormData>> fetchFormDetails(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchdoctorsCaseList")
    Call<ResponseResult<Appointment>> fetchDoctorsCaseList(@FieldMap HashMap<String, String> params);

    /**
     * A no-argument call whose payload is a list of Concern. The converter expects an array.
     */
    @POST("fetchConcernTypes")
    Call<ResponseResult<ArrayList<Concern>>> fetchConcernTypes();

    @FormUrlEncoded
    @POST("saveConcernTypes")
    Call<ResponseResult> saveConcernTypes(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("getRelatedVitals")
    Call<ResponseResult<VitalType>> getRelatedVitals(@FieldMap HashMap<String, String> params);

    /**
     * Posts to getEncounter but reads a Patient payload. fetchPatientEncounters, further down, is
     * the call that reads Encounter.
     */
    @FormUrlEncoded
    @POST("getEncounter")
    Call<ResponseResult<Patient>> fetchEncounterData(@FieldMap HashMap<String, String> params);

    /**
     * Each element of the part array is added as its own part, in array order, after the PartMap
     * text parts. This upload declares a HashMap for its parts, where the other multipart methods
     * accept any Map.
     */
    @Multipart
    @POST("uploadMediaFile")
    Call<ResponseResult<ChatMessage>> uploadMediaFile(@PartMap HashMap<String, RequestBody> params,
                                                      @Part MultipartBody.Part[] file);

    /**
     * Dashboard data reads into TeleAppointment. The menu entries come from teleDashboardMenuList,
     * read as DashBoardHeader.
     */
    @FormUrlEncoded
    @POST("getTeleDashboard")
    Call<ResponseResult<TeleAppointment>> getTeleDashboard(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("teleDashboardMenuList")
    Call<ResponseResult<DashBoardHeader>> getApiSpinner(@FieldMap HashMap<String, String> params);

    /**
     * Posts to fetchViralMaster with an empty body. The results are read into CovidSymptoms, and
     * the matching save goes to savePatientViralDetails.
     */
    @POST("fetchViralMaster")
    Call<ResponseResult<CovidSymptoms>> fetchCovidSymptoms();

    @FormUrlEncoded
    @POST("savePatientViralDetails")
    Call<ResponseResult> saveCovidDetails(@FieldMap HashMap<String, String> params);

    /**
     * The path keeps the spelling finishPatientAssesment, which must be matched exactly.
     */
    @FormUrlEncoded
    @POST("finishPatientAssesment")
    Call<ResponseResult> finishPatientAssesment(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveFormData")
    Call<ResponseResult> saveFormDatas(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchFormHeaders")
    Call<ResponseResult<ArrayList<WaitingRoomIntakeHead>>> fetchIntakeHeadDatas(@FieldMap HashMap<String, String> params);

    /**
     * Stethoscope uploads return one PatientEkoRecord. fetchSteathFiles reads a
     * PatientEkoRecordMaster, and deleteSteathFiles removes entries through its own endpoint.
     */
    @Multipart
    @POST("uploadsteathreadings")
    Call<ResponseResult<PatientEkoRecord>> uploadsteathreadings(@PartMap Map<String, RequestBody> params,
                                                                @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("fetchSteathFiles")
    Call<ResponseResult<PatientEkoRecordMaster>> fetchSteathFiles(@FieldMap HashMap<String, String> params);

    /**
     * Although this call fetches a list, it declares a raw ResponseResult, so the converter has no
     * payload type to read the list into.
     */
    @FormUrlEncoded
    @POST("fetchEcgLists")
    Call<ResponseResult> fetchEcgLists(@FieldMap HashMap<String, String> params);

    /**
     * Record uploads go to uploadrecords. The paths are case-sensitive as written, so this must
     * not be confused with the uploadHistory path used by fetchPatientRecords.
     */
    @Multipart
    @POST("uploadrecords")
    Call<ResponseResult> uploadPatientRecords(@PartMap Map<String, RequestBody> params,
                                               @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("fetchPatientEncounterHistory")
    Call<ResponseResult<PatientHistory>> fetchPatientEncounterHistory(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchEncounterList")
    Call<ResponseResult<Encounter>> fetchPatientEncounters(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("favoriteTeleDashboard")
    Call<ResponseResult> setFavouriteTeleDashBoard(@FieldMap HashMap<String, String> params);

    /**
     * Discharge summaries are uploaded as multipart and read back as DischargeSummary through
     * fetchPatientDischargeSummary.
     */
    @Multipart
    @POST("addPatientDischargeSummary")
    Call<ResponseResult> addPatientDischargeSummary(@PartMap Map<String, RequestBody> params,
                                                    @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("fetchPatientDischargeSummary")
    Call<ResponseResult<DischargeSummary>> fetchPatientDischargeSummary(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchLanguagelist")
    Call<ResponseResult<EmergencyPatient>> fetchLanguagelist(@FieldMap HashMap<String, String> params);

    /**
     * Call-rating questions read into CallRating. Answers go back through saveCallFeedback.
     */
    @FormUrlEncoded
    @POST("fetchQuestions")
    Call<ResponseResult<CallRating>> fetchQuestions(@FieldMap HashMap<String, String> params);

    /**
     * Screening templates come back as a list of SpinnerPreset. Records and categories follow,
     * each with its own payload type.
     */
    @FormUrlEncoded
    @POST("fetchPatientScreeningTemplates")
    Call<ResponseResult<ArrayList<SpinnerPreset>>> fetchPatientScreeningTemplates(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientScreeningRecords")
    Call<ResponseResult<Screening>> fetchPatientScreeningRecords(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientCategories")
    Call<ResponseResult<SpinnerPreset>> fetchPatientCategories(@FieldMap HashMap<String, String> params);

    /**
     * The method name says intake form, but it posts to saveCardiopathyScreening.
     */
    @FormUrlEncoded
    @POST("saveCardiopathyScreening")
    Call<ResponseResult> savePatientIntakeForm(@FieldMap HashMap<String, String> params);

    //=================STROKE=========

    @FormUrlEncoded
    @POST("strokeScaleInstructions")
    Call<ResponseResult<StrokeScale>> getfetchStrokeScale(@FieldMap HashMap<String, String> params);

    /**
     * Scores go to saveStrokeScores. The stroke scale instructions come from
     * strokeScaleInstructions, read as StrokeScale.
     */
    @FormUrlEncoded
    @POST("saveStrokeScores")
    Call<ResponseResult> saveStrokeScaleDatas(@FieldMap HashMap<String, String> params);

    /**
     * Saved stroke details come back as a list, while fetchStrokeDetails below reads a single
     * StrokeDetails from its own endpoint.
     */
    @FormUrlEncoded
    @POST("fetchsaveStroke")
    Call<ResponseResult<ArrayList<StrokeDetails>>> fetchSavedStrokeDetails(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchStrokeScore")
    Call<ResponseResult<StrokeScale>> fetchSavedStrokeScore(@FieldMap HashMap<String, String> params);

    @POST("fetchstrokeDetail")
    Call<ResponseResult<StrokeDetails>> fetchStrokeDetails();

    /**
     * Although named saveStrokeScale, this posts to savestrokeDetail and returns StrokeDetails,
     * not StrokeScale.
     */
    @FormUrlEncoded
    @POST("savestrokeDetail")
    Call<ResponseResult<StrokeDetails>> saveStrokeScale(@FieldMap HashMap<String, String> params);


    /**
     * The only argument-free stroke call that returns a list. Scale types are read as an array of
     * SpinnerPreset.
     */
    @POST("fetchScaleTypes")
    Call<ResponseResult<ArrayList<SpinnerPreset>>> getfetchScaleTypes();

    /**
     * Marked images are uploaded as multipart and read back as MarkedImage through
     * fetchMarkedImages.
     */
    @Multipart
    @POST("saveMarkedImages")
    Call<ResponseResult> saveMarkedImages (@PartMap Map<String, RequestBody> params,
                                           @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("fetchMarkedImages")
    Call<ResponseResult<MarkedImage>> fetchMarkedImages(@FieldMap HashMap<String, String> params);

    /**
     * Test-result uploads take a HashMap of text parts plus a file array. fetchResultsOfTest reads
     * them back as LabOrderUpload, and deleteResultsOfTest removes them.
     */
    @Multipart
    @POST("resultOfTestUpload")
    Call<ResponseResult> resultOfTestUpload(@PartMap HashMap<String, RequestBody> params,
                                                          @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("fetchResultsOfTest")
    Call<ResponseResult<LabOrderUpload>> fetchResultsOfTest(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deleteResultsOfTest")
    Call<ResponseResult> deleteResultsOfTest(@FieldMap HashMap<String, String> params);


    /**
     * The document list and the document-type lookup both read into Document.
     */
    @FormUrlEncoded
    @POST("fetchAllDocuments")
    Call<ResponseResult<Document>> fetchAllDocuments(@FieldMap HashMap<String, String> params);

    /**
     * Posts to addResultFileUpload, which is a different endpoint from resultOfTestUpload above.
     */
    @Multipart
    @POST("addResultFileUpload")
    Call<ResponseResult> uploadResult(@PartMap Map<String, RequestBody> params,
                                                    @Part MultipartBody.Part[] file);

    @POST("fetchDocumentTypes")
    Call<ResponseResult<Document>> fetchDocumentTypes();

    /**
     * Radiology orders, lab orders, prescriptions and other documents each have their own endpoint
     * and payload type.
     */
    @FormUrlEncoded
    @POST("fetchPatientRadiology")
    Call<ResponseResult<RadiologyOrder>> fetchPatientRadiology(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientLabOrder")
    Call<ResponseResult<LabOrder>> fetchPatientLabOrder(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientPrescriptions")
    Call<ResponseResult<Prescription>> fetchPatientPrescriptions(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("fetchOtherDocuments")
    Call<ResponseResult<OtherRecord>> fetchOtherDocuments(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("deleteSteathFiles")
    Call<ResponseResult> deleteSteathFiles(@FieldMap HashMap<String, String> params);

    /**
     * The last endpoint reads medication presets into MedicationSigResponse, separately from the
     * active-medication list call.
     */
    @FormUrlEncoded
    @POST("fetchActiveMedicationPreList")
    Call<ResponseResult<MedicationSigResponse>> fetchActiveMedicationPreList(@FieldMap HashMap<String, String> params);
}
