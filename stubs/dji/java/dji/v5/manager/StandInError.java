// STAND-IN for the DJI Mobile SDK v5 (the errors its managers report), NOT the real SDK.
package dji.v5.manager;

import dji.v5.common.error.IDJIError;

final class StandInError implements IDJIError {
    private final String code;
    private final String description;

    StandInError(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String errorCode() {
        return code;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
