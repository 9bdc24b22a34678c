package com.talsabex.camera.standin;

import org.json.JSONObject;

/**
 * Stand-in for the app's activation and purchase-check server (a licence server), part of the
 * stand-in server. It always refuses: no code activates and no account is found to own anything.
 * <pre>
 * POST /vip/activate?code=&account=   {"code":0}
 * POST /vip/check?accounts=           {"code":0}
 * POST /vip/restore?accounts=         {"code":0}
 * </pre>
 */
public class ActivationService {
    public ActivationService(StandInServer server) {
        server.route("/vip/", request -> new JSONObject().put("code", 0));
    }
}
