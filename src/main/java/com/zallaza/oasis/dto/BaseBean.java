package com.zallaza.oasis.dto;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base for response DTOs. It holds a result code and message plus the time the data was loaded.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 7255239071071315121L;
	
	/**
	 * -1 means no result code has been set.
	 */
	private int resCode = -1;
	private String resMsg = null;
	
	protected long dataLoadedTime = 0;

	private boolean isStaticField(Field f) {
		return Modifier.isStatic(f.getModifiers());
	}

	public int getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	/**
	 * True while fewer than timeGap ms have passed since updateDataLoadedTime. Loaded at 10 000
	 * ms, isFresh(5000) is true until 15 000 ms. If never loaded (time 0), it is false for any
	 * realistic gap.
	 */
	public boolean isFresh(long timeGap) {
		return System.currentTimeMillis() - dataLoadedTime < timeGap;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	@Override
	public String toString() {
		Class<?> _class = getClass();
		StringBuilder sb = new StringBuilder(_class.getSimpleName() + " [");
		// Only fields declared on the runtime class are printed; inherited ones such as resCode
		// are not.
		Field[] fields = _class.getDeclaredFields();

		for (Field field : fields) {
			field.setAccessible(true);
			if (isStaticField(field))
				continue;
			try {
				sb.append(field.getName() + "=" + field.get(this) + " \n");
			} catch (IllegalAccessException e) {
                // do nothing
			}
		}

		return sb.append(']').toString();
	}
	
	public void updateDataLoadedTime() {
		dataLoadedTime = System.currentTimeMillis();
	}
	
}
