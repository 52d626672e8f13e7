package com.elravo.thetribezcastlez.fb;

import com.elravo.thetribezcastlez.swig.ArraySocialUserData;
import com.elravo.thetribezcastlez.swig.ArrayString;
import com.elravo.thetribezcastlez.swig.FbBase;
import com.elravo.thetribezcastlez.swig.FbModuleJNI;
import com.elravo.thetribezcastlez.swig.SocialUserData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the FB module as the test sees it: the native arrays and users that Java
 * builds (the FB and VK modules) are kept by handle, and each result that reaches a native callback of the implementation
 * registered last (setNativeImpl) is recorded as a line, e.g. "onFriendsRequested 0 [1 Ann http://p/1]".
 */
@Implements(FbModuleJNI.class)
public class ShadowFbModuleJNI {
    static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();
    private static FbBase registered;

    static void reset() {
        calls.clear();
        registered = null;
    }

    private static void record(FbBase from, String call) {
        if (from == registered) {
            calls.add(call);
        }
    }

    private static long keep(Object object) {
        long handle = handles.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(long handle) {
        return (List<T>) objects.get(handle);
    }

    private static String[] user(long handle) {
        return (String[]) objects.get(handle);
    }

    /** The users of an array that Java built, e.g. "[1 Ann http://p/1,2 Bob ]". */
    public static String users(long array) {
        List<String> out = new ArrayList<>();
        for (Object handle : list(array)) {
            out.add(String.join(" ", user((Long) handle)));
        }
        return out.toString().replace(", ", ",");
    }

    @Implementation
    protected static void FbBase_setNativeImplSwigExplicitFbBase(long self, FbBase wrapper) {
        registered = wrapper;
    }

    @Implementation
    protected static long new_ArrayString__SWIG_1() {
        return keep(new ArrayList<String>());
    }

    @Implementation
    protected static int ArrayString_Append__SWIG_0(long array, ArrayString wrapper, String value) {
        list(array).add(value);
        return list(array).size() - 1;
    }

    @Implementation
    protected static int ArrayString_GetSize(long array, ArrayString wrapper) {
        return list(array).size();
    }

    @Implementation
    protected static String ArrayString_get(long array, ArrayString wrapper, int index) {
        return (String) list(array).get(index);
    }

    @Implementation
    protected static long new_SocialUserData() {
        return keep(new String[] {"", "", ""});
    }

    @Implementation
    protected static void SocialUserData_Id_set(long user, SocialUserData wrapper, String value) {
        user(user)[0] = value;
    }

    @Implementation
    protected static void SocialUserData_Name_set(long user, SocialUserData wrapper, String value) {
        user(user)[1] = value;
    }

    @Implementation
    protected static void SocialUserData_PictureUrl_set(long user, SocialUserData wrapper, String value) {
        user(user)[2] = value;
    }

    @Implementation
    protected static long new_ArraySocialUserData__SWIG_0(int capacity) {
        return keep(new ArrayList<Long>());
    }

    @Implementation
    protected static long new_ArraySocialUserData__SWIG_1() {
        return keep(new ArrayList<Long>());
    }

    @Implementation
    protected static int ArraySocialUserData_Append__SWIG_0(long array, ArraySocialUserData wrapper, long user,
            SocialUserData userWrapper) {
        list(array).add(user);
        return list(array).size() - 1;
    }

    @Implementation
    protected static void FbBase_onConnected(long self, FbBase wrapper) {
        record(wrapper, "onConnected");
    }

    @Implementation
    protected static void FbBase_onDisconnected(long self, FbBase wrapper) {
        record(wrapper, "onDisconnected");
    }

    @Implementation
    protected static void FbBase_onPublishPermissionRequested(long self, FbBase wrapper) {
        record(wrapper, "onPublishPermissionRequested");
    }

    @Implementation
    protected static void FbBase_onUserInfoRequested(long self, FbBase wrapper, int error, String id, String name,
            String token) {
        record(wrapper, "onUserInfoRequested " + error + " " + id + " " + name + " " + token);
    }

    @Implementation
    protected static void FbBase_onFriendsRequested(long self, FbBase wrapper, int error, long array,
            ArraySocialUserData arrayWrapper) {
        record(wrapper, "onFriendsRequested " + error + " " + users(array));
    }

    @Implementation
    protected static void FbBase_onUsersInfoRequested(long self, FbBase wrapper, int error, long array,
            ArraySocialUserData arrayWrapper) {
        record(wrapper, "onUsersInfoRequested " + error + " " + users(array));
    }

    @Implementation
    protected static void FbBase_onInviteSent(long self, FbBase wrapper, long array, ArrayString arrayWrapper) {
        record(wrapper, "onInviteSent " + list(array).size());
    }
}
