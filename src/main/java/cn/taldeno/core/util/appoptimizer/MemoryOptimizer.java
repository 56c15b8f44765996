package cn.taldeno.core.util.appoptimizer;

import cn.taldeno.core.constant.CorePreferences;

/**
 * Asks the Dalvik VM to keep the heap fuller before it grows (target utilization 0.75). The
 * runtime class is hidden, so it is reached by reflection; where it is absent nothing changes.
 */
public class MemoryOptimizer {
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	public void optimize() {
		try {
			Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
			Object runtime = vmRuntime.getMethod("getRuntime").invoke(null);
			vmRuntime.getMethod("setTargetHeapUtilization", float.class).invoke(runtime,
					TARGET_HEAP_UTILIZATION);
		} catch (Throwable e) {
			CorePreferences.DEBUG("heap utilization not set: " + e);
		}
	}
}
