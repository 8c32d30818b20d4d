// Stand-in for the Baidu location SDK's BDLocation: this machine has no location fix, so the
// address parts are null and the app's own defaults apply.
package com.baidu.location;

public class BDLocation {
    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }
}
