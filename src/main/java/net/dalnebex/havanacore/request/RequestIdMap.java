/*
 * Assigns each request class a fixed integer id by registering the classes, in order, into a
 * static map. getInstance builds the single instance lazily and fills the map exactly once before
 * publishing it. idOf then looks up the exact runtime class of a request. The ids are positions in
 * registration order, starting at 1, so reordering, inserting or removing a put line renumbers
 * every class after it.
 */
package net.dalnebex.havanacore.request;

import java.util.HashMap;

public class RequestIdMap {
    /**
     * Being volatile lets a thread that sees a non-null instance also see the map entries that
     * were written before it was assigned.
     */
    private static volatile RequestIdMap instance = null;
    /**
     * The map is static and unsynchronized. It is written only by registerRequests under the lock,
     * and read afterwards without one.
     */
    private static HashMap<Class<?>, Integer> idMap = new HashMap<Class<?>, Integer>();
    
    private RequestIdMap() {
    };
    
    /**
     * Returns internal id.
     * @param r a request instance.
     * @return id.
     * @throws IllegalArgumentException if the specified RequestBase object is not registered.
     */
    public static int idOf(RequestBase r) {
        // The key is the exact runtime class, so a subclass of a registered request is not found
        // and throws.
        Integer id = idMap.get(r.getClass());
        if (id == null) {
            throw new IllegalArgumentException("RequestBase class is not registered in the RequestIdMap.");
        }
        return id.intValue();
    }

    public static RequestIdMap getInstance() {
        // Double-checked locking. The volatile instance lets the outer check skip the lock once
        // set, and registerRequests runs only once, inside the lock, before instance is set.
        if (instance == null) {
            synchronized (RequestIdMap.class) {
                if (instance == null) {
                    RequestIdMap map = new RequestIdMap();
                    // The map is filled before instance is assigned. Otherwise another thread
                    // could pass the null check and call idOf against an empty map.
                    map.registerRequests();
                    instance = map;
                }
            }
        }
        return instance;
    }

    // register requests to map.
    private void registerRequests() {
        // The counter starts at 1 and grows by one for each put, so ActivityLogRequest gets 1,
        // ActionLogRequest gets 23 and LoginRequest gets 24.
        int i = 1;
        {
            idMap.put(ActivityLogRequest.class, i++);
            idMap.put(ElogWriterRequest.class, i++);
            idMap.put(UserProfileRequest.class, i++);
            idMap.put(EnableAdyimstoreRequest.class, i++);
            idMap.put(JoinPathRequest.class, i++);
            idMap.put(FriendsEnableRequest.class, i++);
            idMap.put(InqueryTypeRequest.class, i++);
            idMap.put(MyInfoRequest.class, i++);
            idMap.put(CreateTokenRequest.class, i++);
            idMap.put(UserTargetInfoRequest.class, i++);
            idMap.put(WithdrawalListRequest.class, i++);
            idMap.put(WithdrawalCompleteRequest.class, i++);
            idMap.put(RequestInquiry.class, i++);
            idMap.put(RequestGetPoints.class, i++);
            idMap.put(RequestGetNoticeList.class, i++);
            idMap.put(RequestResetPassword.class, i++);
            idMap.put(RequestSignup.class, i++);
            idMap.put(RequestGcmRegistration.class, i++);
            idMap.put(RequestSetMyInfo.class, i++);
            idMap.put(GetLatestVersionRequest.class, i++);
            idMap.put(ChangePasswordRequest.class, i++);
            idMap.put(SignoutRequest.class, i++);
            idMap.put(ActionLogRequest.class, i++);
            idMap.put(LoginRequest.class, i++);
            idMap.put(WithdrawalRequest.class, i++);
            idMap.put(ValidateTruemoneyRequest.class, i++);
            idMap.put(RequestLogUpload.class, i++);
            idMap.put(CheckAttendanceRequest.class, i++);
            idMap.put(TruemoneyInfoRequest.class, i++);
            // GetProductListRequest, the last put, gets id 30. A new class added after it would
            // get 31.
            idMap.put(GetProductListRequest.class, i++);
        }
        
    }
}
