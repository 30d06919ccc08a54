// STAND-IN for the DJI Mobile SDK v5 (date value), NOT the real SDK. toString() is JSON, e.g.
// {"year":2024,"month":3,"day":15}.
package dji.sdk.keyvalue.value.common;

public class Date {
    Integer year;
    Integer month;
    Integer day;

    public Date(Integer year, Integer month, Integer day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return "{\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + "}";
    }
}
