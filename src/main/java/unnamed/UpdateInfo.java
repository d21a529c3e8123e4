/*
 * Holds six mutable, package-visible details of one update. The full constructor goes through
 * update, so creating an entry and refreshing it later set the same fields in the same way.
 */
package unnamed;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * An update's information for a device, kept until its pair event arrives (UpdateCallbacks).
 */
final class UpdateInfo {

    AstDeviceType deviceType;
    AstStatus status;
    AstUpdateType updateType;
    String name;
    String url;
    int newVersion;

    /**
     * Leaves the references null and newVersion 0 until update is called.
     */
    UpdateInfo() {
    }

    UpdateInfo(AstDeviceType deviceType, AstStatus status, AstUpdateType updateType, String name, String url,
            int newVersion) {
        update(deviceType, status, updateType, name, url, newVersion);
    }

    void update(AstDeviceType deviceType, AstStatus status, AstUpdateType updateType, String name, String url,
            int newVersion) {
        this.deviceType = deviceType;
        this.status = status;
        this.updateType = updateType;
        this.name = name;
        this.url = url;
        this.newVersion = newVersion;
    }
}
