/*
 * Base for models that serialize themselves. Both constructors do nothing, and the default toJson
 * reports an exception and returns null if Utils.throwException returns.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import vng.com.gtsdk.core.helper.Utils;

public class ModelInfo {
    public ModelInfo() {
    }
    public ModelInfo(String json) {
    }

    public String toJson()   {
        Utils.throwException(new Exception(StringLookup.lookup(358)));
        return null;
    }
}
