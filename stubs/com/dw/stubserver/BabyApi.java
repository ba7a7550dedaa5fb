/*
 * Part of the API server stand-in: the /baby paths. The babies the signed-in user belongs to come from the
 * Store; a token with no user has none.
 */
package com.dw.stubserver;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;

import java.util.ArrayList;

final class BabyApi {
    private BabyApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.get("/baby/and/litclass/list/get", request -> Dto.make(LitClassAndBabyListRes.class,
                "babyDatas", new ArrayList<BabyData>(store.babiesOf(request.uid()))));
    }
}
