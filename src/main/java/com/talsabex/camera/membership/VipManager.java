/*
 * Keeps no state of its own: each call reads the stored VIP flag from CameraSettings, so a
 * purchase recorded there shows at once.
 */
package com.talsabex.camera.membership;

import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.utils.PromoUtils;

/**
 * The person's VIP membership, as the purchases have recorded it in CameraSettings.
 */
public class VipManager {
    private static final VipManager sInstance = new VipManager();

    public static VipManager getInstance() {
        return sInstance;
    }

    public boolean isVip() {
        return CameraSettings.isVip();
    }

    /** A VIP sale is on and the person is not VIP yet. */
    public boolean isSaleAvailable() {
        return PromoUtils.isSaleActive() && !isVip();
    }
}
