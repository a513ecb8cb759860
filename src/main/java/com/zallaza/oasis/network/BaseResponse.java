/*
 * Base type for Gson-mapped API responses, holding the resCode and resMsg fields present in every
 * reply. Its toString uses reflection to list the fields of whichever subclass it is called on.
 */
package com.zallaza.oasis.network;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseResponse {

    @SerializedName("resCode")
    protected String resCode;

    @SerializedName("resMsg")
    protected String resMsg;

    public final boolean isStaticField(final Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    public String getReturnCode() {
        return resCode;
    }

    public String getReturnMsg() {
        return resMsg;
    }

    public void setReturnCode(String result) {
        this.resCode = result;
    }

    public void setReturnMsg(String resultMsg) {
        this.resMsg = resultMsg;
    }

    @Override
    public String toString() {
        // getDeclaredFields returns only fields declared on the runtime class, not inherited ones.
        // A subclass with a field data therefore prints "Sub [data=… ]" without resCode or resMsg.
        Class c = getClass();
        StringBuilder sb = new StringBuilder(c.getSimpleName() + " [");
        Field[] fields = c.getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            // Static fields are skipped, so constants don't appear in the output.
            if (isStaticField(field)) {
                continue;
            }

            try {
                sb.append(field.getName() + "=" + field.get(this) + ' ');
            } catch (IllegalAccessException e) {
                continue;
            }
        }
        sb.append(']');
        return sb.toString();
    }

}
