/*
 * Part of the API server stand-in: /auth (the app's first call, which hands out the token) and
 * /auth/judge/host/country.
 */
package com.dw.stubserver;

import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.commons.HostRes;
import com.dw.btime.dto.device.DeviceInfo;

final class AuthApi {
    private AuthApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        // A known token keeps its session (and its signed-in user); otherwise the device gets a new one.
        server.post("/auth", request -> {
            Store.Session session = request.session;
            if (session == null) {
                session = store.newSession(request.param("device"));
            }
            DeviceInfo info = request.body(DeviceInfo.class);
            if (info != null) {
                session.deviceInfo = info;
            }
            return Dto.make(AuthRes.class, "token", session.token,
                    "userData", session.uid > 0 ? store.users.get(session.uid) : null);
        });

        // The country of the client's address; an address the server can't place gets an empty answer.
        server.get("/auth/judge/host/country", request -> {
            String country = store.ipCountries.get(request.clientAddress);
            HostRes res = new HostRes();
            if (country != null) {
                res.setCountry(country);
                res.setCountryPhoneCode(store.phoneCodes.get(country));
            }
            return res;
        });
    }
}
